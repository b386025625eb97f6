/*
 * Opens a new physical connection through DriverManager for every request, with no pooling. Inside
 * a transaction with auto-commit off, the first request starts a Session on the transaction and
 * later requests get their connection from that Session; otherwise each connection is wrapped and
 * returned directly. The URL, credentials and auto-commit setting come from the Properties given
 * at construction. Log writer and login timeout are passed through to DriverManager's global
 * settings, so changing them here affects every DriverManager user in the same JVM.
 */
package kr.co.lansano.live.transaction.datasource;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;

import javax.transaction.NotSupportedException;

import kr.co.lansano.live.transaction.Session;
import kr.co.lansano.live.transaction.Transaction;
import kr.co.lansano.live.transaction.TransactionFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class does not provide neither connection pooling
 * nor distributed transaction support.
 */
public class SimpleDataSource implements javax.sql.DataSource {

    private static final Logger logger = LoggerFactory.getLogger(SimpleDataSource.class);

    protected String jdbcUsername = null;
    protected String jdbcPassword = null;
    protected String jdbcUrl = null;
    protected String jdbcDriver = null;
    /**
     * Parsed with Boolean.valueOf, so only "true" in any letter case turns auto-commit on; every
     * new connection gets this setting.
     */
    protected boolean jdbcAutoCommit = false;

    protected String datasourceName = null;


    /**
     * Stores properties as given without validation; a missing key leaves its field null until a
     * connection is attempted.
     */
    public SimpleDataSource(Properties props) {

        datasourceName = props.getProperty("datasourceName");
        jdbcUrl = props.getProperty("jdbc.connectionurl");
        jdbcDriver = props.getProperty("jdbc.driver");
        jdbcUsername = props.getProperty("jdbc.username");
        jdbcPassword = props.getProperty("jdbc.password");
        String autoCommit = props.getProperty("jdbc.defaultautocommit", "false");
        jdbcAutoCommit = Boolean.valueOf(autoCommit).booleanValue();

        if (logger.isDebugEnabled()) {
            logger.debug("A SimpleDataSource for [" + datasourceName
                + "] is created with a driver [" + jdbcDriver
                + "] and an URL [" + jdbcUrl + "].");
        }
    }


    public String getDatasourceName() {
        return datasourceName;
    }


    /*************************************************
              javax.sql.DataSource Interface
     *************************************************/
    public Connection getConnection() throws SQLException {

        kr.co.lansano.live.transaction.sql.Connection con = null;
        long stime = System.currentTimeMillis();
        long etime = 0;

        // A null transaction is handled as the non-transactional case below.
        Transaction tr = (Transaction)TransactionFactory.getTransactionManager().getTransaction();

        // Uses the session path only when a transaction exists and auto-commit is off; with
        // auto-commit on, each call opens its own connection even inside a transaction.
        if (tr != null && jdbcAutoCommit == false) {

            // transaction state.
            logger.debug("##[SimpleDataSource:" + datasourceName
                    + "]## getConnection()"
                    + " : transactional state"
                    + " and auto-commit is false.");

            try {
                // get a local session.
                Session session = tr.getSession();

                // The first call within a transaction opens a connection for the new Session and
                // stores it on the transaction, so later calls in that transaction share it.
                if (session == null) {

                    logger.debug("##[SimpleDataSource:" + datasourceName + "]## getConnection()"
                        + " : a local session has not started yet"
                        + ", so we start a new one.");

                    // create a new session and get its connection.

                    session = new Session(datasourceName, getNativeConnection());

                    tr.setSession(session);
                }

                // Both new and existing sessions reach this line, so inside a transaction the
                // caller always gets the session's connection.
                con = session.getConnection(datasourceName);

            }
            catch (NotSupportedException ex) {
                // Turns the NotSupportedException into the SQLException that callers of
                // getConnection expect.
                throw new SQLException("A distributed transaction is not supported.");
            }

            if (logger.isDebugEnabled()) {
                etime = System.currentTimeMillis();
                logger.debug("##[SimpleDataSource:" + datasourceName
                    + "]## getConnection()"
                    + " : get a local-transactional connection"
                    + " for [" + datasourceName + "]"
                    + "(" + (etime - stime) + " msec)");
            }
        }
        else {
            // non-transactional state.

            logger.debug("##[SimpleDataSource:" + datasourceName
                    + "]## getConnection()"
                    + " : non-transactional state"
                    + " or auto-commit is true.");

            // just get a native connection.
            con = new kr.co.lansano.live.transaction.sql.Connection(getNativeConnection());

            if (logger.isDebugEnabled()) {
                etime = System.currentTimeMillis();
                logger.debug("##[SimpleDataSource:" + datasourceName
                    + "]## getConnection()"

                    + " : get a non-transactional connection"
                    + " for [" + datasourceName + "]"
                    + "(" + (etime - stime) + " msec)");
            }
        }
        // Auto-commit is already set in getNativeConnection, so no further setup is applied before
        // returning.
        return con;
    }


    /**
     * A null username or password skips its check; non-null values must match the configured ones,
     * and no connection is opened with other credentials.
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




    /*****************************************************************************
                          Native Connection 의 Getter
   *****************************************************************************/
    private Connection getNativeConnection() throws SQLException {

        Connection con = null;

        // Opens a new physical connection on each call; failures surface as the SQLException
        // thrown by DriverManager.
        con = DriverManager.getConnection(jdbcUrl, jdbcUsername, jdbcPassword);
        // Applied to every new connection before it is wrapped or placed in a Session, so
        // transactional sessions start with the configured mode.
        con.setAutoCommit(jdbcAutoCommit);

        return con;
    }


    /*************************************************
             javax.sql.DataSource Interface
     *************************************************/
    public PrintWriter getLogWriter() throws SQLException {
        return DriverManager.getLogWriter();
    }


    public void setLogWriter(PrintWriter out) throws SQLException {
        DriverManager.setLogWriter(out);
    }



    public int getLoginTimeout() throws SQLException {
        return DriverManager.getLoginTimeout();
    }


    public void setLoginTimeout(int seconds) throws SQLException {
        DriverManager.setLoginTimeout(seconds);
    }




    /**
     * Reports no wrapped interfaces, and unwrap below always throws, for any class passed in.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
       
        return false;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
       
        throw new SQLException("not wrapper object.");
    }

    @Override
    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
        
        return null;
    }



}
