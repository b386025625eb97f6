package kr.co.lansano.live.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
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
import kr.co.lansano.live.vo.ValueRow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DBMS 연동업무를 제공하는 객체.<p>
 *
 * <b>사용 예제</b>
 * <pre>
 * public ValueObject select() throws LiveException{
 *     JdbcDAO dba = new JdbcDAO("live");
 *     ValueObject vo = new ValueObject();
 *
 *     Connection con = dba.getConnection();
 *     vo = dba.executeQuery(con,"SELECT * FROM tb_user",null);
 *     dba.close(con);
 *     return vo;
 * }
 * </pre>
 * 
 */
public class JdbcDAO {

    
    /** 스키마 메타정보의 유형코드 */
    public static final int META_SCHEMA=0;
    /** 테이블 메타정보의 유형코드 */
    public static final int META_TABLE=1;
    /** 뷰 메타정보의 유형코드 */
    public static final int META_VIEW=2;
    /** 컬럼 메타정보의 유형코드 */
    public static final int META_COLUMN=3;

    /** fetch 최대 제한 속성 지정을 위한 키 값 */
    public static final String MAX_FETCH_LIMIT_KEY = "live.dao.fetch.limit";

    /** ValueObject에 대해 메타정보를 가져올 것인지 지정하기 위한 키 값 */
    public static final String IS_GET_DB_METADATA_KEY = "live.dao.vo.metadata";
    
    /** ValueObject에 대해 컬럼헤더를 설정할 것인지 지정하기 위한 키 값 */
    public static final String IS_SET_VO_COLUMN_HEADER_KEY = "live.dao.vo.columnheader";
     
    /** 데이터베이스 연결에 관한 로그 */
    protected Logger sqlLog = null;

    /** 데이터소스명 */
    private String datasourceName=null;

    /** 데이터소스 객체 */
    private DataSource datasource=null;

    /** DBMS별 고유 작업을 수행하는 객체 */
    private DbmsSupporter supporter = null;

    /**  한 번에 가져올 수 있는 최대 레코드 수 */
    protected static int maxFetchLimit = Integer.MAX_VALUE;
    
    /**  ValueObject에서 메타정보를 포함하고 있는지 여부 */
    protected static boolean isGetMetaData = false;
    
    /**  ValueObject에 컬럼 헤더를 설정하기 여부 */
    protected static boolean isSetVOColHeader = false;

    /* 설정 정보에서 조회 관련 옵션(최대 fetch 제한, 메타정보, 컬럼헤더 여부)을 읽어온다 */
    static {
        try {
            // These options are read once, when the class loads, and are shared by every instance.
            // If the configurator throws, the fields keep their initial values: no fetch cap, no
            // metadata, no column header.
            maxFetchLimit = ConfiguratorFactory.getInstance().getConfigurator().getInt(MAX_FETCH_LIMIT_KEY,
                    Integer.MAX_VALUE);
            isGetMetaData = ConfiguratorFactory.getInstance().getConfigurator().getBoolean(IS_GET_DB_METADATA_KEY,
                    false);
            isSetVOColHeader = ConfiguratorFactory.getInstance().getConfigurator().getBoolean(IS_SET_VO_COLUMN_HEADER_KEY,
                    false);
        } catch (ConfiguratorException e) {
        }

    }

    /**
     * DataSource명을 지정하는 JdbcDAO 컴포넌트를 생성한다.
     * 
     * @param datasourceName DataSource 명
     */
    public JdbcDAO(String datasourceName) {
        this(datasourceName, null);
    }

    /**
     * 기본 DataSource명을 사용하는 JdbcDAO 컴포넌트를 생성한다.<br>
     *
     * <pre>
     * JdbcDAO dao = new JdbcDAO();
     * Connection con = dao.getConnection();
     * </pre>
     */
    public JdbcDAO() {
        this(null, null);
    }

    /**
     * 생성자. 데이터소스 객체로부터 인스턴스를 생성한다. <br>
     * 데이터소스 객체의 문자열 표현을 데이터소스명으로 사용한다.
     * 
     * <pre>
     * DataSource ds = new DataSource(){....}
     * JdbcDAO dao = new JdbcDAO(ds);
     * </pre>
     * 
     * @param ds DataSource 객체
     */
    public JdbcDAO(DataSource ds) {
        // The DataSource's toString() becomes its name, so log messages show that text as the data
        // source.
        this(ds.toString(), ds);
    }


    /**
     * Configuration 또는 Context 에 바인딩된 DataSource를 찾을 때, 지정받은 DataSource 명을 사용하는 JdbcDAO 컴포넌트를 생성한다.
     * 
     * @param dsn 설정된 DataSource 명
     * @param ds DataSource 객체
     * 
     */
    public JdbcDAO(String dsn, DataSource ds) {
        this.sqlLog = LoggerFactory.getLogger(this.getClass());

        //dsn이 null일경우
        if (dsn == null) {
            dsn = DataSourceFactory.getDefaultDataSourceName();
        }
        this.datasourceName = dsn;
        this.datasource = ds;
    }

    /**
     * JdbcDAO 컴포넌트의 카피 컴포넌트를 생성한다.<br>
     * 
     * @param dao
     */
    public JdbcDAO(JdbcDAO dao) {
        // The copy shares the name and the DataSource object, but not the supporter. The copy
        // picks its own supporter on its first getConnection.
        this(dao.datasourceName, dao.datasource);
    }

    /**
     * DataSource명를 반환한다.
     * 
     * @return 데이터소스명
     */
    public String getDataSourceName() {
        return this.datasourceName;
    }

    public void setDatasource(DataSource ds) {
        // An existing DataSource is never replaced. This call takes effect only when none was
        // given, and it then also replaces the name with ds.toString().
        if (this.datasource == null) {
            this.datasource = ds;
            this.datasourceName = ds.toString();
        }
    }

    /**
     * DBMS 로부터 접속 정보를 가져옵니다.<br>
     * 
     * @return java.sql.Connection 데이터베이스 커넥션에 관한 정보
     * 
     * <pre>
     * Connection con=dba.getConnection();
     * 
     * </pre>
     * 
     * @exception LiveException
     */
    protected Connection getConnection() throws LiveException {
        Connection con = null;
        try {
            con = (datasource == null) ? DataSourceFactory.getDataSource(datasourceName).getConnection() : datasource
                    .getConnection();

            // The supporter is chosen once per DAO instance, from the first connection obtained,
            // and is reused for later connections. supporter is set only here, so the execute and
            // query methods expect getConnection to have run on this instance before they are
            // called.
            if (supporter == null) { // 적합한 DbmsSupporter만 설정
                sqlLog.debug("Transaction Isolation={}", con.getTransactionIsolation());
                supporter = DbmsSupporter.getInstance(con);
                // DbmsSupporter gave no match for this connection. The connection just opened is
                // not closed before live.error.02310 is thrown.
                if (supporter == null) {
                    throw new LiveException("live.error.02310");
                }
            }
        } catch (ServiceLocatorException ex) {
            if (sqlLog.isErrorEnabled()) {
                sqlLog.error("Name not found for Datasource [" + datasourceName + "].", ex);
            }
            throw new LiveException("live.error.02307", datasourceName, ex);
        } catch (ClassNotFoundException ex) {
            if (sqlLog.isErrorEnabled()) {
                sqlLog.error("Class not found for Datasource [" + datasourceName + "].", ex);
            }
            throw new LiveException("live.error.02305", ex);
        } catch (SQLException ex) {
            if (sqlLog.isErrorEnabled()) {
                sqlLog.error("There was an error while getting a connection [" + datasourceName + "].", ex);
            }
            throw new LiveException("live.error.02305", ex);
        }
        return con;
    }

    /**
     * 현재 DataSource에 대해 적합한 DbmsSupporter를 반환한다.<br>
     * 
     * @return DbmsSupporter DBMS 고유업무를 지원하는 컴포넌트
     */
    protected DbmsSupporter getSupporter() {
        return supporter;
    }

    /**
     * DBMS 로부터 얻어진 접속정보를 해제합니다.<br>
     * 
     * @param con java.sql.Connection 접속정보 <br>
     * 
     * <pre>
     * 
     * dba.close(con);
     * </pre>
     * 
     * @exception LiveException
     */
    protected void close(Connection con) throws LiveException {
        try {
            // A null or already closed connection is skipped, so calling this twice is harmless.
            if (con != null && !con.isClosed()) {
                con.close();
            }
        } catch (SQLException ex) {
            if (sqlLog.isErrorEnabled()) {
                sqlLog.error("There was an error while closing the connection : ", ex);
            }
            throw new LiveException("live.error.02306", ex);
        }
    }

    /**
     * DBMS 로부터 얻어진 접속정보, SQL문 객체, 결과셋을 해제합니다.<br>
     * 
     * @param con java.sql.Connection 접속정보
     * @param ps PreparedStatement 쿼리문 객체
     * @param rs ResultSet 결과셋
     * @exception LiveException
     */
    protected void close(Connection con, PreparedStatement ps, ResultSet rs) throws LiveException {
        LiveException liveException = null;

        // The statement and result set are always closed before the connection, and the connection
        // close is attempted even if the first close failed. When both fail, the connection's
        // exception is the one thrown.
        try {
            close(ps, rs);
        } catch (LiveException ex) {
            liveException = ex;
        }
        try {
            close(con);
        } catch (LiveException ex) {
            liveException = ex;
        }
        if (liveException != null) {
            throw liveException;
        }
    }

    /**
     * DBMS 로부터 얻어진 SQL문 객체, 결과셋을 해제합니다.<br>
     * 
     * @param ps PreparedStatement 쿼리문 객체
     * @param rs ResultSet 결과셋
     * @exception LiveException
     */
    protected void close(PreparedStatement ps, ResultSet rs) throws LiveException {
        SQLException sqlException = null;

        // The result set is closed before its statement, and the statement is still closed if that
        // fails. When both fail, the result set's exception is reported.
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException ex) {
            if (sqlLog.isErrorEnabled()) {
                sqlLog.error("There was an error while closing the result set : ", ex);
            }
            sqlException = ex;
        }
        try {
            if (ps != null) {
                ps.close();
            }
        } catch (SQLException ex) {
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
     * SQL문장을 배치모드로 수행하기 위하여 사용한다.<br>
     * 
     * <b>사용 예제</b>
     * 
     * <pre>
     * int[] updCnt;
     * String sql = &quot;UPDATE tb_user SET balance = balance-10000 WHERE name = ?&quot;;
     * 
     * List&lt;String&gt;[] paramList = new List[5];
     * paramList[0] = new ArrayList&lt;String&gt;();
     * paramList[0].add(&quot;user1&quot;);
     * paramList[1] = new ArrayList&lt;String&gt;();
     * paramList[1].add(&quot;user2&quot;);
     * paramList[2] = new ArrayList&lt;String&gt;();
     * paramList[2].add(&quot;user3&quot;);
     * paramList[3] = new ArrayList&lt;String&gt;();
     * paramList[3].add(&quot;user4&quot;);
     * paramList[4] = new ArrayList&lt;String&gt;();
     * paramList[4].add(&quot;user5&quot;);
     * 
     * updCnt = dba.executeBatch(con, sql, paramList, null);
     * </pre>
     * 
     * @param con java.sql.Connection 접속정보
     * @param sql String 수행되어질 배치 SQL 문장
     * @param params List[] 배치 SQL 문장에 매칭되는 매개변수 목록
     * @exception LiveException
     */
    protected int[] executeBatch(Connection con, String sql, List<?>[] params) throws LiveException {
        return executeBatch(con, sql, params, null);
    }

    /**
     * SQL문장을 배치모드로 수행하기 위하여 사용한다.<br>
     * 
     * <b>사용 예제</b>
     * 
     * <pre>
     * int[] updCnt;
     * String sql = &quot;UPDATE tb_user SET balance = balance-10000 WHERE name = ?&quot;;
     * 
     * List&lt;String&gt;[] paramList = new List[5];
     * paramList[0] = new ArrayList&lt;String&gt;();
     * paramList[0].add(&quot;user1&quot;);
     * paramList[1] = new ArrayList&lt;String&gt;();
     * paramList[1].add(&quot;user2&quot;);
     * paramList[2] = new ArrayList&lt;String&gt;();
     * paramList[2].add(&quot;user3&quot;);
     * paramList[3] = new ArrayList&lt;String&gt;();
     * paramList[3].add(&quot;user4&quot;);
     * paramList[4] = new ArrayList&lt;String&gt;();
     * paramList[4].add(&quot;user5&quot;);
     * 
     * updCnt = dba.executeBatch(con, sql, paramList, null);
     * </pre>
     * 
     * @param con java.sql.Connection 접속정보
     * @param sql String 수행되어질 배치 SQL 문장
     * @param params List[] 배치 SQL 문장에 매칭되는 매개변수 목록
     * @param sqlKey 수행되는 sql key
     * @exception LiveException
     */
    protected int[] executeBatch(Connection con, String sql, List<?>[] params, String sqlKey) throws LiveException {
        long stime = System.currentTimeMillis();
        long etime = 0;
        int[] rowCounts;
        PreparedStatement ps = null;

        // A null parameter array yields zero batch entries, and executeBatch still runs once on
        // the empty batch.
        int paramCount = (params == null) ? 0 : params.length;
        int i = 0;
        try {
            //pre-advice sql
            supporter.executePreAdviceSql(con, sqlKey);
            
            ps = con.prepareStatement(sql);
            for (i = 0; i < paramCount; i++) { // execute each of the given parameter values
                supporter.setPreparedStatementParam(ps, params[i]);
                ps.addBatch();
                if (sqlLog.isInfoEnabled()) {
                    sqlLog.info("execute batch param[{}]={}", i, params[i]);
                }
            }
            rowCounts = ps.executeBatch();
        } catch (SQLException ex) {
            if (sqlLog.isInfoEnabled()) {
                etime = System.currentTimeMillis();
                sqlLog.info("execute batch |{} msec|{}| {} |{} msec", Long.toString(etime - stime), ex.getMessage(),
                        sql, Long.toString(etime - stime));
            }
            throw supporter.handleSqlException(ex);
        } catch (Exception ex) {
            if (sqlLog.isInfoEnabled()) {
                etime = System.currentTimeMillis();
                sqlLog.info("execute batch |{} msec|{}| {} |{} msec", Long.toString(etime - stime), ex.getMessage(),
                        sql, Long.toString(etime - stime));
            }
            throw new LiveException("live.error.02108", ex);
        } finally {
            // The statement is closed before post-advice runs, and post-advice still runs if close
            // throws.
            try {
                close(ps, null);
            } finally {
                //post-advice sql
                supporter.executePostAdviceSql(con, sqlKey);
            }
        }
        if (sqlLog.isInfoEnabled()) {
            etime = System.currentTimeMillis();
            sqlLog.info("execute batch |{} msec|{} sqls| {} |{} msec", Long.toString(etime - stime), rowCounts.length,
                    sql, Long.toString(etime - stime));
        }
        return rowCounts;
    }

    /**
     * SQL문장을 수행합니다.<br>
     * Insert, Delete, Update, DDL(Data Definition Language) 구문을 수행합니다.<br>
     * 
     * <b>사용 예제</b>
     * 
     * <pre>
     *  String sql = &quot;DELETE FROM tb_user WHERE name = ?&quot;;
     *  ArrayList&lt;String&gt; param = new ArrayList&lt;String&gt;();
     *  param.add(&quot;user1&quot;);
     *  int cnt = dba.executeUpdate(con, sql, param);
     * </pre>
     * 
     * @param con java.sql.Connection 접속정보
     * @param sql String 수행할 SQL 문장
     * @param param List SQL 문장에 매칭되는 매개변수 목록
     * @return int SQL 문장의 수행 결과 레코드 수
     * @exception LiveException
     */
    protected int executeUpdate(Connection con, String sql, List<Object> param) throws LiveException {
        return executeUpdate(con, sql, param, null);
    }

    /**
     * SQL문장을 수행합니다.<br>
     * Insert, Delete, Update, DDL(Data Definition Language) 구문을 수행합니다.<br>
     * 
     * <b>사용 예제</b>
     * 
     * <pre>
     *  String sql = &quot;DELETE FROM tb_user WHERE name = ?&quot;;
     *  ArrayList&lt;String&gt; param = new ArrayList&lt;String&gt;();
     *  param.add(&quot;user1&quot;);
     *  int cnt = dba.executeUpdate(con, sql, param);
     * </pre>
     * 
     * @param con java.sql.Connection 접속정보
     * @param sql String 수행할 SQL 문장
     * @param param List SQL 문장에 매칭되는 매개변수 목록
     * @param sqlKey 수행되는 sql key
     * @return int SQL 문장의 수행 결과 레코드 수
     * @exception LiveException
     */
    protected int executeUpdate(Connection con, String sql, List<Object> param, String sqlKey) throws LiveException {
        PreparedStatement ps = null;
        int rowCount;

        long stime = System.currentTimeMillis();
        long etime = 0;

        if (sqlLog.isDebugEnabled()) {
            sqlLog.debug(makeLogSql(sql, param));
        }

        try {
            //pre-advice sql
            supporter.executePreAdviceSql(con, sqlKey);
            
            ps = supporter.prepareStatement(con, sql, param);
            rowCount = ps.executeUpdate();
        } catch (SQLException ex) {
            if (sqlLog.isInfoEnabled()) {
                etime = System.currentTimeMillis();
                sqlLog.info("execute update |{} msec|param={}|{}| {} |{} msec", Long.toString(etime - stime), param,
                        ex.getMessage(), sql, Long.toString(etime - stime));
            }
            throw supporter.handleSqlException(ex);
        } catch (Exception ex) {
            if (sqlLog.isInfoEnabled()) {
                etime = System.currentTimeMillis();
                sqlLog.info("execute update |{} msec|param={}|{}| {} |{} msec", Long.toString(etime - stime), param,
                        ex.getMessage(), sql, Long.toString(etime - stime));
            }
            throw new LiveException("live.error.02108", ex);
        } finally {
            try {
                close(ps, null);
            } finally {
                //post-advice sql
                supporter.executePostAdviceSql(con, sqlKey);
            }
        }
        if (sqlLog.isInfoEnabled()) {
            etime = System.currentTimeMillis();
            sqlLog.info("execute update |{} msec|param={}|{} records| {} |{} msec", Long.toString(etime - stime), param,
                    rowCount, sql, Long.toString(etime - stime));
        }
        return rowCount;
    }

    /**
     * insert문 수행 이후에, insert문에 의해 선할당된 키 값을 가져옵니다.
     * 
     * @param con Connection 접속정보
     * @param sql String insert 문 문장
     * @param param List insert 문에 매칭되는 매개변수 목록
     * @param numKeyCols int 키컬럼 갯수
     * @return ValueObject 키 값이 저장된 ValueObject 객체
     * @throws LiveException
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, int numKeyCols)
            throws LiveException {
        return executeUpdateReturnKeys(con, sql, param, numKeyCols, null, null);
    }

    /**
     * insert문 수행 이후에, insert문에 의해 선할당된 키 값을 가져옵니다.
     * 
     * @param con Connection 접속정보
     * @param sql String insert 문 문장
     * @param param List insert 문에 매칭되는 매개변수 목록
     * @param numKeyCols int 키컬럼 갯수
     * @param rmap ResultMap 키를 가져오기 위한 resultMap 정보
     * @return ValueObject 키 값이 저장된 ValueObject 객체
     * @throws LiveException
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, int numKeyCols,
            ResultMap rmap) throws LiveException {
        return executeUpdateReturnKeys(con, sql, param, numKeyCols, rmap, null);
    }

    /**
     * insert문 수행 이후에, insert문에 의해 선할당된 키 값을 가져옵니다.
     * 
     * @param con Connection 접속정보
     * @param sql String insert 문 문장
     * @param param List insert 문에 매칭되는 매개변수 목록
     * @param numKeyCols int 키컬럼 갯수
     * @param sqlKey 수행되는 sql Key
     * @return ValueObject 키 값이 저장된 ValueObject 객체
     * @throws LiveException
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, int numKeyCols,
            String sqlKey) throws LiveException {
        return executeUpdateReturnKeys(con, sql, param, numKeyCols, null, sqlKey);
    }

    /**
     * insert문 수행 이후에, insert문에 의해 선할당된 키 값을 가져옵니다.
     * 
     * @param con Connection 접속정보
     * @param sql String insert 문 문장
     * @param param List insert 문에 매칭되는 매개변수 목록
     * @param numKeyCols int 키컬럼 갯수
     * @param rmap ResultMap 키를 가져오기 위한 resultMap 정보
     * @param sqlKey 수행되는 sql Key
     * @return ValueObject 키 값이 저장된 ValueObject 객체
     * @throws LiveException
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, int numKeyCols,
            ResultMap rmap, String sqlKey) throws LiveException {
        // The first numKeyCols generated columns are requested by position, so 3 gives {1, 2, 3}.
        // numKeyCols must not be negative, and 0 passes an empty index array to the driver.
        int[] columnIndexes = new int[numKeyCols];
        for (int i = 0; i < numKeyCols; i++)
            columnIndexes[i] = i + 1;
        return executeUpdateReturnKeys(con, sql, param, columnIndexes, rmap, sqlKey);
    }

    /**
     * insert문 수행 이후에, insert문에 의해 선할당된 키 값을 가져옵니다.
     * 
     * @param con Connection 접속정보
     * @param sql String insert 문 문장
     * @param param List insert 문에 매칭되는 매개변수 목록
     * @param columnIndexes int[] 키컬럼 인덱스
     * @return ValueObject 키 값이 저장된 ValueObject 객체
     * @throws LiveException
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, int[] columnIndexes)
            throws LiveException {
        return executeUpdateReturnKeys(con, sql, param, columnIndexes, null, null);
    }

    /**
     * insert문 수행 이후에, insert문에 의해 선할당된 키 값을 가져옵니다.
     * 
     * @param con Connection 접속정보
     * @param sql String insert 문 문장
     * @param param List insert 문에 매칭되는 매개변수 목록
     * @param columnIndexes int[] 키컬럼의 인덱스
     * @param sqlKey 수행되는 sql Key
     * @return ValueObject 키 값이 저장된 ValueObject 객체
     * @throws LiveException
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, int[] columnIndexes,
            String sqlKey) throws LiveException {
        return executeUpdateReturnKeys(con, sql, param, columnIndexes, null, sqlKey);
    }

    /**
     * insert문 수행 이후에, insert문에 의해 선할당된 키 값을 가져옵니다.
     * 
     * @param con Connection 접속정보
     * @param sql String insert 문 문장
     * @param param List insert 문에 매칭되는 매개변수 목록
     * @param columnIndexes int[] 키컬럼의 인덱스
     * @param rmap ResultMap 키를 가져오기 위한 resultMap 정보
     * @return ValueObject 키 값이 저장된 ValueObject 객체
     * @throws LiveException
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, int[] columnIndexes,
            ResultMap rmap) throws LiveException {
        return executeUpdateReturnKeys(con, sql, param, columnIndexes, rmap, null);
    }

    /**
     * insert문 수행 이후에, insert문에 의해 선할당된 키 값을 가져옵니다.
     * 
     * @param con Connection 접속정보
     * @param sql String insert 문 문장
     * @param param List insert 문에 매칭되는 매개변수 목록
     * @param columnIndexes int[] 키컬럼의 인덱스
     * @param rmap ResultMap 키를 가져오기 위한 resultMap 정보
     * @param sqlKey 수행되는 sql Key
     * @return ValueObject 키 값이 저장된 ValueObject 객체
     * @throws LiveException
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, int[] columnIndexes,
            ResultMap rmap, String sqlKey) throws LiveException {
        PreparedStatement ps = null;
        ValueObject rsVO = null;
        try {
            //pre-advice sql
            supporter.executePreAdviceSql(con, sqlKey);
            
            ps = con.prepareStatement(sql, columnIndexes);
            // executeUpdateReturnKeysInternal closes ps itself, so this method only guarantees
            // post-advice. A LiveException from the internal call passes through unchanged. Only
            // SQLException is mapped by the supporter.
            rsVO = executeUpdateReturnKeysInternal(ps, sql, param, rmap);
        } catch (SQLException ex) {
            throw supporter.handleSqlException(ex);
        } finally {
            //post-advice sql
            supporter.executePostAdviceSql(con, sqlKey);
        }
        return rsVO;
    }

    /**
     * insert문 수행 이후에, insert문에 의해 선할당된 키 값을 가져옵니다.
     * 
     * @param con Connection 접속정보
     * @param sql String insert 문 문장
     * @param param List insert 문에 매칭되는 매개변수 목록
     * @param columnNames String[] 키컬럼의 키
     * @return ValueObject 키 값이 저장된 ValueObject 객체
     * @throws LiveException
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, String[] columnNames)
            throws LiveException {
        return executeUpdateReturnKeys(con, sql, param, columnNames, null, null);
    }

    /**
     * insert문 수행 이후에, insert문에 의해 선할당된 키 값을 가져옵니다.
     * 
     * @param con Connection 접속정보
     * @param sql String insert 문 문장
     * @param param List insert 문에 매칭되는 매개변수 목록
     * @param columnNames String[] 키컬럼의 키
     * @param sqlKey 수행되는 sql Key
     * @return ValueObject 키 값이 저장된 ValueObject 객체
     * @throws LiveException
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, String[] columnNames,
            String sqlKey) throws LiveException {
        return executeUpdateReturnKeys(con, sql, param, columnNames, null, sqlKey);
    }

    /**
     * insert문 수행 이후에, insert문에 의해 선할당된 키 값을 가져옵니다.
     * 
     * @param con Connection 접속정보
     * @param sql String insert 문 문장
     * @param param List insert 문에 매칭되는 매개변수 목록
     * @param columnNames String[] 키컬럼의 키
     * @param rmap ResultMap 키를 가져오기 위한 resultMap 정보
     * @return ValueObject 키 값이 저장된 ValueObject 객체
     * @throws LiveException
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, String[] columnNames,
            ResultMap rmap) throws LiveException {
        return executeUpdateReturnKeys(con, sql, param, columnNames, rmap, null);
    }

    /**
     * insert문 수행 이후에, insert문에 의해 선할당된 키 값을 가져옵니다.
     * 
     * @param con Connection 접속정보
     * @param sql String insert 문 문장
     * @param param List insert 문에 매칭되는 매개변수 목록
     * @param columnNames String[] 키컬럼의 키
     * @param rmap ResultMap 키를 가져오기 위한 resultMap 정보
     * @param sqlKey 수행되는 sql Key
     * @return ValueObject 키 값이 저장된 ValueObject 객체
     * @throws LiveException
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, String[] columnNames,
            ResultMap rmap, String sqlKey) throws LiveException {
        PreparedStatement ps = null;
        ValueObject rsVO = null;
        try {
            //pre-advice sql
            supporter.executePreAdviceSql(con, sqlKey);
            
            ps = con.prepareStatement(sql, columnNames);
            rsVO = executeUpdateReturnKeysInternal(ps, sql, param, rmap);
        } catch (SQLException ex) {
            throw supporter.handleSqlException(ex);
        } finally {
            //post-advice sql
            supporter.executePostAdviceSql(con, sqlKey);
        }
        return rsVO;
    }

    /**
     * insert문 수행 이후에, insert문에 의해 선할당된 키 값을 가져옵니다.
     * 
     * @param con Connection 접속정보
     * @param sql String insert 문 문장
     * @param param List insert 문에 매칭되는 매개변수 목록
     * @return ValueObject 키 값이 저장된 ValueObject 객체
     * @throws LiveException
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param) throws LiveException {
        // The casts are needed because a bare null pair would match several five-argument
        // overloads (int[], String[], ResultMap, String). They select the ResultMap and String
        // version.
        return executeUpdateReturnKeys(con, sql, param, (ResultMap) null, (String) null);
    }

    /**
     * insert문 수행 이후에, insert문에 의해 선할당된 키 값을 가져옵니다.
     * 
     * @param con Connection 접속정보
     * @param sql String insert 문 문장
     * @param param List insert 문에 매칭되는 매개변수 목록
     * @param rmap ResultMap 키를 가져오기 위한 resultMap 정보
     * @return ValueObject 키 값이 저장된 ValueObject 객체
     * @throws LiveException
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, ResultMap rmap)
            throws LiveException {
        return executeUpdateReturnKeys(con, sql, param, rmap, null);
    }

    /**
     * insert문 수행 이후에, insert문에 의해 선할당된 키 값을 가져옵니다.
     * 
     * @param con Connection 접속정보
     * @param sql String insert 문 문장
     * @param param List insert 문에 매칭되는 매개변수 목록
     * @param sqlKey 수행되는 sql Key
     * @return ValueObject 키 값이 저장된 ValueObject 객체
     * @throws LiveException
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, String sqlKey)
            throws LiveException {
        // The cast selects the ResultMap and String overload over the int[] and String[] ones.
        return executeUpdateReturnKeys(con, sql, param, (ResultMap) null, sqlKey);
    }

    /**
     * insert문 수행 이후에, insert문에 의해 선할당된 키 값을 가져옵니다.
     * 
     * @param con Connection 접속정보
     * @param sql String insert 문 문장
     * @param param List insert 문에 매칭되는 매개변수 목록
     * @param rmap ResultMap 키를 가져오기 위한 resultMap 정보
     * @param sqlKey 수행되는 sql Key
     * @return ValueObject 키 값이 저장된 ValueObject 객체
     * @throws LiveException
     */
    protected ValueObject executeUpdateReturnKeys(Connection con, String sql, List<Object> param, ResultMap rmap,
            String sqlKey) throws LiveException {
        PreparedStatement ps = null;
        ValueObject rsVO = null;
        try {
            //pre-advice sql
            supporter.executePreAdviceSql(con, sqlKey);
            
            // Without explicit key columns, the driver decides which generated keys
            // getGeneratedKeys returns.
            ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            rsVO = executeUpdateReturnKeysInternal(ps, sql, param, rmap);
        } catch (SQLException ex) {
            throw supporter.handleSqlException(ex);
        } finally {
            //post-advice sql
            supporter.executePostAdviceSql(con, sqlKey);
        }
        return rsVO;
    }

    /* insert문 수행 이후에, insert문에 의해 선할당된 키 값을 가져옵니다.
     * @param ps PreparedStatement Statement 객체
     * @param sql insert 문 문장
     * @param param insert 문에 매칭되는 매개변수 목록
     * @param rmap ResultMap 키를 가져오기 위한 resultMap 정보
     * @return ValueObject 키 값이 저장된 ValueObject 객체
     * @throws LiveException
     */
    private ValueObject executeUpdateReturnKeysInternal(PreparedStatement ps, String sql, List<Object> param, ResultMap rmap)
            throws LiveException {
        ResultSet rs = null;
        int rowCount = 0;
        int getCount = 0;
        ValueObject rsVO = null;

        long stime = System.currentTimeMillis();
        long etime = 0;
        if (sqlLog.isDebugEnabled()) {
            sqlLog.debug(makeLogSql(sql, param));
        }

        try {
            supporter.setPreparedStatementParam(ps, param);
            rowCount = ps.executeUpdate();
            // rowCount is the number of rows inserted and getCount below is the number of key rows
            // returned. The two can differ, and both are logged.
            rs = ps.getGeneratedKeys();

            // The key result is built with the same fetch limit as ordinary queries.
            rsVO = new ValueObject(maxFetchLimit);
            getCount = fetchResultSet(rs, rsVO, rmap);
        } catch (SQLException ex) {
            if (sqlLog.isInfoEnabled()) {
                etime = System.currentTimeMillis();
                sqlLog.info("execute update and return keys |{} msec|param={}|{}| {} |{} msec",
                        Long.toString(etime - stime), param, ex.getMessage(), sql, Long.toString(etime - stime));
            }
            throw supporter.handleSqlException(ex);
        } catch (Exception ex) {
            if (sqlLog.isInfoEnabled()) {
                etime = System.currentTimeMillis();
                sqlLog.info("execute update and return keys |{} msec|param={}|{}| {} |{} msec",
                        Long.toString(etime - stime), param, ex.getMessage(), sql, Long.toString(etime - stime));
            }
            throw new LiveException("live.error.02108", ex);
        } finally {
            // Both the statement and the generated-keys result set are closed here, including on
            // failure.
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
     * SQL문장을 수행합니다.<br>
     * Select 구문을 수행합니다.<br>
     * 
     * <b>사용예제</b>
     * 
     * <pre>
     * 
     * String sql = &quot;SELECT * FROM tb_user WHERE name = ?&quot;;
     * ArrayList&lt;String&gt; param = new ArrayList&lt;String&gt;();
     * param.add(&quot;user1&quot;);
     * ValueObject vo = dba.executeQuery(con, sql, param);
     * 
     * </pre>
     * 
     * @param con java.sql.Connection 접속정보
     * @param sql java.lang.String 수행할 SQL 문장
     * @param param java.util.ArrayList SQL 문장에 매칭되는 매개변수 목록
     * @return ValueObject 쿼리 수행 결과를 포함하고 있는 객체
     * @exception LiveException
     */
    protected ValueObject executeQuery(Connection con, String sql, List<Object> param) throws LiveException {
        return executeQuery(con, sql, param, null, null, null);
    }

    /**
     * SQL문장을 수행합니다.<br>
     * Select 구문을 수행합니다.<br>
     * 
     * <b>사용예제</b>
     * 
     * <pre>
     * 
     * String sql = &quot;SELECT * FROM tb_user WHERE name = ?&quot;;
     * ArrayList&lt;String&gt; param = new ArrayList&lt;String&gt;();
     * param.add(&quot;user1&quot;);
     * ValueObject vo = dba.executeQuery(con, sql, param);
     * 
     * </pre>
     * 
     * @param con java.sql.Connection 접속정보
     * @param sql java.lang.String 수행할 SQL 문장
     * @param param java.util.ArrayList SQL 문장에 매칭되는 매개변수 목록
     * @param pageVO ValueObject 페이지 매직 정보를 포함하고 있는 객체 <br>
     * 
     * <pre>
     * max_cnt : 페이지에 출력하고자 하는 최대 레코드 갯수(없는경우는 전체 데이터를 가져옴)
     * offset : 다음페이지를 가져오기 위한 시작 레코드 위치(없는경우 0부터 시작)
     * rmn_cnt(output) : 다음페이지를 가져오기 위해 남아있는 레코드의 갯수(첫번째 요청에만 해당, offset제외)
     * tot_cnt : 전체페이지에 대한 레코드 전체 건수를 출력하기 유무
     * </pre>
     * 
     * @return ValueObject 쿼리 수행 결과를 포함하고 있는 객체
     * @exception LiveException
     */
    protected ValueObject executeQuery(Connection con, String sql, List<Object> param, ValueObject pageVO)
            throws LiveException {
        return executeQuery(con, sql, param, pageVO, null, null);
    }

    /**
     * SQL문장을 수행합니다.<br>
     * Select 구문을 수행합니다.<br>
     * 
     * <b>사용예제</b>
     * 
     * <pre>
     * 
     * String sql = &quot;SELECT * FROM tb_user WHERE name = ?&quot;;
     * ArrayList&lt;String&gt; param = new ArrayList&lt;String&gt;();
     * param.add(&quot;user1&quot;);
     * ValueObject vo = dba.executeQuery(con, sql, param, &quot;test.select&quot;);
     * 
     * </pre>
     * 
     * @param con java.sql.Connection 접속정보
     * @param sql java.lang.String 수행할 SQL 문장
     * @param param java.util.ArrayList SQL 문장에 매칭되는 매개변수 목록
     * @param sqlKey java.lang.String 수행할 SQL 문장을 가진 key
     * @return ValueObject 쿼리 수행 결과를 포함하고 있는 객체
     * @exception LiveException
     */
    protected ValueObject executeQuery(Connection con, String sql, List<Object> param, String sqlKey) throws LiveException {
        return executeQuery(con, sql, param, null, null, sqlKey);
    }

    /**
     * SQL문장을 수행합니다.<br>
     * Select 구문을 수행합니다.<br>
     * 
     * <b>사용예제</b>
     * 
     * <pre>
     * 
     * String sql = &quot;SELECT * FROM tb_user WHERE name = ?&quot;;
     * ArrayList&lt;String&gt; param = new ArrayList&lt;String&gt;();
     * param.add(&quot;user1&quot;);
     * ValueObject vo = dba.executeQuery(con, sql, param);
     * 
     * </pre>
     * 
     * @param con java.sql.Connection 접속정보
     * @param sql java.lang.String 수행할 SQL 문장
     * @param param java.util.ArrayList SQL 문장에 매칭되는 매개변수 목록
     * @param rmap rmap 조회되는 RESULT의 형식을 정의한 Map
     * @return ValueObject 쿼리 수행 결과를 포함하고 있는 객체
     * @exception LiveException
     */
    protected ValueObject executeQuery(Connection con, String sql, List<Object> param, ResultMap rmap) throws LiveException {
        return executeQuery(con, sql, param, null, rmap, null);
    }

    /**
     * SQL문장을 수행합니다.<br>
     * Select 구문을 수행합니다.<br>
     * 
     * <b>사용예제</b>
     * 
     * <pre>
     * 
     * String sql = &quot;SELECT * FROM tb_user WHERE name = ?&quot;;
     * ArrayList&lt;String&gt; param = new ArrayList&lt;String&gt;();
     * param.add(&quot;user1&quot;);
     * ValueObject vo = dba.executeQuery(con, sql, param, pageVO, rmap);
     * 
     * </pre>
     * 
     * @param con java.sql.Connection 접속정보
     * @param sql java.lang.String 수행할 SQL 문장
     * @param param java.util.ArrayList SQL 문장에 매칭되는 매개변수 목록
     * @param pageVO ValueObject 페이지 매직 정보를 포함하고 있는 객체<br>
     *            <pre>
     * max_cnt : 페이지에 출력하고자 하는 최대 레코드 갯수(없는경우는 전체 데이터를 가져옴)
     * offset : 다음페이지를 가져오기 위한 시작 레코드 위치(없는경우 0부터 시작)
     * rmn_cnt(output) : 다음페이지를 가져오기 위해 남아있는 레코드의 갯수(첫번째 요청에만 해당, offset제외)
     * tot_cnt : 전체페이지에 대한 레코드 전체 건수를 출력하기 유무
     * </pre>
     * 
     * @param rmap rmap 조회되는 RESULT의 형식을 정의한 Map
     * @return ValueObject 쿼리 수행 결과를 포함하고 있는 객체
     * @exception LiveException
     */
    protected ValueObject executeQuery(Connection con, String sql, List<Object> param, ValueObject pageVO, ResultMap rmap)
            throws LiveException {
        return executeQuery(con, sql, param, pageVO, rmap, null);
    }

    /**
     * SQL문장을 수행합니다.<br>
     * Select 구문을 수행합니다.<br>
     * 
     * <b>사용예제</b>
     * 
     * <pre>
     * 
     * String sql = &quot;SELECT * FROM tb_user WHERE name = ?&quot;;
     * ArrayList&lt;String&gt; param = new ArrayList&lt;String&gt;();
     * param.add(&quot;user1&quot;);
     * ValueObject vo = dba.executeQuery(con, sql, param, pageVO, &quot;test.select&quot;);
     * 
     * </pre>
     * 
     * @param con java.sql.Connection 접속정보
     * @param sql java.lang.String 수행할 SQL 문장
     * @param param java.util.ArrayList SQL 문장에 매칭되는 매개변수 목록
     * @param pageVO ValueObject 페이지 매직 정보를 포함하고 있는 객체<br>
     *            <pre>
     * max_cnt : 페이지에 출력하고자 하는 최대 레코드 갯수(없는경우는 전체 데이터를 가져옴)
     * offset : 다음페이지를 가져오기 위한 시작 레코드 위치(없는경우 0부터 시작)
     * rmn_cnt(output) : 다음페이지를 가져오기 위해 남아있는 레코드의 갯수(첫번째 요청에만 해당, offset제외)
     * tot_cnt : 전체페이지에 대한 레코드 전체 건수를 출력하기 유무
     * </pre>
     * 
     * @param sqlKey java.lang.String 수행할 SQL 문장을 가진 key
     * @return ValueObject 쿼리 수행 결과를 포함하고 있는 객체
     * @exception LiveException
     */
    protected ValueObject executeQuery(Connection con, String sql, List<Object> param, ValueObject pageVO, String sqlKey)
            throws LiveException {
        return executeQuery(con, sql, param, pageVO, null, sqlKey);
    }

    /**
     * SQL문장을 수행합니다.<br>
     * Select 구문을 수행합니다.<br>
     * 
     * <b>사용예제</b>
     * 
     * <pre>
     * 
     * String sql = &quot;SELECT * FROM tb_user WHERE name = ?&quot;;
     * ArrayList&lt;String&gt; param = new ArrayList&lt;String&gt;();
     * param.add(&quot;user1&quot;);
     * ValueObject vo = dba.executeQuery(con, sql, param, rmap, &quot;test.select&quot;);
     * 
     * </pre>
     * 
     * @param con java.sql.Connection 접속정보
     * @param sql java.lang.String 수행할 SQL 문장
     * @param param java.util.ArrayList SQL 문장에 매칭되는 매개변수 목록
     * @param rmap rmap 조회되는 RESULT의 형식을 정의한 Map
     * @param sqlKey java.lang.String 수행할 SQL 문장을 가진 key
     * @return ValueObject 쿼리 수행 결과를 포함하고 있는 객체
     * @exception LiveException
     */
    protected ValueObject executeQuery(Connection con, String sql, List<Object> param, ResultMap rmap, String sqlKey)
            throws LiveException {
        return executeQuery(con, sql, param, null, rmap, sqlKey);
    }

    /**
     * SQL문장을 수행합니다.<br>
     * Select 구문을 수행합니다.<br>
     * 
     * <b>사용예제</b>
     * 
     * <pre>
     * 
     * String sql = &quot;SELECT * FROM tb_user WHERE name = ?&quot;;
     * ArrayList&lt;String&gt; param = new ArrayList&lt;String&gt;();
     * param.add(&quot;user1&quot;);
     * ValueObject vo = dba.executeQuery(con, sql, param, pageVO, rmap, &quot;test.select&quot;);
     * 
     * </pre>
     * 
     * @param con java.sql.Connection 접속정보
     * @param sql java.lang.String 수행할 SQL 문장
     * @param param java.util.ArrayList SQL 문장에 매칭되는 매개변수 목록
     * @param pageVO ValueObject 페이지 매직 정보를 포함하고 있는 객체<br>
     *            <pre>
     * max_cnt : 페이지에 출력하고자 하는 최대 레코드 갯수(없는경우는 전체 데이터를 가져옴)
     * offset : 다음페이지를 가져오기 위한 시작 레코드 위치(없는경우 0부터 시작)
     * rmn_cnt(output) : 다음페이지를 가져오기 위해 남아있는 레코드의 갯수(첫번째 요청에만 해당, offset제외)
     * tot_cnt : 전체페이지에 대한 레코드 전체 건수를 출력하기 유무
     * </pre>
     * 
     * @param rmap rmap 조회되는 RESULT의 형식을 정의한 Map
     * @param sqlKey java.lang.String 수행할 SQL 문장을 가진 key
     * @return ValueObject 쿼리 수행 결과를 포함하고 있는 객체
     * @exception LiveException
     */
    protected ValueObject executeQuery(Connection con, String sql, List<Object> param, ValueObject pageVO, ResultMap rmap,
            String sqlKey) throws LiveException {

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

        // The caller's list is copied before it is handed to the supporter. The count statement
        // and the main statement receive the same list, and nothing done with it downstream can
        // reach the caller's list.
        ArrayList<Object> pageParam = new ArrayList<Object>();
        if (param != null) {
            for (int i = 0; i < param.size(); i++) {
                pageParam.add(param.get(i));
            }
        }
        if (sqlLog.isDebugEnabled()) {
            // The id is built only when debug logging is on. Otherwise sqlID stays empty in the
            // info lines below. It serves only to tie the debug SQL line to its timing lines.
            sqlID = "(id=" + makeSqlId() + ")";
            sqlLog.debug("log sql {} {}", sqlID, makeLogSql(sql, pageParam));
        }

        //쿼리타입 결정 로직
        if (pageVO != null) {
            try {
                // A missing or non-numeric offset falls back to 0 instead of failing the query.
                // max_cnt below is handled the same way.
                offset = Integer.parseInt(pageVO.getString("offset"));
            } catch (Exception ex) {
                offset = 0;
            }
            try {
                maxCount = Integer.parseInt(pageVO.getString("max_cnt"));
            } catch (Exception ex) {
                maxCount = 0;
            }
            // Any tot_cnt value other than "false" (case ignored) asks for a total count, and this
            // includes a missing value. The request is dropped below unless the call is actually
            // paged.
            countQuery = !"false".equalsIgnoreCase(pageVO.getString("tot_cnt"));

            // Paging needs a positive offset or a positive max_cnt. When both are zero, absent or
            // unparseable, the full query runs unpaged and no count query is issued, even if
            // tot_cnt asked for one.
            if ((offset > 0) || (maxCount > 0)) {
                pageQuery = true;
            } else {
                pageQuery = false;
                countQuery = false;
            }
        } else {
            pageQuery = false;
            countQuery = false;
        }

        //이하 쿼리수행
        try {
            //pre-advice sql
            supporter.executePreAdviceSql(con, sqlKey);
            
            if (countQuery) {
                long sstime = System.currentTimeMillis();
                // The caller's SQL is wrapped as a subquery, so the count uses exactly the same
                // bind parameters, in the same order, as the main query.
                String countSql = "select count(1) from ( " + sql + ") totalcount ";

                ps = supporter.prepareStatement(con, countSql, pageParam);
                rs = ps.executeQuery();
                rs.next();
                totCount = rs.getInt(1);
                // The count statement is closed here because ps and rs are reassigned just below.
                // If preparing or running the main statement then fails, the finally block closes
                // these same objects again. Under JDBC, close on an already closed Statement or
                // ResultSet has no effect.
                close(ps, rs);
                if (sqlLog.isDebugEnabled()) {
                    long eetime = System.currentTimeMillis();
                    sqlLog.debug("execute count sql ({}) takes {} msec.", sqlID, Long.toString(eetime - sstime));
                }
            }
            if (pageQuery) {
                // Only the first row of pageVO is passed to the supporter for the page statement.
                // Values in any later rows are not seen.
                ValueRow args = pageVO.getRow(0); //rme 컬럼과의 매핑을 설정하기 위한 값 전달
                ps = supporter.preparePageStatement(con, sql, pageParam, offset, maxCount, args);
            } else {
                ps = supporter.prepareStatement(con, sql, pageParam);
            }
            rs = ps.executeQuery();

            long ftime = System.currentTimeMillis();
            // This time covers preparing and executing the query (plus the count query when used),
            // not fetching the rows.
            sqlLog.info("query time = {} msec.", (ftime - stime));

            rsVO = new ValueObject(maxFetchLimit);
            getCount = fetchResultSet(rs, rsVO, rmap);

            if (countQuery) {
                // Remaining rows are the rows after the last one read on this page. For example,
                // totCount 95, offset 40 and getCount 20 give 95 - 60 = 35. This is computed only
                // when the count query ran.
                rmnCount = totCount - (getCount + offset);
                pageVO.set("tot_cnt", String.valueOf(totCount));
                pageVO.set("rmn_cnt", String.valueOf(rmnCount));
                if (sqlLog.isDebugEnabled()) {
                    sqlLog.debug("Total rows = {}, last read row = {}, remainder rows = {}", totCount, getCount + offset,
                            rmnCount);
                }
            }
        } catch (SQLException ex) {
            if (sqlLog.isInfoEnabled()) {
                etime = System.currentTimeMillis();
                sqlLog.info("execute query {}|{} msec|param={}|{}| {} |{} msec", sqlID, Long.toString(etime - stime),
                        pageParam, ex.getMessage(), sql, Long.toString(etime - stime));
            }
            throw supporter.handleSqlException(ex);
        } catch (LiveException ex) {
            if (sqlLog.isInfoEnabled()) {
                etime = System.currentTimeMillis();
                sqlLog.info("execute query {}|{} msec|param={}|{}| {} |{} msec", sqlID, Long.toString(etime - stime),
                        pageParam, ex.getMessage(), sql, Long.toString(etime - stime));
            }
            throw ex;
        } catch (Exception ex) {
            if (sqlLog.isInfoEnabled()) {
                etime = System.currentTimeMillis();
                sqlLog.info("execute query {}|{} msec|param={}|{}| {} |{} msec", sqlID, Long.toString(etime - stime),
                        pageParam, ex.getMessage(), sql, Long.toString(etime - stime));
            }
            throw new LiveException("live.error.02107", ex);
        } finally {
            try {
                close(ps, rs);
            } finally {
                //post-advice sql
                supporter.executePostAdviceSql(con, sqlKey);
            }
        }

        if (sqlLog.isInfoEnabled()) {
            etime = System.currentTimeMillis();
            sqlLog.info("execute query {}|{} msec|param={}|{} records| {} |{} msec", sqlID,
                    Long.toString(etime - stime), pageParam, getCount, sql, Long.toString(etime - stime));
        }
        return rsVO;
    }

    protected int fetchResultSet(ResultSet rs, ValueObject intoVO, ResultMap rmap) throws SQLException, LiveException {
        String[] colNames;
        ColumnReader[] readers;
        ResultSetMetaData rsmd = null;
        ValueObjectMetaData vomd = null;
        int getCount = 0;
        // A null result set adds nothing to intoVO, leaves its metadata untouched, and returns 0.
        if (rs != null) {
            rsmd = rs.getMetaData();
            colNames = new String[rsmd.getColumnCount()];
            readers = new ColumnReader[rsmd.getColumnCount()];
            vomd = new ValueObjectMetaData();
            for (int k = 0; k < colNames.length; k++) {
                // Column keys in the result are lowercased labels, so aliases win over base column
                // names. ResultMap lookups by name must also use the lowercase label.
                colNames[k] = rsmd.getColumnLabel(k + 1).toLowerCase();

                readers[k] = getColumnReader(colNames[k], rsmd.getColumnType(k + 1), rsmd.getColumnTypeName(k + 1),
                        rmap);
                if (isGetMetaData) {
                    vomd.addColumn(colNames[k], rsmd.getColumnType(k + 1), rsmd.getColumnTypeName(k + 1),
                            rsmd.getPrecision(k + 1), rsmd.getScale(k + 1), rsmd.isNullable(k + 1));
                }

                if (isSetVOColHeader) {
                    TypeValue type = readers[k].getType();
                    switch (type) {
                    case SCALAR:
                        // 소수점이 없는 숫자는 정밀도에 따라 LONG 또는 BIG_DECIMAL 사용
                        if (rsmd.getScale(k + 1) == 0) {
                            if (rsmd.getPrecision(k + 1) > 18) {
                                type = TypeValue.BIG_DECIMAL;
                            } else {
                                type = TypeValue.LONG;
                            }
                        } else { // rsmd.getScale(k+1) != 0
                            type = TypeValue.DOUBLE;
                        }
                        break;
                	}
                    intoVO.addColumnHeader(colNames[k], type, rsmd.getPrecision(k + 1), rsmd.getColumnType(k+1), rsmd.getColumnTypeName(k+1), rsmd.getPrecision(k+1), rsmd.getScale(k+1), rsmd.isNullable(k+1));
                }
            }
            // Metadata is attached on every call. It is empty unless live.dao.vo.metadata is
            // enabled.
            intoVO.setVOMetaData(vomd);
            while (rs.next()) { // fetch
                for (int j = 0; j < colNames.length; j++) {
                    int columnIndex = j + 1;
                    // Rows are stored under a 0-based index, while JDBC column indexes start at 1.
                    intoVO.set(getCount, colNames[j], readers[j].read(columnIndex, rs));
                }
                getCount++;
                // The limit is checked only after the row has been stored. With a limit of 100,
                // rows 0 to 99 load normally, the 101st row is written into intoVO, and then
                // live.error.02311 is thrown. With the default Integer.MAX_VALUE an int count can
                // never exceed the limit, so no cap applies.
                if (getCount > maxFetchLimit) {
                    throw new LiveException("live.error.02311");
                }
            }
        }
        return getCount;
    }

    protected ColumnReader getColumnReader(String colName, int type, String typeName, ResultMap rmap) {
        ResultMapItem result = null;
        ColumnReader reader = null;

        if (rmap != null) {
            result = rmap.getItem(colName);
            // A reader is looked up in three steps. First the result map entry for the lowercased
            // column label, then the entry for the JDBC type code, and finally the supporter's
            // default reader for the type code and type name. A name entry always overrides a type
            // entry.
            if (result == null) { // colName 먼저 처리하고, 그래도 reader를 얻지 못한 경우
                result = rmap.getItem(type);
            }
            if (result != null) {
                reader = result.getReader();
            }
        }
        if (reader == null) { // 앞의 2단계를 거쳐도 결과가 null인 경우
            reader = supporter.getColumnReader(type, typeName);
        }
        return reader;
    }

    /**
     * SQL문장을 수행합니다.<br>
     * Select 구문을 수행합니다.<br>
     * 
     * <b>사용예제</b>
     * 
     * <pre>
     * 
     * ValueObject vo = dba.queryMetaData(con, JdbcDAO.META_COLUMN, &quot;tb_user&quot;);
     * 
     * </pre>
     * 
     * @param con java.sql.Connection 접속정보
     * @param metaType int 메타데이터 유형
     * @param name String 메타데이터가 참조할 스키마명, 테이블명, 뷰명
     * @return ValueObject 쿼리 수행 결과를 포함하고 있는 객체
     * @exception LiveException
     */
    protected ValueObject queryMetaData(Connection con, int metaType, String name) throws LiveException {
        // This ValueObject is created without maxFetchLimit. fetchResultSet still applies the same
        // row limit.
        ValueObject metaVO = new ValueObject();
        ResultSet rs = null;

        long stime = System.currentTimeMillis();
        long etime = 0;

        try {
            DbmsMetaSupporter meta = new DbmsMetaSupporter();
            // An unknown metaType leaves rs null, which gives an empty result. The name argument
            // is not used for META_SCHEMA.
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
            fetchResultSet(rs, metaVO, null);
        } catch (SQLException ex) {
            if (sqlLog.isInfoEnabled()) {
                etime = System.currentTimeMillis();
                sqlLog.info("get metadata |{}|{}|{} msec", ex.getMessage(), metaType, Long.toString(etime - stime));
            }
            throw supporter.handleSqlException(ex);
        } catch (Exception ex) {
            if (sqlLog.isInfoEnabled()) {
                etime = System.currentTimeMillis();
                sqlLog.info("get metadata |{}|{}|{} msec", ex.getMessage(), metaType, Long.toString(etime - stime));
            }
            throw new LiveException("live.error.02107", ex);
        } finally {
            // Only the result set is closed here. No statement is held for metadata queries.
            close(null, rs);
        }
        if (sqlLog.isInfoEnabled()) {
            etime = System.currentTimeMillis();
            sqlLog.info("get metadata |{} records|{}|{} msec", metaVO.size(), metaType, Long.toString(etime - stime));
        }
        return metaVO;
    }

    /**
     * One Random instance is shared by all DAO instances and used only for log ids.
     */
    static Random rand = new Random();

    /**
     * 로그 출력용으로 SQL 문장의 '?' 자리에 매개변수 값을 채워 넣은 문자열을 만든다.
     */
    private String makeLogSql(String sql, List<Object> params) {
        if (sql == null) {
            return "";
        }
        if (params == null) {
            return sql;
        }

        StringBuilder sb = new StringBuilder();
        int lastIndex = 0;
        int thisIndex = 0;

        // Each parameter fills the next '?' from left to right, and a '?' inside a quoted literal
        // also counts. For example, "a=? and b=?" with [1, "x"] becomes "a=1 and b='x'". Extra
        // parameters stop the substitution with a debug warning. Surplus '?' marks stay as they
        // are in the text. This string is for logging only and is never executed.
        for (int i = 0; i < params.size(); i++) {
            thisIndex = sql.indexOf('?', lastIndex);
            if (thisIndex >= 0) {
                sb.append(sql.substring(lastIndex, thisIndex));
                sb.append(formatLogParameter(params.get(i)));
                lastIndex = thisIndex + 1;
            } else {
                if (sqlLog.isDebugEnabled()) {
                    sqlLog.debug("Warning.. Parameter mismatch at {}[{}]", i, params.get(i));
                }
                break;
            }
        }
        sb.append(sql.substring(lastIndex));
        return sb.toString();
    }

    private String formatLogParameter(Object o) {
        // A null parameter returns null, which StringBuilder.append writes as the text null,
        // matching SQL NULL in the log.
        if (o == null) {
            return null;
        }
        if (o instanceof String) {
            // Strings and characters are wrapped in single quotes so they read like SQL literals.
            // Quotes inside the value are not escaped.
            return "'" + o + "'";
        }
        if (o instanceof Character) {
            return "'" + o + "'";
        }
        return o.toString();
    }

    private String makeSqlId() {
        // The id is the current millis followed directly by the low 16 bits of a random long (0 to
        // 65535), with no separator or padding. For example, millis 1000 and random bits 42 give
        // "100042".
        String sqlId = Long.toString(System.currentTimeMillis()) + Long.toString(rand.nextLong() & 0xFFFF);
        return sqlId;
    }
}
