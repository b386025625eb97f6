package kr.co.lansano.live.dao.helper;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import kr.co.lansano.live.util.ObjectHelper;

/**
 * WebSphere Application Server에서 JDBC 객체를 호출하는데 사용한다.
 */
public class WSJdbcHelper {

	/**
	 * The WebSphere classes are named as strings, so this helper loads without them on the
	 * classpath. Detection is by exact class name, so subclasses are not recognized.
	 */
	public static final String WSCALLHELPER_CLASSNAME = "com.ibm.websphere.rsadapter.WSCallHelper";
	public static final String WSCONNECTION_CLASSNAME = "com.ibm.ws.rsadapter.jdbc.WSJdbcConnection";
	public static final String WSDATASOURCE_CLASSNAME = "com.ibm.ws.rsadapter.jdbc.WSJdbcDataSource";
	
	/**
	 * Codes for the unwrap array of jdbcPass, naming which kind of JDBC wrapper an argument is.
	 * IGNORE (-1) leaves an argument as given.
	 */
	public static final int DATA_SOURCE = 0x00;
    public static final int      CONNECTION = 0x01;
    public static final int       STATEMENT = 0x02;
    public static final int PREPARED_STATEMENT = 0x03;
    public static final int CALLABLE_STATEMENT = 0x04;
    public static final int         RESULT_SET = 0x05;
    public static final int DATABASE_META_DATA = 0x06;

    public static final String CONSTRUCTOR = "";
    public static final int      IGNORE = -1;

    /**
     * Connection 객체가 WebSphere Application Server가 제공하는 객체인지 여부를 반환한다.
     * @param con JDBC Connection 객체
     * @return WebSphere Application Server가 제공하는 객체인지 여부
     */
    public static boolean isWSConnection(Connection con){
    	
    	if(con.getClass().getName().equals(WSCONNECTION_CLASSNAME)){
    		return true;
    	}
    	return false;
    }

    /**
     * DataSource 객체가 WebSphere Application Server가 제공하는 객체인지 여부를 반환한다.
     * @param ds JDBC DataSource 객체
     * @return WebSphere Application Server가 제공하는 객체인지 여부
     */
    public static boolean isWSDataSource(DataSource ds){
        
        if(ds.getClass().getName().equals(WSDATASOURCE_CLASSNAME)){
            return true;
        }
        return false;
    }
    
    /**
     * com.ibm.websphere.rsadapter.WSCallHelper에 정의된 jdbcPass 메서드를 호출한다.
     * @param targetType target 객체의 유형
     * @param methodName target 의 메서드명
     * @param args target 에 전달하는 인자
     * @param types 각 인자 객체의 유형
     * @param unwrap target 의 유형과 호출 방식을 지정한다. 자세한 내용은 WebSphere Application Server 문서를 참조한다.
     * @return jdbcPass 실행 결과를 리턴한다.
     * @throws SQLException
     */
    public static Object jdbcPass(Class<?> targetType, String methodName, Object[] args, Class<?>[] types, int[] unwrap)
    		throws SQLException {
    	
    	// These parameter types must match WSCallHelper.jdbcPass exactly, in this order, for the
    	// reflective lookup. The target is null because jdbcPass is static.
    	Class[] argTypes = new Class[]{Class.class,String.class, Object[].class, Class[].class, int[].class};
    	Object[] argValues = new Object[]{targetType, methodName, args, types, unwrap};
    	
    	Object retObj = null;
    	
    	try {
    		retObj = ObjectHelper.invoke(WSCALLHELPER_CLASSNAME, null, "jdbcPass", argTypes, argValues);
    	} catch (Throwable thr) {
    		// SQLExceptions pass through unchanged. Anything else is reported as an SQLException
    		// whose message carries the original's toString().
    		if(thr instanceof SQLException){ // throw SQLException
    			throw (SQLException) thr;
    		} else {
    			throw new SQLException("WSCallHelper.jdbcPass() error.["+thr.toString()+"]");
    		}
    	}
    	
    	return retObj;
    }
    
    /**
     * com.ibm.websphere.rsadapter.WSCallHelper에 정의된 jdbcCall 메서드를 호출한다.
     * @param targetType target 객체의 유형
     * @param wrapperObj target
     * @param methodName target 의 메서드명
     * @param args target 에 전달하는 인자
     * @param types 각 인자 객체의 유형
     * @return jdbcCall 실행 결과를 리턴한다.
     * @throws SQLException
     */
    public static Object jdbcCall(Class<?> targetType, Object wrapperObj, String methodName, Object[] args, Class<?>[] types)
    		throws SQLException {
    	
    	// Same pattern as jdbcPass, with the wrapper object as the second argument and no unwrap
    	// codes.
    	Class[] argTypes = new Class[]{Class.class, Object.class, String.class, Object[].class, Class[].class};
    	Object[] argValues = new Object[]{targetType, wrapperObj, methodName, args, types};
    	
    	Object retObj = null;
    	
    	try {
    		retObj = ObjectHelper.invoke(WSCALLHELPER_CLASSNAME, null, "jdbcCall", argTypes, argValues);
    	} catch (Throwable thr){
    		if(thr instanceof SQLException){
    			throw (SQLException) thr;
    		} else {
    			throw new SQLException("WSCallHelper.jdbcCall() error.["+thr.toString()+"]");
    		}
    	}
    	
    	return retObj;
    }
}
