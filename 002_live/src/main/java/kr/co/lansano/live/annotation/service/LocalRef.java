package kr.co.lansano.live.annotation.service;

import java.lang.annotation.ElementType;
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
@Target(ElementType.METHOD)
public @interface LocalRef {
    String value();
}
