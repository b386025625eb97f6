/*
 * Detects WebSphere JDBC wrappers by their exact runtime class name and forwards driver-specific
 * calls to WSCallHelper. That helper is named only as a string and reached through
 * ObjectHelper.invoke with a null target. jdbcPass and jdbcCall pack their arguments into parallel
 * type and value arrays that match the helper's method signatures. The int constants are the codes
 * put in the unwrap array.
 */
package kr.co.lansano.live.dao.helper;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import kr.co.lansano.live.util.ObjectHelper;

public class WSJdbcHelper {

	public static final String WSCALLHELPER_CLASSNAME = "com.ibm.websphere.rsadapter.WSCallHelper";
	public static final String WSCONNECTION_CLASSNAME = "com.ibm.ws.rsadapter.jdbc.WSJdbcConnection";
	public static final String WSDATASOURCE_CLASSNAME = "com.ibm.ws.rsadapter.jdbc.WSJdbcDataSource";
	/**
	 * These codes go in jdbcPass's unwrap array, one per argument. OracleTypeHelper uses
	 * CONNECTION for the connection argument and IGNORE for plain values.
	 */
	public static final int DATA_SOURCE = 0;
	public static final int CONNECTION = 1;
	public static final int STATEMENT = 2;
	public static final int PREPARED_STATEMENT = 3;
	public static final int CALLABLE_STATEMENT = 4;
	public static final int RESULT_SET = 5;
	public static final int DATABASE_META_DATA = 6;
	public static final String CONSTRUCTOR = "";		
	public static final int IGNORE = -1;

	
	public WSJdbcHelper() {}
		
	/**
	 * Only an exact class-name match returns true, so subclasses return false and a null
	 * connection throws NullPointerException.
	 */
	public static boolean isWSConnection(Connection con) {
		if (con.getClass().getName().equals(WSCONNECTION_CLASSNAME)) {
			return true;
		}
		return false;
	}
	
	public static boolean isWSDataSource(DataSource ds) {
		if (ds.getClass().getName().equals(WSDATASOURCE_CLASSNAME)) {
			return true;
		} 
		return false;
	}
	
	/**
	 * A SQLException thrown out of ObjectHelper.invoke is rethrown as is. Any other Throwable
	 * becomes a SQLException that carries only its text, not its cause.
	 */
	public static Object jdbcPass(Class<?> targetType, String methodName, Object[] args, Class<?>[] types, int[] unwrap)
	throws SQLException {
		Class[] argTypes = {Class.class, String.class, Object[].class, Class[].class, int[].class};
		Object[] argValues = {targetType, methodName, args, types, unwrap};
		Object retObj = null;
		try {
			retObj = ObjectHelper.invoke(WSCALLHELPER_CLASSNAME, null, "jdbcPass", argTypes, argValues);
		} catch(Throwable thr) {
			if (thr instanceof SQLException) throw (SQLException)thr;
			throw new SQLException("WSCallHelper.jdbcPass() error.[" + thr.toString() + "]");
		}
		return retObj;
	} 
	
	/**
	 * Forwards to jdbcCall the same way, but also passes the wrapper object the method runs on.
	 */
	public static Object jdbcCall(Class<?> targetType, Object wrapperObj, String methodName, Object[] args, Class<?>[] types)
	throws SQLException {
		Class[] argTypes = {Class.class, Object.class, String.class, Object[].class, Class[].class};
		Object[] argValues = {targetType, wrapperObj, methodName, args, types};
		Object retObj = null;
		try {
			retObj = ObjectHelper.invoke(WSCALLHELPER_CLASSNAME, null, "jdbcCall", argTypes, argValues);
		} catch(Throwable thr) {
			if (thr instanceof SQLException) throw (SQLException)thr;
			throw new SQLException("WSCallHelper.jdbcCall() error.[" + thr.toString() + "]");
		}
		return retObj;		
	}
}
