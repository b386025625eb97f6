/*
 * Keeps a pool of PooledConnection objects behind a JDBC DataSource and hands out their logical
 * connections. Each connection is either wrapped directly or taken from a Session held on the
 * current transaction. Subclasses supply createPooledConnection to make new physical connections
 * and afterGetConnection to apply defaults before a connection is returned. A borrowed connection
 * moves from the idle stack to the active map and gets the shared event listener. When the caller
 * closes its logical connection, the listener puts the PooledConnection back on the idle stack or
 * closes it; on a connection error it drops and closes it. Every pool change happens under
 * poolLock, which is also the monitor that waiting borrowers sleep on.
 */
package kr.co.lansano.live.transaction.datasource;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Stack;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.transaction.NotSupportedException;

import kr.co.lansano.live.transaction.Session;
import kr.co.lansano.live.transaction.Transaction;
import kr.co.lansano.live.transaction.TransactionFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PooledDataSource implements javax.sql.DataSource {

    private static final Logger logger = LoggerFactory.getLogger(PooledDataSource.class);

    /**
     * Idle connections kept as a stack, so the most recently returned connection is the next one
     * reused.
     */
    private Stack<PooledConnection> inactivePool = null;  // 작동 하지 않는 유휴 커넥션 저장소 
    /**
     * Used as an identity set of borrowed connections, with each key mapped to itself; its size is
     * what getPooledConnection compares with poolMaxActive.
     */
    private HashMap<PooledConnection, PooledConnection> activePool = null; // 작동 하고 있는 커넥션 저장소 
    /**
     * One listener instance is shared by every pooled connection; it is added when a connection is
     * borrowed and removed when it is returned or discarded.
     */
    private ConnectionEventListener cel = null;


    protected String jdbcUsername = null;
    protected String jdbcPassword = null;
    protected String jdbcUrl = null;
    protected String jdbcDriver = null;
    /**
     * Boolean.valueOf yields true only for "true" in any letter case, so any other value,
     * including a typo, means auto-commit is off.
     */
    protected boolean jdbcAutoCommit = false;


    /**
     * Once this many connections are active, a borrower waits for one to come back instead of
     * creating a new one, but only while its wait budget lasts.
     */
    protected int poolMaxActive = 1;
    /**
     * Compared with the idle stack size on return to decide whether a returned connection is kept
     * or closed.
     */
    protected int poolMaxIdle = 1;
    /**
     * Total milliseconds a single borrower may spend waiting for an idle connection before it
     * creates one anyway; 0 means it never waits.
     */
    protected long poolTimeToWait = 0;


    protected String datasourceName = null;

    protected int readTimeout = 0;

    /**
     * Guards both pools and serves as the wait/notify monitor between borrowers and returning
     * connections.
     */
    private Object poolLock = null;


    /**
     * Reads all settings from props. Missing pool keys fall back to 1 active, 1 idle and 0 ms
     * wait. A non-numeric value makes Integer.parseInt or Long.parseLong throw
     * NumberFormatException out of the constructor.
     */
    public PooledDataSource(Properties props) {

        poolLock = new Object();
        inactivePool = new Stack<PooledConnection>();
        activePool = new HashMap<PooledConnection, PooledConnection>();
        // The listener keeps a reference back to this data source so that connection events can be
        // routed to returnPooledConnection or closePooledConnection.
        cel = new PooledConnectionEventListener(this);

        datasourceName = props.getProperty("datasourceName");
        jdbcUrl = props.getProperty("jdbc.connectionurl");
        jdbcDriver = props.getProperty("jdbc.driver");
        jdbcUsername = props.getProperty("jdbc.username");
        jdbcPassword = props.getProperty("jdbc.password");
        String autoCommit = props.getProperty("jdbc.defaultautocommit", "false");
        jdbcAutoCommit = Boolean.valueOf(autoCommit).booleanValue();

        poolMaxActive = Integer.parseInt(props.getProperty("pool.maximumactiveconnections", "1"));
        poolMaxIdle = Integer.parseInt(props.getProperty("pool.maximumidleconnections", "1"));
        poolTimeToWait = Long.parseLong(props.getProperty("pool.timetowait", "0"));
      

        readTimeout = Integer.parseInt(props.getProperty("sql.readtimeout", "0"));
      

        if (logger.isDebugEnabled()) {
            logger.debug("jdbcUsername   =" + jdbcUsername);
            // Only whether a password is set gets logged; its value is replaced by a mask.
            logger.debug("jdbcPassword   =" + (jdbcPassword != null ? "****" : null));
            logger.debug("jdbcUrl        =" + jdbcUrl);
            logger.debug("jdbcDriver     =" + jdbcDriver);
            logger.debug("jdbcAutoCommit =" + jdbcAutoCommit);
            logger.debug("poolMaxActive  =" + poolMaxActive);
            logger.debug("poolMaxIdle    =" + poolMaxIdle);
            logger.debug("poolTimeToWait =" + poolTimeToWait);

        }


 
    }


    public String getDatasourceName() {

        return datasourceName;
    }


    /**
        새 PooledConnection 을 생성함
     **/
    protected abstract PooledConnection createPooledConnection() throws SQLException;

  
    /**
        커넥션을 리턴하기 전에 이 함수를 호출해서 Default 셋팅을 해줌
        대체적으로 con.setAutoCommit();      
     **/

    protected abstract Connection afterGetConnection(Connection con) throws SQLException;



    /*************************************************
              javax.sql.DataSource Interface
     *************************************************/
    public Connection getConnection() throws SQLException {

        kr.co.lansano.live.transaction.sql.Connection con = null;
        long stime = System.currentTimeMillis();
        long etime = 0;

        // A null transaction is handled as the non-transactional case below.
        Transaction tr = (Transaction)TransactionFactory.getTransactionManager().getTransaction();

        // The shared-session path is taken only when a transaction exists and auto-commit is off.
        // With auto-commit on, every call gets its own pooled connection, even inside a
        // transaction.
        if (tr != null && jdbcAutoCommit == false) {

            // transaction state.
            logger.debug("##[PooledDataSource:" + datasourceName
            		+ "]## getConnection()"
                    + " : transactional state"
                    + " and auto-commit is false.");

            try {
                // get a local session.
                Session session = tr.getSession();

                // Only the first call within a transaction builds a Session from a freshly pooled
                // connection. Storing that Session on the transaction lets later calls in the same
                // transaction get their connection through it.
                if (session == null) {

                	// 처음 이후로 이 부분으로 호출할 수 없음 
                    logger.debug("##[PooledDataSource:" + datasourceName + "]## getConnection()"
                    + " : a local session has not started yet"
                    + ", so we start a new one.");

                    // create a new session and get its connection.

                    session = new Session(datasourceName, getNativeConnection());

                    tr.setSession(session);
                }

                // Both a new and an existing session reach this line, so the caller always
                // receives the session's connection rather than a fresh pooled one.
                con = session.getConnection(datasourceName);

            }
            catch (NotSupportedException ex) {
                // The NotSupportedException is kept as the cause, so callers that only expect
                // SQLException still see the original error.
                throw (SQLException)new SQLException("A distributed transaction is not supported.").initCause(ex);
            }

            if (logger.isDebugEnabled()) {
            	
                etime = System.currentTimeMillis();

                logger.debug("##[PooledDataSource:" + datasourceName
            
                + "]## getConnection()"
                + " : get a local-transactional connection"
                + " for [" + datasourceName + "]"
                + "(" + (etime - stime) + " msec)");
            }
        }
        else {
            // non-transactional state.

            logger.debug("##[PooledDataSource:" + datasourceName
                    + "]## getConnection()"
                    + " : non-transactional state"
                    + " or auto-commit is true.");

            // just get a native connection.
            con = new kr.co.lansano.live.transaction.sql.Connection(getNativeConnection());

            if (logger.isDebugEnabled()) {
                etime = System.currentTimeMillis();
                logger.debug("##[PooledDataSource:" + datasourceName
                    + "]## getConnection()"

                    + " : get a non-transactional connection"
                    + " for [" + datasourceName + "]"
                    + "(" + (etime - stime) + " msec)");
            }
        }

        // 리턴하기 전 호출 
        return afterGetConnection(con);
    }



    /**
     * A null username or password skips its check. A non-null value must equal the configured one.
     * The call never opens a connection with other credentials; it always delegates to
     * getConnection().
     */
    public Connection getConnection(String username, String password) throws SQLException {

        if (username != null && !username.equals(jdbcUsername)) {
            throw new SQLException("User credentials doesn't match the existing ones.");
        }

        if (password != null && !password.equals(jdbcPassword)) {
            throw new SQLException("User credentials doesn't match the existing ones.");
        }

        return getConnection();
    }




    public abstract PrintWriter getLogWriter() throws SQLException ;
   


    public abstract void setLogWriter(PrintWriter out)
                                   throws SQLException ;


    public abstract int getLoginTimeout() throws SQLException ;


    public abstract void setLoginTimeout(int seconds)
                                  throws SQLException;




    /*****************************************************************************
                          PooledConnection & XAConneciton 의 Getter
    *****************************************************************************/
    private Connection getNativeConnection() throws SQLException {

        Connection con = null;
        // Blocks inside getPooledConnection until a pooled connection is available or created.
        PooledConnection pcon = getPooledConnection();

        if (pcon != null) {  con = pcon.getConnection();  }

        // you must call pcon.getConnection() for every time.
        return con;
    }



    /*
     * ** pool내 최대 active size보다 크면 최대 timeToWait시간까지 기다림 
     * 
     * 꺼낸 커넥션은 activePool에 담아 둠
     */

    protected PooledConnection getPooledConnection() throws SQLException {

        PooledConnection pcon = null;

        // A single budget for the whole call, reduced by the time spent in each pass. Example:
        // with poolTimeToWait 1000, a full pool and no idle connection, the first pass waits up to
        // 1000 ms. If it is woken after 400 ms and still finds no idle connection, the next pass
        // waits at most 600 ms. Once the budget reaches 0 or less, a new connection is created
        // even though the active count is at its maximum.
        long leftWaitTime = poolTimeToWait;

        long stime = 0;
        long etime = 0;


        stime = System.currentTimeMillis();
        
        // A wait can end without an idle connection being available, for example on timeout or
        // when another thread takes it first, so the loop retries until pcon is set.
        while (pcon == null ) {
            synchronized (poolLock) {

            	if(inactivePool.empty()) {
            		
            		// idle 커넥션이 없으면 기다리거나 새로 생성함 
            		
            		etime = System.currentTimeMillis();
            		
            		// Charges the time since stime to the budget. The branch below then waits only
            		// if the pool is full and time remains; otherwise it creates a new connection.
            		// With poolTimeToWait 0 it always creates, so the active count can exceed
            		// poolMaxActive.
            		leftWaitTime -= (etime - stime);

                    // 2. active 커넥션이 최대치에 도달했고 대기 시간이 남아 있는 경우 
                    if (activePool.size() >= poolMaxActive && leftWaitTime > 0 ) {
                    	
                        // 최대 active connection 만큼 다 SQL 자원을 사용중이면 wait를 걸어 줌 

                    	if (logger.isDebugEnabled()) {
                        
                    		logger.debug("##[PooledDataSource:" + datasourceName
                        
                    		+ "]## getPooledConnection() : no idle connections"
                        + ", we wait for " + leftWaitTime + " msecs.");
                    	}
                    		
                    	// Resets the start time just before waiting, so the next pass subtracts
                    	// only the time spent in this wait.
                    	stime = System.currentTimeMillis();

                    	// Releases poolLock while waiting, so returnPooledConnection can push a
                    	// connection and notify. An interrupt just ends the wait early and the
                    	// loop continues with the reduced budget.
                    	try {  poolLock.wait(leftWaitTime);  }
                    	catch (InterruptedException ex) {  }

                    	// If nothing is idle after waking, pcon stays null and the loop makes
                    	// another pass.
                    	if (!inactivePool.empty()) { pcon = inactivePool.pop();  } 
                    		 // wait 를 했을 경우 notify될 수 있다. 
                        
                    } 

                    // leftWaitTime을 보고 초과할 경우 Connection 생성 
                    else { 

                    	// active 커넥션이 최대치보다 적거나 대기 시간이 지난 경우 
                        pcon = createPooledConnection();
                        if (logger.isDebugEnabled()) {
                            logger.debug("##[PooledDataSource:" + datasourceName
                            + "]## getPooledConnection()"
                            + " : no idle connection, we create a new one.");
                        }
                    }
            		
            	} 			
            	
            	else {   // 1. idle 커넥션이 있는 경우 
            		
                    // Reuses an idle connection without checking the active limit, because reuse
                    // does not add a physical connection.
                    pcon = (PooledConnection)inactivePool.pop();
                    if (logger.isDebugEnabled()) {
                    	logger.debug("##[PooledDataSource:" + datasourceName
                        + "]## getPooledConnection()"
                        + " : get an idle connection"
                        + " from the idle pool.");
                    }
            	}

            	
            	

                // register the listener.
                if (pcon != null) {

                	// pool 삽입 
                	pcon.addConnectionEventListener(cel);
                	// Registering in the active map and adding the listener is what lets closing
                	// the logical connection route this PooledConnection back through
                	// connectionClosed.
                	activePool.put(pcon, pcon);
                }

                if (logger.isDebugEnabled()) {
                    logger.debug("##[PooledDataSource:" + datasourceName
                        + "]## getPooledConnection()"
                        + " : idle = " + inactivePool.size()
                        + ", active = " + activePool.size());
                }
            }
        }

        return pcon;
    }



    /**
     * Reached from the listener when a borrower closes its logical connection. The listener is
     * removed first, so an idle connection sends no events to this pool until it is borrowed
     * again.
     */
    private void returnPooledConnection(PooledConnection pcon) throws SQLException {

        if (pcon == null) { return ; }
        pcon.removeConnectionEventListener(cel);
        
        // 리스너를 지워줌 

        synchronized (poolLock) {
        	
            // The connection leaves the active map before the idle check, so a waiting borrower
            // sees the freed slot.
            activePool.remove(pcon);

            //  idle 수가 poolMaxIdle을 넘으면 폐기하고 아닌 경우 다시 inactive로 복귀 
            if (inactivePool.size() > poolMaxIdle) {
                // close this connection.
                pcon.close();
                if (logger.isDebugEnabled()) {
                    logger.debug("##[PooledDataSource:" + datasourceName
                        + "]## returnPooledConnection()"
                        + " : close it."
                        + " idle = " + inactivePool.size()
                        + ", active = " + activePool.size());
                }
            }
            else {

                inactivePool.push(pcon);
                // Wakes a single waiting borrower, and only when a connection was actually pushed;
                // a closed connection wakes nobody.
                poolLock.notify(); // 기다리고 있는 스레드를 깨움 
                if (logger.isDebugEnabled()) {
                    logger.debug("##[PooledDataSource:" + datasourceName
                        + "]## returnPooledConnection()"
                        + " : return it."
                        + " idle = " + inactivePool.size()
                        + ", active = " + activePool.size());
                }
            }
        }
    }



    /**
     * Called on a connection error. The connection is dropped from the active map and never goes
     * back to the idle stack; the physical close happens outside the lock.
     */
    private void closePooledConnection(PooledConnection pcon) throws SQLException {
        if (pcon == null) { return ; }

        pcon.removeConnectionEventListener(cel);
        synchronized (poolLock) {
            activePool.remove(pcon);
            if (logger.isDebugEnabled()) {
                logger.debug("##[PooledDataSource:" + datasourceName
                    + "]## closePooledConnection()"
                    + " : close it."
                    + " idle = " + inactivePool.size()
                    + ", active = " + activePool.size());
            }
        }

        pcon.close();
    }



    /**
     * Closes every idle and every active connection and empties both pools. A failure on one
     * connection is logged and the loop moves on to the rest.
     */
    public void clear() {

        if (logger.isDebugEnabled()) {
            logger.debug("##[PooledDataSource:" + datasourceName + "]## clear()");
        }

        synchronized (poolLock) {
        				
        	// inActive pool 의 커넥션을 다 닫음 
            while (!inactivePool.empty()) {

                try {

                    PooledConnection pcon = (PooledConnection)inactivePool.pop();
                    pcon.close();
                }
                catch (SQLException ex) {
                    logger.error("SQLException occurs while clearing all inactive connections...", ex);
                }
            }

            
            // Active connections are closed while iterating, and the map is cleared only after the
            // loop so the iterator is not disturbed.
            Iterator<PooledConnection> itor = activePool.keySet().iterator();
            while (itor.hasNext()) {

                try {

                    PooledConnection pcon = (PooledConnection)activePool.get(itor.next());
                    pcon.close();
                }
                catch (SQLException ex) {
                    logger.error("SQLException occurs while clearing all active connections...", ex);
                }
            }

            activePool.clear();
        }
    }


   


    /*****************************************************************************
                      PooledDataSource Inner-Class
     *****************************************************************************/

    private static class PooledConnectionEventListener implements ConnectionEventListener {

        /**
         * Back reference to the pool that receives the events.
         */
        private PooledDataSource dataSource = null;

        public PooledConnectionEventListener(PooledDataSource pds) {
            dataSource = pds;
        }

        /**
         * The event source is the PooledConnection whose logical connection was closed; it is
         * handed back to the pool for reuse or closing.
         */
        public void connectionClosed(ConnectionEvent event) {
        	 

            if (logger.isDebugEnabled()) {
                logger.debug("##[PooledDataSource:" + dataSource.getDatasourceName()
                    + "]## PooledConnectionEventListener.connectionClosed()");
            }

            if (dataSource == null) { return ; }

            try {
                // SQLException from the return is logged and not rethrown, because the listener
                // method cannot throw checked exceptions.
                dataSource.returnPooledConnection((PooledConnection)event.getSource());
            }
            catch (SQLException ex) {

                if (logger.isErrorEnabled()) {
                    logger.error("SQLException on handling connectionClosed() event.", ex);
                }
            }
        }

        /**
         * The event source is the PooledConnection that failed; it is discarded rather than
         * returned to the idle stack.
         */
        public void connectionErrorOccurred(ConnectionEvent event) {
            if (logger.isDebugEnabled()) {
                logger.debug("##[PooledDataSource:" + dataSource.getDatasourceName()
                    + "]## PooledConnectionEventListener.connectionClosed()");
            }

            if (dataSource == null) { return ; }

            try {
                dataSource.closePooledConnection((PooledConnection)event.getSource());
            }
            catch (SQLException ex) {

                if (logger.isErrorEnabled()) {
                    logger.error("SQLException on handling connectionErrorOccurred() event.", ex);
                }
            }
        }
    }
}
