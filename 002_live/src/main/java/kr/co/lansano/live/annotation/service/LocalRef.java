package kr.co.lansano.live.annotation.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * Service reference annotation
 * 
 * Example: 
 *      @LocalRef("sample.aplServiceDAO")
 *      public void setApplicationDAO(IApplicationDAO dao) {
 *          applicationDAO = dao;
 *      }
 * 
 * </pre>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LocalRef {
    /**
     * Name of the referenced service; without a dot it is prefixed with the current module name.
     */
    String value();
}
