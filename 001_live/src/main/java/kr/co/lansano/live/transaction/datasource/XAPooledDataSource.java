package kr.co.lansano.live.transaction.datasource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.XAConnection;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;

import kr.co.lansano.live.transaction.Transaction;
import kr.co.lansano.live.transaction.TransactionFactory;
import kr.co.lansano.live.transaction.XASession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**********************************************************************************************************************
 * the top for a connection-pooling data source, which facilitates global-transactions.
 * all subclasses which want to join one global-transaction SHOULD be based on this class.
 *********************************************************************************************************************/
public abstract class XAPooledDataSource extends PooledDataSource {
    /** a logger for this class and subclasses */
    private static final Logger logger = LoggerFactory.getLogger(XAPooledDataSource.class);

    /******************************************************************************************************************
     * Initialize configuration items used for joining in a global-transaction.
     * all required configurations to get DBCP are delegated to its {@link PooledDataSource} class.
     *
     * @param props components for this class
     *****************************************************************************************************************/
    public XAPooledDataSource(Properties props) { super(props); }

     /******************************************************************************************************************
     * Get a DB-connection from this class, whose behaviours can be changed according to transaction-status.
     * if no transaction is active for the current thread, it returns a non-transactional connection
     * taken from a pooled xa-connection. otherwise it returns the connection of the xa-session
     * for this data source, starting and enlisting a new xa-session if none exists yet.
     *
     * @return a transaction-connection corresponding to the activity of transaction
     * @throws SQLException in some infrastructural-reasons to get a XA-DB-Connection
     *****************************************************************************************************************/
    @Override
    public Connection getConnection() throws SQLException {
        // a DB-Connection to return
        kr.co.lansano.live.transaction.sql.Connection con = null;
        // The start time is taken before the transaction lookup, so the logged elapsed time covers
        // the lookup, pool wait and any enlistment.
        long stime = System.currentTimeMillis();
        long etime = 0;
        // get a transaction-object for this current thread.
        Transaction tr = (Transaction)TransactionFactory.getTransactionManager().getTransaction();
        // A null transaction means no global transaction is bound to the current thread.
        if (tr == null) {
            // get a normal sql-connection.
            logger.debug(new StringBuilder("##[XAPooledDataSource:").append(datasourceName)
                    .append("]## getConnection() : non-transactional state.").toString());
            // Without a transaction, the xa-connection's physical connection is used directly and
            // is never enlisted.
            con = new kr.co.lansano.live.transaction.sql.Connection(getXAConnection().getConnection());
            // The guard skips the clock read and message building when debug logging is off.
            if (logger.isDebugEnabled()) {
                etime = System.currentTimeMillis();
                logger.debug(new StringBuilder("##[XAPooledDataSource:").append(datasourceName)
                        .append("]## getConnection() : get a non-transactional connection for [")
                        .append(datasourceName).append("](").append(etime-stime).append(" msec)").toString());
            }
        } else {
            logger.debug(new StringBuilder("##[XAPooledDataSource:").append(datasourceName)
                    .append("]## getConnection() : transactional state.").toString());
            try {
                // regist this server-side's xa-resource in the active-transaction.
                XASession xasession = tr.getXASession(getDatasourceName());
                // Sessions are looked up by data source name. Later calls in the same transaction
                // reuse the same xa-session and its connection instead of enlisting again.
                if (xasession == null) {
                    logger.debug(new StringBuilder("##[XAPooledDataSource:").append(datasourceName)
                            .append("]## getConnection() : a xa session for [")
                            .append(datasourceName).append("] has not started yet, so we start a new one.").toString());
                    XAConnection xacon = getXAConnection();
                    // The flag stays false if the XASession constructor or enlistResource throws.
                    // The finally block then closes the pooled xa-connection so it does not leak.
                    // Once enlisted, the session holds it and it is left open.
                    boolean enlisted = false;
                    try {
                        xasession = new XASession(getDatasourceName(), xacon);
                        tr.enlistResource(xasession);
                        enlisted = true;
                    } finally {
                        if (!enlisted) {
                            try {
                                xacon.close();
                            } catch (SQLException e) {
                                // A close failure is only logged, so it cannot replace the
                                // exception that is already propagating from the constructor or
                                // the enlistment.
                                logger.warn("cannot close the xa-connection.", e);
                            }
                        }
                    }
                }
                // get a connection for this global-transaction.
                con = xasession.getConnection();
            }
            catch (RollbackException ex) {
                // getConnection may only throw SQLException, so the transaction exceptions are
                // wrapped. initCause keeps the original, and it returns Throwable, hence the cast.
                throw (SQLException)new SQLException("The transaction has been marked for rollback only.").initCause(ex);
            }
            catch (IllegalStateException ex) {
                throw (SQLException)new SQLException("The transaction is not in an active state.").initCause(ex);
            }
            catch (SystemException ex) {
                throw (SQLException)new SQLException("Cannot enlist the xa-resource object.").initCause(ex);
            }
            if (logger.isDebugEnabled()) {
                etime = System.currentTimeMillis();
                logger.debug(new StringBuilder("##[XAPooledDataSource:").append(datasourceName)
                        .append("]## getConnection() : get a global-transactional connection for [")
                        .append(datasourceName).append("](").append(etime-stime).append(" msec)").toString());
            }
        }

        // do something with the connection if required.
        return afterGetConnection(con);
    }

    /******************************************************************************************************************
     * get a xa-pooled-connection from the connection pool
     *
     * @return a {@link XAConnection} object 
     * @throws SQLException in case of any infra-errors for a XA-DB-Connection.
     *****************************************************************************************************************/
    private XAConnection getXAConnection() throws SQLException {
        // This relies on the pool handing out XAConnection objects. Any other PooledConnection
        // fails here with a ClassCastException.
        return (XAConnection)getPooledConnection();
    }
}
