package kr.co.lansano.live.annotation.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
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
@Retention( RetentionPolicy.RUNTIME )
public @interface DaoDef {
	/**
	 * DAO 서비스 이름
	 */
	String name();

	/**
	 * 쿼리 파일 경로 (sql 속성)
	 */
	String sql();

	/**
	 * 데이터소스 서비스 이름 (datasource 참조)
	 */
	String datasource();
}
