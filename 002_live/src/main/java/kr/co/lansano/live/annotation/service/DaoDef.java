package kr.co.lansano.live.annotation.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * <pre>
 * DAO Definition Annotation (SqlQueryDAO 서비스를 정의한다)
 * 
 * Example: 
 *      @DaoDef( name="agencyDAO", sql="sqls/agency_sqls.xml", datasource="live" )
 *      public class AgencyManager implements IAgencyManager { ... }
 * 
 * </pre>
 * 
 */
@Target( { ElementType.TYPE } )
public @interface DaoDef {
	/**
	 * DAO service name
	 */
	String name();

	/**
	 * Query file path (sql property)
	 */
	String sql();

	/**
	 * Data source service name (datasource reference)
	 */
	String datasource();
}
