package kr.co.lansano.live.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.sql.DataSource;

import kr.co.lansano.live.config.ConfiguratorException;
import kr.co.lansano.live.config.ConfiguratorFactory;
import kr.co.lansano.live.dao.reader.ColumnReader;
import kr.co.lansano.live.dao.supporter.DbmsMetaSupporter;
import kr.co.lansano.live.dao.supporter.DbmsSupporter;
import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.locator.ServiceLocatorException;
import kr.co.lansano.live.query.element.ResultMap;
import kr.co.lansano.live.query.element.ResultMapItem;
import kr.co.lansano.live.transaction.datasource.DataSourceFactory;
import kr.co.lansano.live.vo.TypeValue;
import kr.co.lansano.live.vo.ValueObject;
import kr.co.lansano.live.vo.ValueObjectMetaData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcDAO
{
    /**
     * Values accepted by queryMetaData for its metaType argument.
     */
    public static final int META_SCHEMA = 0;
    public static final int META_TABLE = 1;
    public static final int META_VIEW = 2;
    public static final int META_COLUMN = 3;
    
    /**
     * Configuration keys, read once by the static block below.
     */
    public static final String MAX_FETCH_LIMIT_KEY = "live.dao.fetch.limit";
    public static final String IS_GET_DB_METADATA_KEY = "live.dao.vo.metadata";
    public static final String IS_SET_VO_COLUMN_HEADER_KEY = "live.dao.vo.columnheader";

    // Logger for executed SQLs, named after the runtime class.
    protected Logger sqlLog = null;
    private String  datasourceName = null;
    private DataSource datasource = null;
    private DbmsSupporter supporter = null;

    /** Configurations for maximum limit for fetch. */
    protected static int maxFetchLimit = Integer.MAX_VALUE;    // Maximum limit for fetch
    protected static boolean isGetMetaData = false;
    protected static boolean isSetVOColHeader = false;

    static {
        // If the configurator throws, any field not yet assigned keeps its default: no fetch
        // limit, no metadata, no column headers. These values are static, so every instance shares
        // them, and they are read only once, at class load.
        try {
            maxFetchLimit = ConfiguratorFactory.getInstance().getConfigurator().getInt(MAX_FETCH_LIMIT_KEY, Integer.MAX_VALUE);
            isGetMetaData = ConfiguratorFactory.getInstance().getConfigurator().getBoolean(IS_GET_DB_METADATA_KEY, false);
            isSetVOColHeader = ConfiguratorFactory.getInstance().getConfigurator().getBoolean(IS_SET_VO_COLUMN_HEADER_KEY, false);
        }
        catch (ConfiguratorException e) {
            // no config
        }
        // Assigned outside the try, so rand exists even when reading the configuration fails. A
        // static block may assign a field declared further down in the class.
        rand = new Random();
    }

    
    /**
     * <br>[설 명] 데이터소스 이름과 데이터소스 객체로 생성자
     * <br>[디폴트] 클래스 이름으로 Logger 객체 생성.
     * 
     * @param datasourceName <code>DataSource</code>의 객체 이름 (null이면 기본 데이터소스 이름)
     * @param datasource <code>DataSource</code> 객체
     */
    public JdbcDAO(String datasourceName, DataSource datasource)
    {
        // create a logger with the class name
        sqlLog = LoggerFactory.getLogger(getClass());

        // Use the default datasource name if none was given.
        if (datasourceName == null) {
            // A null name falls back to the default data source name, so getDataSourceName never
            // returns null for that reason.
            datasourceName = DataSourceFactory.getDefaultDataSourceName();
        }
        this.datasourceName = datasourceName;
        this.datasource = datasource;
    }

    
    /**
     * <br>[설 명] 기본 생성자
     * 
     */
    public JdbcDAO()
    {
        this(null, null);
    }

    
    /**
     * <br>[설 명] 데이터소스 객체 이름으로 생성자
     * 
     * @param dsn 데이터소스 객체 이름
     */
    public JdbcDAO(String dsn)
    {
        this(dsn, null);
    }

    
    /**
     * <br>[설 명] <code>JdbcDAO</code> 생성자
     * <br>[디폴트] 클래스 이름으로 Logger 객체 생성.
     * 
     * @param dao 대체되는 <code>JdbcDAO</code> 객체
     */
    public JdbcDAO(JdbcDAO dao)
    {
        // Only the name and data source are copied. The new instance detects its own supporter on
        // its first connection and builds its own logger.
        this(dao.datasourceName, dao.datasource);
    }

    
    /**
     * <br>[설 명] 데이터소스 객체로 생성자
     * <br>[디폴트] 클래스 이름으로 Logger 객체 생성.
     * 
     * @param ds 데이터소스 객체
     */
    public JdbcDAO(DataSource ds)
    {
        // The name is taken from the object's toString, and is used only for messages because the
        // object itself is held.
        this(ds.toString(), ds);
    }


    /**
     * <br>[설 명] 데이터소스 객체 이름 반환
     * 
     * @return 데이터소스 객체 이름
     */
    public String getDataSourceName()
    { 
        return datasourceName; 
    }


    public void setDatasource(DataSource ds)
    {
        // Freeze the data source once it was set.
        if (datasource == null) {
            datasource = ds;
            datasourceName = ds.toString();
        }
    }


    /**
     * <br>[설 명] JDBC 연결(<code>Connection</code>) 객체 반환
     * <br>[참고] 반드시 그 해당 Connection을 사용하는 모든 PreparedStatment들을 close한 이후에 close 하도록 해야 함!
     * 
     * @return JDBC 연결(<code>Connection</code>) 객체
     * @throws LiveException 예외 발생 시
     */
    protected Connection getConnection() throws LiveException
    {
        // The caller owns the returned connection and closes it after every statement made from
        // it.
        Connection con = null;
        
        try {
            // When a DataSource object is held, it is used directly and the name serves only in
            // log and error messages. Otherwise the name is looked up through DataSourceFactory on
            // every call.
            if (datasource == null) { 
                con = DataSourceFactory.getDataSource(datasourceName).getConnection();
            }
            else {
                con = datasource.getConnection();
            }

            // Initialize supporter at the first connection. Log its transaction isolation.
            if (supporter == null) {
                sqlLog.debug("Transaction Isolation={}", con.getTransactionIsolation());

                supporter = DbmsSupporter.getInstance(con);
                
                if (supporter == null) {
                	throw new LiveException("live.error.02310"); 
                }
            }
        }
        catch (ServiceLocatorException ex) {
            if (sqlLog.isErrorEnabled()) {
                sqlLog.error(new StringBuilder("Name not found for Datasource [")
                            .append(datasourceName).append("].").toString(), ex);
            }

            throw new LiveException("live.error.02307", datasourceName, ex);
        }
        catch (java.lang.ClassNotFoundException ex) {
            if (sqlLog.isErrorEnabled()) {
                sqlLog.error(new StringBuilder("Class not found for Datasource [")
                            .append(datasourceName).append("].").toString(), ex);
            }

            throw new LiveException("live.error.02305", ex);
        }
        catch (java.sql.SQLException ex) {
            if (sqlLog.isErrorEnabled()) {
                sqlLog.error(new StringBuilder("There was an error while getting a connection [")
                            .append(datasourceName).append("].").toString(), ex);
            }

            throw new LiveException("live.error.02305", ex);
        }

        return con;
    }

    
    /**
     * <br>[설 명] 현재 SQL 처리 수행 중인 <code>DbmsSupporter</code> 객체 반환
     * 
     * @return <code>DbmsSupporter</code> 객체
     */
    protected DbmsSupporter getSupporter() 
    { 
        return supporter; 
    }


    /**
     * <br>[설 명] JDBC 연결 객체(<code>Connection</code>) 닫기 
     * 
     * @param con JDBC 연결 객체
     * @throws LiveException 예외 발생 시
     */
    protected void close(Connection con) throws LiveException
    {
        try {
            // A null or already closed connection is skipped, so calling this twice is harmless.
            if (con != null && !con.isClosed()) {
                con.close();
            }
        }
        catch (SQLException ex) {
            if (sqlLog.isErrorEnabled()) {
                sqlLog.error("There was an error while closing the connection : ", ex);
            }

            throw new LiveException("live.error.02306", ex);
        }
    }

    
    /**
     * <br>[설 명] JDBC 연결, 서술문, 결과셋 객체 닫기
     * 
     * @param con JDBC 연결 객체
     * @param ps PreparedStatement 객체
     * @param rs ResultSet 객체
     * @throws LiveException 예외 발생 시
     */
    protected void close(Connection con, PreparedStatement ps, ResultSet rs)
        throws LiveException
    {
        // Both closes are always attempted, statement side first and connection last. If both
        // fail, the connection's error is the one thrown.
        LiveException liveException = null; 

        try {
            close(ps, rs);
        }
        catch (LiveException ex) {
            liveException = ex; 
        }

        try {
            close(con);
        }
        catch (LiveException ex) {
            liveException = ex; 
        }

        if (liveException != null) { 
            throw liveException; 
        }
    }

    
    /**
     * <br>[설 명] JDBC 서술문, 결과셋 객체 닫기
     * 
     * @param ps PreparedStatement 객체
     * @param rs ResultSet 객체
     * @throws LiveException 예외 발생 시
     */
    protected void close(PreparedStatement ps, ResultSet rs)
        throws LiveException
    {
        // The result set is closed before its statement, and both closes are attempted. If both
        // fail, the result set's error is kept.
        SQLException sqlException = null;

        try {
            if (rs != null) { 
                rs.close(); 
            } 
        }
        catch (SQLException ex) {
            if (sqlLog.isErrorEnabled()) {
                sqlLog.error("There was an error while closing the result set : ", ex);
            }

            sqlException = ex;
        }

        try {
            if (ps != null) { 
                ps.close(); 
            } 
        }
        catch (SQLException ex) {
            if (sqlLog.isErrorEnabled()) { 
                sqlLog.error("There was an error while closing the prepared statement : ", ex);
            }

            if (sqlException == null) {
                sqlException = ex;
            }
        }

        if (sqlException != null) {
            throw new LiveException("live.error.02306", sqlException); 
        }
    }


    /**
     * <br>[설 명] 배치 묶음으로 주어진 SQL문 실행
     * 
     * @param con JDBC 연결 객체
     * @param sql SQL 문
     * @param params SQL Bind 파라미터의 2차원 배열
     * @return 실행 결과 배열
     * @throws LiveException 예외 발생 시
     */
    protected int[] executeBatch(Connection con, String sql, List<?>[] params)
        throws LiveException
    {
        return executeBatch(con, sql, params, null);
    }


    /**
     * <br>[설 명] 배치 묶음으로 주어진 SQL문 실행
     * 
     * @param con JDBC 연결 객체
     * @param sql SQL 문
     * @param params SQL Bind 파라미터의 2차원 배열
     * @param sqlKey LiveError 정의 시 Advice SQL과 매칭되는 키값.
     * @return 실행 결과 배열
     * @throws LiveException 예외 발생 시
     */
    protected int[] executeBatch(Connection con, String sql, List<?>[] params, String sqlKey)
        throws LiveException
    {
        long stime = System.currentTimeMillis();
        long etime = 0;

        PreparedStatement ps = null;
        int[] rowCounts = null;
        // With null params no rows are added, and an empty batch is still executed.
        int paramCount = (params == null ? 0 : params.length);

        try {
            // For special SQLs
            supporter.executePreAdviceSql(con, sqlKey);

            ps = con.prepareStatement(sql);
            
            for (int i = 0; i < paramCount; i++) {
                supporter.setPreparedStatementParam(ps, params[i]);
                ps.addBatch();
                
                if (sqlLog.isInfoEnabled()) {
                    sqlLog.info("execute batch param[{}]={}", i, params[i]);
                }
            }

            rowCounts = ps.executeBatch();
        }
        catch (SQLException ex) {
            if (sqlLog.isInfoEnabled()) {
                etime = System.currentTimeMillis();
                sqlLog.info("execute batch |{} msec|{}| {} |{} msec", 
                    Long.toString(etime - stime), ex.getMessage(), sql, Long.toString(etime - stime));
            }

            // Throw handled error.
            throw supporter.handleSqlException(ex);
        }
        catch (Exception ex) {
            if (sqlLog.isInfoEnabled()) {
                etime = System.currentTimeMillis();
                sqlLog.info("execute batch |{} msec|{}| {} |{} msec", 
                    Long.toString(etime - stime), ex.getMessage(), sql, Long.toString(etime - stime));
            }

            throw new LiveException("live.error.02108", ex);
        }
        finally {
            try {
                // The nested try keeps the post-advice SQL running even when close throws.
                close(ps, null);
            }
            finally {
                // For special SQLs
                supporter.executePostAdviceSql(con, sqlKey);
            }
        }
        
        if (sqlLog.isInfoEnabled()) {
            etime = System.currentTimeMillis();
            sqlLog.info("execute batch |{} msec|{} sqls| {} |{} msec", 
                Long.toString(etime - stime), rowCounts.length, sql, Long.toString(etime - stime));
        }

        return rowCounts;
    }


    /**
     * <br>[설 명] 주어진 SQL 문 실행
     * 
     * @param con JDBC 연결 객체
     * @param sql SQL 문
     * @param param Object형 List 정보 
     * @return 처리된 행의 수
     * @throws LiveException 예외 발생 시
     */
    protected int executeUpdate(Connection con, String sql, List<Object> param)
        throws LiveException
    {
        return executeUpdate(con, sql, param, null);
    }


    /**
     * <br>[설 명] 주어진 SQL 문 실행
     * 
     * @param con JDBC 연결 객체
     * @param sql SQL 문
     * @param param Object형 List 정보 
     * @param sqlKey LiveError 정의 시 Advice SQL과 매칭되는 키값.
     * @return 처리된 행의 수
     * @throws LiveException 예외 발생 시
     */
    protected int executeUpdate(Connection con, String sql, List<Object> param, String sqlKey)
        throws LiveException
    {
        PreparedStatement ps = null;
        int rowCount = 0;
        long stime = System.currentTimeMillis();
        long etime = 0;

        // Logging
        if (sqlLog.isDebugEnabled()) {
            // Only the debug text inlines the values. The statement sent to the database still
            // binds them as parameters.
            sqlLog.debug(makeLogSql(sql, param));
        }

        try {
            // For special SQLs
            supporter.executePreAdviceSql(con, sqlKey);
            
            ps = supporter.prepareStatement(con, sql, param);
            rowCount = ps.executeUpdate();
        }
        catch (SQLException ex) {
            if (sqlLog.isInfoEnabled()) {
                etime = System.currentTimeMillis();
                sqlLog.info("execute update |{} msec|param={}|{}| {} |{} msec", 
                    Long.toString(etime - stime), param, ex.getMessage(), sql, Long.toString(etime - stime));
            }

            // Throw handled error.
            throw supporter.handleSqlException(ex);
        }
        catch (Exception ex) {
            if (sqlLog.isInfoEnabled()) {
                etime = System.currentTimeMillis();
                sqlLog.info("execute update |{} msec|param={}|{}| {} |{} msec", 
                    Long.toString(etime - stime), param, ex.getMessage(), sql, Long.toString(etime - stime));
            }

            throw new LiveException("live.error.02108", ex);
        }
        finally {
            try {
                close(ps, null);
            }
            finally {
                // For special SQLs
                supporter.executePostAdviceSql(con, sqlKey);
            }
        }

        if (sqlLog.isInfoEnabled()) {
            etime = System.currentTimeMillis();
            sqlLog.info("execute update |{} msec|param={}|{} records| {} |{} msec", 
                Long.toString(etime - stime), param, rowCount, sql, Long.toString(etime - stime));
        }

        return rowCount;
    }


    /**
     * <br>[설 명] 주어진 SQL 문을 주어진 파라미터(params)로 실행하고 Generated Keys를 반환한다.
     *
     * @param con JDBC 연결 객체
     * @param sql SQL 문
     * @param param Object형 List 정보 
     * @param numKeyCols 반환할 키 컬럼의 수
     * @return 파라미터 설정 및 실행의 결과로 생성된 VO 객체
     * @throws LiveException 예외 발생 시
     */
	protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, int numKeyCols)
			throws LiveException
	{
		return executeUpdateReturnKeys(con, sql, param, numKeyCols, null, null);
	}


    /**
     * <br>[설 명] 주어진 SQL 문을 주어진 파라미터(params)로 실행하고 Generated Keys를 반환한다.
     * 
     * @param con JDBC 연결 객체
     * @param sql SQL 문
     * @param param Object형 List 정보
     * @param numKeyCols 반환할 키 컬럼의 수
     * @param rmap 결과집합 리소스 <code>ResultMap</code>
     * @return 파라미터 설정 및 실행의 결과로 생성된 VO 객체
     * @throws LiveException 예외 발생 시
     */
	protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, int numKeyCols, ResultMap rmap)
			throws LiveException
	{
		return executeUpdateReturnKeys(con, sql, param, numKeyCols, rmap, null);
	}


    /**
     * <br>[설 명] 주어진 SQL 문을 주어진 파라미터(params)로 실행하고 Generated Keys를 반환한다.
     * 
     * @param con JDBC 연결 객체
     * @param sql SQL 문
     * @param param Object형 List 정보 
     * @param numKeyCols 반환할 키 컬럼의 수
     * @param sqlKey LiveError 정의 시 Advice SQL과 매칭되는 키값.
     * @return 파라미터 설정 및 실행의 결과로 생성된 VO 객체
     * @throws LiveException 예외 발생 시
     */
	protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, int numKeyCols, String sqlKey)
			throws LiveException
	{
		return executeUpdateReturnKeys(con, sql, param, numKeyCols, null, sqlKey);
	}


    /**
     * <br>[설 명] 주어진 SQL 문을 주어진 파라미터(params)로 실행하고 Generated Keys를 반환한다.
     *             키 컬럼은 1부터 <code>numKeyCols</code>번째 컬럼까지이다.
     * 
     * @param con JDBC 연결 객체
     * @param sql SQL 문
     * @param param Object형 List 정보 
     * @param numKeyCols 반환할 키 컬럼의 수
     * @param rmap 결과집합 리소스 <code>ResultMap</code>
     * @param sqlKey LiveError 정의 시 Advice SQL과 매칭되는 키값.
     * @return 파라미터 설정 및 실행의 결과로 생성된 VO 객체
     * @throws LiveException 예외 발생 시
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, int numKeyCols, ResultMap rmap, String sqlKey)
    	throws LiveException 
    {
        // Key columns are the first numKeyCols columns: 3 gives {1, 2, 3}, and 0 gives an empty
        // array. A negative count fails at array creation with NegativeArraySizeException.
        int[] columnIndexes = new int[numKeyCols];
    	
        for (int i = 0; i < numKeyCols; i++) {
            columnIndexes[i] = (i + 1);
        }
        
        return executeUpdateReturnKeys(con, sql, param, columnIndexes, rmap, sqlKey);
	}


    /**
     * <br>[설 명] 주어진 SQL 문을 주어진 파라미터(params)로 실행하고 Generated Keys를 반환한다.
     * 
     * @param con JDBC 연결 객체
     * @param sql SQL 문
     * @param param Object형 List 정보 
     * @param columnIndexes 반환할 키 컬럼의 인덱스
     * @return 파라미터 설정 및 실행의 결과로 생성된 VO 객체
     * @throws LiveException 예외 발생 시
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, int[] columnIndexes)
    	throws LiveException 
    {
        return executeUpdateReturnKeys(con, sql, param, columnIndexes, null, null);
    }


    /**
     * <br>[설 명] 주어진 SQL 문을 주어진 파라미터(params)로 실행하고 Generated Keys를 반환한다.
     * 
     * @param con JDBC 연결 객체
     * @param sql SQL 문
     * @param param Object형 List 정보 
     * @param columnIndexes 반환할 키 컬럼의 인덱스
     * @param sqlKey LiveError 정의 시 Advice SQL과 매칭되는 키값.
     * @return 파라미터 설정 및 실행의 결과로 생성된 VO 객체
     * @throws LiveException 예외 발생 시
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, int[] columnIndexes, String sqlKey)
    	throws LiveException 
    {
        return executeUpdateReturnKeys(con, sql, param, columnIndexes, null, sqlKey);
    }


    /**
     * <br>[설 명] 주어진 SQL 문을 주어진 파라미터(params)로 실행하고 Generated Keys를 반환한다.
     * 
     * @param con JDBC 연결 객체
     * @param sql SQL 문
     * @param param Object형 List 정보 
     * @param columnIndexes 반환할 키 컬럼의 인덱스
     * @param rmap 결과집합 리소스 <code>ResultMap</code>
     * @return 파라미터 설정 및 실행의 결과로 생성된 VO 객체
     * @throws LiveException 예외 발생 시
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, int[] columnIndexes, ResultMap rmap)
    	throws LiveException 
    {
        return executeUpdateReturnKeys(con, sql, param, columnIndexes, rmap, null);
    }


    /**
     * <br>[설 명] 주어진 SQL 문을 주어진 파라미터(params)로 실행하고 Generated Keys를 반환한다.
     * 
     * @param con JDBC 연결 객체
     * @param sql SQL 문
     * @param param Object형 List 정보 
     * @param columnIndexes 반환할 키 컬럼의 인덱스
     * @param rmap 결과집합 리소스 <code>ResultMap</code>
     * @param sqlKey LiveError 정의 시 Advice SQL과 매칭되는 키값.
     * @return 파라미터 설정 및 실행의 결과로 생성된 VO 객체
     * @throws LiveException 예외 발생 시
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, int[] columnIndexes, ResultMap rmap, String sqlKey)
    	throws LiveException 
    {
        PreparedStatement ps = null;
        ValueObject rsVO = null;

        try {
            // For special SQLs
            supporter.executePreAdviceSql(con, sqlKey);
            // This method does not close ps. executeUpdateReturnKeysInternal closes it in its own
            // finally block, and post-advice runs after that.
            ps = con.prepareStatement(sql, columnIndexes);
            rsVO = executeUpdateReturnKeysInternal(ps, sql, param, rmap);
        }
        catch (SQLException ex) {
            // Throw handled error.
            throw supporter.handleSqlException(ex);
        }
        finally {
            // For special SQLs
        	supporter.executePostAdviceSql(con, sqlKey);
        }
        
		return rsVO;
	}



    /**
     * <br>[설 명] 주어진 SQL 문을 주어진 파라미터(params)로 실행하고 Generated Keys를 반환한다.
     * 
     * @param con JDBC 연결 객체
     * @param sql SQL 문
     * @param param Object형 List 정보 
     * @param columnNames 반환할 키 컬럼의 이름
     * @return 파라미터 설정 및 실행의 결과로 생성된 VO 객체
     * @throws LiveException 예외 발생 시
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, String[] columnNames)
    	throws LiveException 
    {
        return executeUpdateReturnKeys(con, sql, param, columnNames, null, null);
    }


    /**
     * <br>[설 명] 주어진 SQL 문을 주어진 파라미터(params)로 실행하고 Generated Keys를 반환한다.
     * 
     * @param con JDBC 연결 객체
     * @param sql SQL 문
     * @param param Object형 List 정보 
     * @param columnNames 반환할 키 컬럼의 이름
     * @param sqlKey LiveError 정의 시 Advice SQL과 매칭되는 키값.
     * @return 파라미터 설정 및 실행의 결과로 생성된 VO 객체
     * @throws LiveException 예외 발생 시
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, String[] columnNames, String sqlKey)
    	throws LiveException 
    {
        return executeUpdateReturnKeys(con, sql, param, columnNames, null, sqlKey);
    }


    /**
     * <br>[설 명] 주어진 SQL 문을 주어진 파라미터(params)로 실행하고 Generated Keys를 반환한다.
     * 
     * @param con JDBC 연결 객체
     * @param sql SQL 문
     * @param param Object형 List 정보 
     * @param columnNames 반환할 키 컬럼의 이름
     * @param rmap 결과집합 리소스 <code>ResultMap</code>
     * @return 파라미터 설정 및 실행의 결과로 생성된 VO 객체
     * @throws LiveException 예외 발생 시
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, String[] columnNames, ResultMap rmap)
    	throws LiveException 
    {
        return executeUpdateReturnKeys(con, sql, param, columnNames, rmap, null);
    }


    /**
     * <br>[설 명] 주어진 SQL 문을 주어진 파라미터(params)로 실행하고 Generated Keys를 반환한다.
     * 
     * @param con JDBC 연결 객체
     * @param sql SQL 문
     * @param param Object형 List 정보 
     * @param columnNames 반환할 키 컬럼의 이름
     * @param rmap 결과집합 리소스 <code>ResultMap</code>
     * @param sqlKey LiveError 정의 시 Advice SQL과 매칭되는 키값.
     * @return 파라미터 설정 및 실행의 결과로 생성된 VO 객체
     * @throws LiveException 예외 발생 시
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, String[] columnNames, ResultMap rmap, String sqlKey)
    	throws LiveException 
    {
        PreparedStatement ps = null;
        ValueObject rsVO = null;
        
        try {
            // For special SQLs
            supporter.executePreAdviceSql(con, sqlKey);
            // Same ownership as the index variant: the internal method closes ps.
            ps = con.prepareStatement(sql, columnNames);
            rsVO = executeUpdateReturnKeysInternal(ps, sql, param, rmap);
        }
        catch (SQLException ex) {
            // Throw handled error.
            throw supporter.handleSqlException(ex);
        }
        finally {
            // For special SQLs
        	supporter.executePostAdviceSql(con, sqlKey);
        }
        
		return rsVO;
	}



    /**
     * <br>[설 명] 주어진 SQL 문을 주어진 파라미터(params)로 실행하고 Generated Keys를 반환한다.
     * 
     * @param con JDBC 연결 객체
     * @param sql SQL 문
     * @param param Object형 List 정보 
     * @return 파라미터 설정 및 실행의 결과로 생성된 VO 객체
     * @throws LiveException 예외 발생 시
     */
	protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param)
		throws LiveException 
	{
        // The casts select the (ResultMap, String) overload. Bare nulls would be ambiguous against
        // the int[] and String[] overloads that take the same number of arguments.
        return executeUpdateReturnKeys(con, sql, param, (ResultMap) null, (String) null);
	}


    /**
     * <br>[설 명] 주어진 SQL 문을 주어진 파라미터(params)로 실행하고 Generated Keys를 반환한다.
     * 
     * @param con JDBC 연결 객체
     * @param sql SQL 문
     * @param param Object형 List 정보 
     * @param rmap 결과집합 리소스 <code>ResultMap</code>
     * @return 파라미터 설정 및 실행의 결과로 생성된 VO 객체
     * @throws LiveException 예외 발생 시
     */
	protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, ResultMap rmap)
		throws LiveException 
	{
		return executeUpdateReturnKeys(con, sql, param, rmap, null);
	}


    /**
     * <br>[설 명] 주어진 SQL 문을 주어진 파라미터(params)로 실행하고 Generated Keys를 반환한다.
     * 
     * @param con JDBC 연결 객체
     * @param sql SQL 문
     * @param param Object형 List 정보 
     * @param sqlKey LiveError 정의 시 Advice SQL과 매칭되는 키값.
     * @return 파라미터 설정 및 실행의 결과로 생성된 VO 객체
     * @throws LiveException 예외 발생 시
     */
	protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, String sqlKey)
		throws LiveException 
	{
		// The cast picks the (ResultMap, String) overload over the int[] and String[] ones.
		return executeUpdateReturnKeys(con, sql, param, (ResultMap) null, sqlKey);
	}


    /**
     * <br>[설 명] 주어진 SQL 문을 주어진 파라미터(params)로 실행하고 Generated Keys를 반환한다.
     * 
     * @param con JDBC 연결 객체
     * @param sql SQL 문
     * @param param Object형 List 정보 
     * @param rmap 결과집합 리소스 <code>ResultMap</code>
     * @param sqlKey LiveError 정의 시 Advice SQL과 매칭되는 키값.
     * @return 파라미터 설정 및 실행의 결과로 생성된 VO 객체
     * @throws LiveException 예외 발생 시
     */
	protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, ResultMap rmap, String sqlKey)
		throws LiveException 
	{    	
        PreparedStatement ps = null;
        ValueObject rsVO = null;
        
        try {
            // For special SQLs
        	supporter.executePreAdviceSql(con, sqlKey);
            // Here the driver decides which generated columns come back.
            ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            rsVO = executeUpdateReturnKeysInternal(ps, sql, param, rmap);
        }
        catch (SQLException ex) {
            // Throw handled error.
            throw supporter.handleSqlException(ex);
        }
        finally {
            // For special SQLs
        	supporter.executePostAdviceSql(con, sqlKey);
        }
        
		return rsVO;
	}
	

    /**
     * <br>[설 명] 준비된 서술문을 주어진 파라미터(params)로 실행하고 Generated Keys를 반환한다.
     * 
     * @param ps PreparedStatement 객체
     * @param sql SQL 문
     * @param param Object형 List 정보 
     * @param rmap 결과집합 리소스 <code>ResultMap</code>
     * @return 파라미터 설정 및 실행의 결과로 생성된 VO 객체
     */
	private ValueObject executeUpdateReturnKeysInternal(PreparedStatement ps, String sql, List<Object> param, ResultMap rmap)
			throws LiveException 
	{
		ResultSet rs = null;
		int rowCount = 0;
		int getCount = 0;
		
		ValueObject rsVO = null;
		long stime = System.currentTimeMillis();
		long etime = 0;
		
		// Logging
		if (sqlLog.isDebugEnabled()) {
			sqlLog.debug(makeLogSql(sql, param));
		}
		
		try {
			supporter.setPreparedStatementParam(ps, param);
			rowCount = ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			
			rsVO = new ValueObject(maxFetchLimit);
			// Generated keys are read like any result set, so the fetch limit and the ResultMap
			// readers also apply to them.
			getCount = fetchResultSet(rs, rsVO, rmap);
		}
		catch (SQLException ex) {
			if (sqlLog.isInfoEnabled()) {
				etime = System.currentTimeMillis();
				sqlLog.info("execute update and return keys |{} msec|param={}|{}| {} |{} msec", 
						Long.toString(etime - stime), param, ex.getMessage(), sql, Long.toString(etime - stime));
			}
			
			// throw SQLError
			throw supporter.handleSqlException(ex);
		}
		catch (Exception ex) {
			if (sqlLog.isInfoEnabled()) {
				etime = System.currentTimeMillis();
				sqlLog.info("execute update and return keys |{} msec|param={}|{}| {} |{} msec", 
						Long.toString(etime - stime), param, ex.getMessage(), sql, Long.toString(etime - stime));
			}
			
			// throw other errors
			throw new LiveException("live.error.02108", ex);
		}
		finally {
			// The statement passed in is closed here, so callers must not reuse it after this
			// method returns.
			close(ps, rs);
		}
		
		if (sqlLog.isInfoEnabled()) {
			etime = System.currentTimeMillis();
			sqlLog.info("execute update and return keys |{} msec|param={}|{} inserted, {} returned| {} |{} msec", 
					Long.toString(etime - stime), param, rowCount, getCount, sql, Long.toString(etime - stime));
		}
		
		return rsVO;
	}
	
	
    /**
     * <br>[설 명] 주어진 SELECT 문을 주어진 파라미터(params)로 실행
     * 
     * @param con JDBC 연결 객체
     * @param sql 실행할 SELECT SQL 문
     * @param param Object형 List 정보 
     * @return 파라미터 설정 및 실행의 결과로 반환된 VO 객체
     * @throws LiveException 예외 발생 시
     */
    protected ValueObject executeQuery(Connection con, String sql, List<Object> param)
        throws LiveException
    {
        return executeQuery(con, sql, param, null, null, null);
    }

    
    /**
     * <br>[설 명] 페이징이 필요한 주어진 SELECT 문을 주어진 파라미터로 실행
     * 
     * @param con JDBC 연결 객체
     * @param sql 실행할 SELECT SQL 문
     * @param param Object형 List 정보 
     * @param pageVO 페이징 정보가 담긴 VO 객체
     * @return 파라미터 설정 및 실행의 결과로 반환된 VO 객체
     * @throws LiveException 예외 발생 시
     */
    protected ValueObject executeQuery(Connection con, String sql, List<Object> param, ValueObject pageVO)
        throws LiveException
    {
        return executeQuery(con, sql, param, pageVO, null, null);
    }


    /**
     * <br>[설 명] 주어진 SELECT 문을 주어진 파라미터(params)로 실행
     * 
     * @param con JDBC 연결 객체
     * @param sql 실행할 SELECT SQL 문
     * @param param Object형 List 정보 
     * @param sqlKey LiveError 정의 시 Advice SQL과 매칭되는 키값.
     * @return 파라미터 설정 및 실행의 결과로 반환된 VO 객체
     * @throws LiveException 예외 발생 시
     */
    protected ValueObject executeQuery(Connection con, String sql, List<Object> param, String sqlKey)
        throws LiveException
    {
        return executeQuery(con, sql, param, null, null, sqlKey);
    }
    

    /**
     * <br>[설 명] 컬럼의 세부 정보가 담긴 결과 집합을 대상으로 주어진 SELECT 문을 주어진 파라미터(params)로 실행
     * 
     * @param con JDBC 연결 객체
     * @param sql 실행할 SELECT SQL 문
     * @param param Object형 List 정보 
     * @param rmap ResultMap
     * @return 파라미터 설정 및 실행의 결과로 반환된 VO 객체
     * @throws LiveException 예외 발생 시
     */
    protected ValueObject executeQuery(Connection con, String sql, List<Object> param, ResultMap rmap)
        throws LiveException
    {
        return executeQuery(con, sql, param, null, rmap, null);
    }

    
    /**
     * <br>[설 명] 컬럼의 세부 정보가 담긴 결과 집합을 대상으로, 페이징이 필요한 주어진 SELECT 문을 주어진 파라미터(params)로 실행
     * 
     * @param con JDBC 연결 객체
     * @param sql 실행할 SELECT SQL 문
     * @param param Object형 List 정보 
     * @param pageVO 페이징 정보가 담긴 VO 객체
     * @param rmap ResultMap
     * @return 파라미터 설정 및 실행의 결과로 반환된 VO 객체
     * @throws LiveException 예외 발생 시
     */
    protected ValueObject executeQuery(Connection con, String sql, List<Object> param, ValueObject pageVO, ResultMap rmap)
        throws LiveException
    {
        return executeQuery(con, sql, param, pageVO, rmap, null);
    }

    
    /**
     * <br>[설 명] 페이징이 필요한 주어진 SELECT 문을 주어진 파라미터(params)로 실행
     * 
     * @param con JDBC 연결 객체
     * @param sql 실행할 SELECT SQL 문
     * @param param Object형 List 정보 
     * @param pageVO 페이징 정보가 담긴 VO 객체
     * @param sqlKey LiveError 정의 시 Advice SQL과 매칭되는 키값.
     * @return 파라미터 설정 및 실행의 결과로 반환된 VO 객체
     * @throws LiveException 예외 발생 시
     */
    protected ValueObject executeQuery(Connection con, String sql, List<Object> param, ValueObject pageVO, String sqlKey)
        throws LiveException
    {
        return executeQuery(con, sql, param, pageVO, null, sqlKey);
    }


    /**
     * <br>[설 명] 컬럼의 세부 정보가 담긴 결과 집합을 대상으로, 주어진 SELECT 문을 주어진 파라미터(params)로 실행
     * 
     * @param con JDBC 연결 객체
     * @param sql 실행할 SELECT SQL 문
     * @param param Object형 List 정보 
     * @param rmap ResultMap
     * @param sqlKey LiveError 정의 시 Advice SQL과 매칭되는 키값.
     * @return 파라미터 설정 및 실행의 결과로 반환된 VO 객체
     * @throws LiveException 예외 발생 시
     */
    protected ValueObject executeQuery(Connection con, String sql, List<Object> param, ResultMap rmap, String sqlKey)
        throws LiveException
    {
        return executeQuery(con, sql, param, null, rmap, sqlKey);
    }
    

    /**
     * <br>[설 명] 컬럼의 세부 정보가 담긴 결과 집합을 대상으로, 페이징이 필요한 주어진 SELECT 문을 주어진 파라미터(params)로 실행
     * 
     * @param con JDBC 연결 객체
     * @param sql 실행할 SELECT SQL 문
     * @param param Object형 List 정보 
     * @param pageVO 페이징 정보가 담긴 VO 객체
     * @param rmap ResultMap
     * @param sqlKey LiveError 정의 시 Advice SQL과 매칭되는 키값.
     * @return 파라미터 설정 및 실행의 결과로 반환된 VO 객체
     * @throws LiveException 예외 발생 시
     */
    protected ValueObject executeQuery(Connection con, String sql, List<Object> param, ValueObject pageVO, ResultMap rmap, String sqlKey)
        throws LiveException
    {
        int offset = 0;
        int maxCount = 0;
        int totCount = 0;
        int rmnCount = 0;
        int getCount = 0;
        
        boolean pageQuery = false;
        boolean countQuery = false;

        PreparedStatement ps = null;
        ResultSet rs = null;

        ValueObject rsVO = null;

        long stime = System.currentTimeMillis();
        long etime = 0;
        String sqlID = "";
        ArrayList<Object> pageParam = new ArrayList<Object>();

        // Copy of the caller's list. The count statement and the main statement both bind from it,
        // and the log lines print it.
        if (param != null) {
            for (int i = 0; i < param.size(); i++) {
                pageParam.add(param.get(i));
            }
        }

        // Logging
        if (sqlLog.isDebugEnabled()) {
            // sqlID is built only when debug is on. Otherwise it stays empty in the info lines
            // below.
            sqlID = new StringBuilder("(id=")
                        .append(makeSqlId()).append(")").toString();

            sqlLog.debug("log sql {} {}", sqlID, makeLogSql(sql, pageParam));
        }

        /*
            Page SQL의 조건
            - offset 또는 max_cnt 중 하나라도 양수이면 Page SQL이 실행된다.
            - tot_cnt가 "false"가 아니면 Count SQL로 전체 Data수와 남은 Data수를 계산한다.
        */

        if (pageVO != null) {
            try {
                // A missing or non-numeric offset becomes 0, and so does a bad max_cnt below.
                offset = Integer.parseInt(pageVO.getString("offset"));
            }
            catch (Exception ex) {
                offset = 0;
            }

            try {
                maxCount = Integer.parseInt(pageVO.getString("max_cnt"));
            }
            catch (Exception ex) {
                maxCount = 0;
            }

            // Any value other than "false", compared ignoring case, asks for a count, and so does
            // a missing tot_cnt. The count still runs only when paging is on.
            if ("false".equalsIgnoreCase(pageVO.getString("tot_cnt"))) {
                countQuery = false;
            }
            else {
                countQuery = true;
            }

            // If neither offset nor max_cnt is positive, the plain query runs and the count is
            // skipped, even if tot_cnt asked for one.
            if (offset <= 0 && maxCount <= 0) {
                pageQuery = false;
                countQuery = false;
            }
            else {
                pageQuery = true;
            }
        }
        else {
            pageQuery = false;
            countQuery = false;
        }

        try {
            // For special SQLs
            supporter.executePreAdviceSql(con, sqlKey);

            if (countQuery) {
                long sstime = System.currentTimeMillis();

                // 입력된 SQL을 SubQuery로 처리하는 구문
                String countSql = new StringBuilder("select count(1) from ( ")
                                    .append(sql)
                                    .append(") totalcount ").toString();

                // Binds the copied parameter list, the same list the page or plain statement binds
                // below.
                ps = supporter.prepareStatement(con, countSql, pageParam);
                rs = ps.executeQuery();
                // The return of next() is not checked. A count over a derived table yields one
                // row.
                rs.next();
                totCount = rs.getInt(1);
                // Closed here so that ps and rs can be reused for the main query. The finally
                // block below closes only that second pair.
                close(ps, rs);

                if (sqlLog.isDebugEnabled()) {
                    long eetime = System.currentTimeMillis();
                    sqlLog.debug("execute count sql ({}) takes {} msec.", sqlID, Long.toString(eetime - sstime));
                }
            }

            if (pageQuery) {
                // pageSQL을 위하여 parameter에 넣는다.
                Map<String, Object> args = pageVO.getRow(0);
                ps = supporter.preparePageStatement(con, sql, pageParam, offset, maxCount, args);
            }
            else {
                // Nomal Sql을 사용하는 경우
                ps = supporter.prepareStatement(con, sql, pageParam);
            }

            rs = ps.executeQuery();
            long ftime = System.currentTimeMillis();
            sqlLog.info("query time = {} msec.", (ftime - stime));

            rsVO = new ValueObject(maxFetchLimit);
            getCount = fetchResultSet(rs, rsVO, rmap);

            // 재계산이 필요하면
            if (countQuery) {
                // Rows left after this page. With 95 total, offset 80 and 10 fetched, 95 - (10 +
                // 80) = 5. The result is negative when offset is past the end: 95 total, offset
                // 120 and nothing fetched give -25.
                rmnCount = totCount - (getCount + offset);
                // Written back into pageVO as strings. Since tot_cnt now holds a number rather
                // than "false", passing the same pageVO again runs the count again.
                pageVO.set("tot_cnt", String.valueOf(totCount));
                pageVO.set("rmn_cnt", String.valueOf(rmnCount));

                if (sqlLog.isDebugEnabled()) {
                    sqlLog.debug("Total rows = {}, last read row = {}, remainder rows = {}",
                                 totCount, (getCount + offset), rmnCount);
                }
            }
        }
        catch (SQLException ex) {
            if (sqlLog.isInfoEnabled()) {
                etime = System.currentTimeMillis();
                sqlLog.info("execute query {}|{} msec|param={}|{}| {} |{} msec", 
                    sqlID, Long.toString(etime - stime), pageParam, ex.getMessage(), sql, Long.toString(etime - stime));
            }

            // throw SQLError.
            throw supporter.handleSqlException(ex);
        }
        catch (LiveException ex) {
            // Rethrown unchanged, so errors raised during the fetch, such as the fetch-limit
            // error, keep their own code instead of being wrapped as 02107.
            if (sqlLog.isInfoEnabled()) {
                etime = System.currentTimeMillis();
                sqlLog.info("execute query {}|{} msec|param={}|{}| {} |{} msec", 
                    sqlID, Long.toString(etime - stime), pageParam, ex.getMessage(), sql, Long.toString(etime - stime));
            }

            // rethrow as is.
            throw ex;
        }
        catch (Exception ex) {
            if (sqlLog.isInfoEnabled()) {
                etime = System.currentTimeMillis();
                sqlLog.info("execute query {}|{} msec|param={}|{}| {} |{} msec", 
                    sqlID, Long.toString(etime - stime), pageParam, ex.getMessage(), sql, Long.toString(etime - stime));
            }

            // throw other errors
            throw new LiveException("live.error.02107", ex);
        }
        finally {
            // The nested try keeps the post-advice SQL running even when closing the statement or
            // result set throws.
            try {
                close(ps, rs);
            }
            finally {
                // For special SQLs
                supporter.executePostAdviceSql(con, sqlKey);
            }
        }
        
        
        if (sqlLog.isInfoEnabled()) {
            etime = System.currentTimeMillis();
            sqlLog.info("execute query {}|{} msec|param={}|{} records| {} |{} msec", 
                sqlID, Long.toString(etime - stime), pageParam, getCount, sql, Long.toString(etime - stime));
        }
        
        return rsVO;
    }
    

    /**
     * <br>[설 명] 주어진 결과집합(<code>ResultSet</code>)을 <code>ValueObject</code> 객체에 담기
     * 
     * @param rs 결과 집합 객체
     * @param intoVO 결과를 담을 VO 객체
     * @param rmap 결과집합 리소스 <code>ResultMap</code>
     * @return <code>rs</code>에서 읽은 행(rows)의 갯수
     * @throws SQLException DBMS 관련 예외 발생 시
     * @throws LiveException 예외 발생 시
     */
    protected int fetchResultSet(ResultSet rs, ValueObject intoVO, ResultMap rmap)
        throws SQLException, LiveException
    {
        ResultSetMetaData rsmd = null;
        int getCount = 0;

        // A null result set returns 0 and leaves intoVO untouched: no headers and no metadata are
        // set.
        if (rs != null) {
            rsmd = rs.getMetaData();

            String colNames[] = new String[rsmd.getColumnCount()];
            ColumnReader readers[] = new ColumnReader[rsmd.getColumnCount()];
            ValueObjectMetaData vomd = new ValueObjectMetaData();

            // Get column names, reader
            // JDBC index is 1-based.
            for (int k = 0; k < colNames.length; k++) {
                // The column label contains the name specified by "as" keyword.
                // The column name contains real column name regardless of "as" keyword.
                colNames[k] = rsmd.getColumnLabel(k + 1).toLowerCase();
                // Set reader with column type and ResultMap
                readers[k] = getColumnReader(colNames[k], 
                                             rsmd.getColumnType(k + 1), 
                                             rsmd.getColumnTypeName(k + 1), 
                                             rmap);

                // Column metadata is collected only when the metadata flag is configured. The
                // collector is still attached below, empty when the flag is off.
                if (isGetMetaData) {
                    vomd.addColumn(colNames[k], 
                                   rsmd.getColumnType(k + 1), rsmd.getColumnTypeName(k + 1),
                                   rsmd.getPrecision(k + 1), rsmd.getScale(k + 1), rsmd.isNullable(k + 1));
                }

                if (isSetVOColHeader) {
                    TypeValue type = readers[k].getType();
                   
                	// Resolve SCALAR into a concrete numeric type by precision and scale
                	switch (type) {
                		case SCALAR:
                    		// SCALAR is narrowed by scale and precision. Every whole number of up
                    		// to 18 digits fits in a long, whose maximum has 19 digits, so
                    		// precision 19 and above goes to BIG_DECIMAL. Precision 10 with scale
                    		// 0 gives LONG, precision 20 with scale 0 gives BIG_DECIMAL, and
                    		// precision 10 with scale 2 gives DOUBLE.
                    		if (rsmd.getScale(k + 1) == 0) {
                    			if (rsmd.getPrecision(k + 1) > 18) {
                    				type = TypeValue.BIG_DECIMAL;
                    			}
                    			else {
                    				type = TypeValue.LONG;
                    			}
                    		}
                    		else {
                    			type = TypeValue.DOUBLE;
                    		}
                    		
                    		break;

                		default:
                			break;
                	}

                	intoVO.addColumnHeader(colNames[k], 
                						   type, rsmd.getPrecision(k + 1), 
                						   rsmd.getColumnType(k + 1),
                						   rsmd.getColumnTypeName(k + 1), 
                						   rsmd.getPrecision(k + 1), 
                						   rsmd.getScale(k + 1), 
                						   rsmd.isNullable(k + 1));
                }
            }

            // Set column metadata
            intoVO.setVOMetaData(vomd);

            // Readers were chosen once per column above, so every row is read with the same reader
            // for each column.
            while (rs.next()) {
                for (int j = 0; j < colNames.length; j++) {
                    int columnIndex = (j + 1); // index is 1-based
                    intoVO.set(getCount, colNames[j], readers[j].read(columnIndex, rs));
                }

                // Increments fetch count.
                getCount++;

                // The check runs after the row is stored. A limit of 100 accepts exactly 100 rows
                // and fails while reading the 101st. With the default Integer.MAX_VALUE an int
                // count can never exceed it.
                if (getCount > maxFetchLimit) {
                	throw new LiveException("live.error.02311"); 
                }
            }
        }

        return getCount;
    }



    /**
     * <br>[설 명] 리소스 정보가 담긴 <code>ResultMap</code>으로부터 <code>ColumnReader</code>를 찾아 반환
     * 
     * @param colName 컬럼 이름
     * @param type 결과집합에서 리딩된 컬럼 데이터의 Java java.sql.Types 값
     * @param typeName 데이터 타입의 DBMS-specific native 이름
     * @param rmap ResultMap
     * @return <code>Column Reader</code>
     */
    protected ColumnReader getColumnReader(String colName, int type, String typeName, ResultMap rmap)
    {
        ColumnReader reader = null;
        ResultMapItem result = null;

        if (rmap != null) {
            // Lookup order: first by column name in the ResultMap, then by JDBC type, then the
            // supporter's default for the type. A name entry wins over a type entry.
            result = rmap.getItem(colName);
            if (result == null) {
                result = rmap.getItem(type);
            }
            if (result != null) {
                reader = result.getReader();
            }
        }

        if (reader == null) {
            reader = supporter.getColumnReader(type, typeName);
        }

        return reader;
    }


    
    /**
     * <br>[설 명] 대상 DBMS의 메타 정보를 조회.
     * 
     * @param con JDBC 연결 객체
     * @param metaType 메타 정보 타입
     * @param name 메타 정보 조회 대상 이름
     * @return <code>METATYPE</code>에 따른 메타 정보
     * @throws LiveException 예외 발생 시
     */
    protected ValueObject queryMetaData(Connection con, int metaType, String name)
        throws LiveException
    {
        ValueObject metaVO = new ValueObject();
        ResultSet rs = null;
        long stime = System.currentTimeMillis();
        long etime = 0;

        try {
            DbmsMetaSupporter meta = new DbmsMetaSupporter();

            // An unknown metaType leaves rs null, so an empty VO comes back with no error. name is
            // not used for META_SCHEMA.
            switch (metaType) {
                case META_SCHEMA:
                    rs = meta.getSchemas(con);
                    break;

                case META_TABLE:
                    rs = meta.getTables(con, name);
                    break;

                case META_VIEW:
                    rs = meta.getViews(con, name);
                    break;

                case META_COLUMN:
                    rs = meta.getColumns(con, name);
                    break;
            }

            // The static fetch limit applies to metadata queries too.
            fetchResultSet(rs, metaVO, null);
        }
        catch (SQLException ex) {
            if (sqlLog.isInfoEnabled()) {
                etime = System.currentTimeMillis();
                sqlLog.info("get metadata |{}|{}|{} msec", 
                    ex.getMessage(), metaType, Long.toString(etime - stime));
            }

            // Throw handled error.
            throw supporter.handleSqlException(ex);
        }
        catch (Exception ex) {
            if (sqlLog.isInfoEnabled()) {
                etime = System.currentTimeMillis();
                sqlLog.info("get metadata |{}|{}|{} msec", 
                    ex.getMessage(), metaType, Long.toString(etime - stime));
            }

            throw new LiveException("live.error.02107", ex);
        }
        finally {
            // No statement belongs to this method, so only the result set is closed.
            close(null, rs);
        }

        if (sqlLog.isInfoEnabled()) {
            etime = System.currentTimeMillis();
            sqlLog.info("get metadata |{} records|{}|{} msec", 
                metaVO.size(), metaType, Long.toString(etime - stime));
        }

        return metaVO;
    }


    /**
     * <br>[설 명] SQL 문의 바인드 변수(?)를 파라미터 값으로 치환하여 로깅을 위한 포맷으로 변환한다.
     * 
     * @param sql SQL 문
     * @param params SQL Bind 파라미터 정보
     * @return 로깅을 위한 포맷으로 변환된 SQL 문
     */
    private String makeLogSql(String sql, List<Object> params)
    {
        if (sql == null)  {
            return "";
        }

        if (params == null) {
            return sql;
        }

        StringBuilder sb = new StringBuilder();

        int lastIndex = 0;
        int thisIndex = 0;

        for (int i = 0; i < params.size(); i++) {
            // Each parameter replaces the next '?', wherever it appears, including inside quoted
            // text. "a = ? and b = ?" with [1, "x"] logs as "a = 1 and b = 'x'".
            thisIndex = sql.indexOf('?', lastIndex);
            if (thisIndex >= 0) {
                sb.append(sql.substring(lastIndex, thisIndex));
                sb.append(formatLogParameter(params.get(i)));
                lastIndex = thisIndex+1;
            }
            else  {
                // parameter mismatch
                if (sqlLog.isDebugEnabled()) {
                    sqlLog.debug("Warning.. Parameter mismatch at {}[{}]", i, params.get(i));
                }

                // Parameters beyond the last '?' are dropped from the text. If there are fewer
                // parameters than marks, the remaining '?' stay as written.
                break;
            }
        }

        // The rest of the SQL after the last substituted mark is appended unchanged.
        sb.append(sql.substring(lastIndex));

        return sb.toString();
    }


    /**
     * Character, String values are quoted with single quotes.
     */
    private String formatLogParameter(Object o)
    {
        if (o == null) {
            // Returns null, which StringBuilder.append writes as the text "null".
            return null;
        }
        else if (o instanceof String) {
            return new StringBuilder("'").append(o).append("'").toString();
        }
        else if (o instanceof Character) {
            return new StringBuilder("'").append(o).append("'").toString();
        }
        else {
            return o.toString();
        }
    }


    /**
     * No initializer here on purpose. The static block above assigns rand, and static initializers
     * run top to bottom, so an initializer on this line would run later and overwrite that
     * assignment.
     */
    static Random rand;


    /**
     * <br>[설 명] 로깅을 위한 SQL ID(고유번호) 생성
     * 
     * @return SQL ID(고유번호)
     */
    private String makeSqlId()
    {
        // Current millis followed by the low 16 bits of a random long, in decimal (0 to 65535),
        // with no separator and no fixed width. Millis 1234567890123 and random bits 255 give
        // "1234567890123255". Two ids in the same millisecond differ only if their random parts
        // differ.
        String sqlId = 
            new StringBuilder(String.valueOf(Long.toString(System.currentTimeMillis())))
                .append(Long.toString(rand.nextLong() & 0xffffL))
                .toString();

        return sqlId;
    }
}
