package kr.co.lansano.live.annotation.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * Service Definition Annotation
 * 
 * Example: 
 *      @ServiceDef( name="agencyManager" )
 *      public AgencyManager implements IAgencyManager { ... }
 * 
 *      @ServiceDef( name="agencyDAO", inf="com.example.agency.dao.IAgencyDAO" )
 *      public class AgencyDAO extends HibernateDAOSupport implements IAgencyDAO { ... }
 * 
 * </pre>
 * 
 */
@Target( { ElementType.TYPE } )
@Retention( RetentionPolicy.RUNTIME )
public @interface ServiceDef {
	/**
	 * Service name
	 */
	String name();

	/**
	 * Service exposing interface name
	 */
	String inf() default "";

	/**
	 * Singleton enable flag
	 */
	boolean signleton() default true;
}
