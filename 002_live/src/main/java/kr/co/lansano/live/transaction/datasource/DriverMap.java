package kr.co.lansano.live.transaction.datasource;

import java.util.HashMap;
import java.util.Map;

/**
 * DBMS 공급사별 JDBC 클래스 이름.<br>
 * 키는 <code>&lt;vendor&gt;.simple</code>(Driver), <code>&lt;vendor&gt;.pool</code>(ConnectionPoolDataSource),
 * <code>&lt;vendor&gt;.xa</code>(XADataSource) 이며, vendor 는 oracle, db2, tibero, h2 이다.
 */
public class DriverMap {

	/** 키별 클래스 이름 */
	private static final Map<String, String> drivers = new HashMap<String, String>();

	static {
		drivers.put("oracle.simple", "oracle.jdbc.OracleDriver");
		drivers.put("oracle.pool", "oracle.jdbc.pool.OracleConnectionPoolDataSource");
		drivers.put("oracle.xa", "oracle.jdbc.xa.client.OracleXADataSource");
		drivers.put("db2.simple", "com.ibm.db2.jcc.DB2Driver");
		drivers.put("db2.pool", "com.ibm.db2.jcc.DB2ConnectionPoolDataSource");
		drivers.put("db2.xa", "com.ibm.db2.jcc.DB2XADataSource");
		drivers.put("tibero.simple", "com.tmax.tibero.jdbc.TbDriver");
		drivers.put("tibero.pool", "com.tmax.tibero.jdbc.ext.TbConnectionPoolDataSource");
		drivers.put("tibero.xa", "com.tmax.tibero.jdbc.ext.TbXADataSource");
		drivers.put("h2.simple", "org.h2.Driver");
		drivers.put("h2.pool", "org.h2.jdbcx.JdbcDataSource");
		drivers.put("h2.xa", "org.h2.jdbcx.JdbcDataSource");
	}

	private DriverMap() {
	}

	/**
	 * 키의 클래스 이름을 돌려준다.
	 * @param key <code>&lt;vendor&gt;.simple|pool|xa</code> (예: oracle.simple)
	 * @return 클래스 이름, 모르는 키이면 null
	 */
	public static String getVendorDriver(String key) {
		return drivers.get(key);
	}
}
