/*
 * Makes connection lookup depend on the current transaction. Outside a transaction, a connection
 * is taken from the pool and wrapped. Inside one, a pooled XAConnection is wrapped in an XASession
 * that is enlisted with the transaction. Sessions are looked up by data source name, so repeated
 * calls within one transaction reuse one XAConnection per data source. Pooling, the event listener
 * and afterGetConnection come from PooledDataSource; subclasses must create XAConnection objects,
 * since getXAConnection casts whatever the pool returns.
 */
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

/**
 * XAPooledDataSource is an XADataSource with connection pooling.
 *
 * @see  XAConnection
 * @see  PooledDataSource
 */
public abstract class XAPooledDataSource extends PooledDataSource {

    private static final Logger logger = LoggerFactory.getLogger(XAPooledDataSource.class);

    public XAPooledDataSource(Properties props) {

        super(props);
    }



    /*************************************************
              javax.sql.DataSource Interface
     *************************************************/

    /**
     * Get a database connection.
     */
    public Connection getConnection() throws SQLException {

        kr.co.lansano.live.transaction.sql.Connection con = null;
        long stime = System.currentTimeMillis();
        long etime = 0;


        // try to get current transaction.
        Transaction tr = (Transaction)TransactionFactory.getTransactionManager().getTransaction();

        // Unlike the parent, the auto-commit setting plays no part here; any non-null transaction
        // selects the XA path.
        if (tr == null) {
            // non-transactional state.

            logger.debug("##[XAPooledDataSource:" + datasourceName
                    + "]## getConnection()"
                    + " : non-transactional state.");

            // just get a native connection.
            con = new kr.co.lansano.live.transaction.sql.Connection(getXAConnection().getConnection());

            if (logger.isDebugEnabled()) {
                etime = System.currentTimeMillis();
                logger.debug("##[XAPooledDataSource:" + datasourceName
                    + "]## getConnection()"
                   
                    + " : get a non-transactional connection"
                    + " for [" + datasourceName + "]"
                    + "(" + (etime - stime) + " msec)");
            }
        }
        else {   // 트랜잭션 실행 구문 중 XA 일 경우 

            logger.debug("##[XAPooledDataSource:" + datasourceName
                    + "]## getConnection()"
                    + " : transactional state.");

            try {
                // get a XA-aware session.
                XASession xasession = (XASession)tr.getXASession(getDatasourceName());

                if (xasession == null) {

                    logger.debug("##[XAPooledDataSource:" + datasourceName + "]## getConnection()"
                        + " : a xa session for [" + datasourceName + "]"
                        + " has not started yet, so we start a new one.");

                    // Borrowed from the pool, so closing it releases its active slot and lets
                    // another waiting borrower proceed.
                    XAConnection xacon = getXAConnection();
                    xasession = new XASession(getDatasourceName(), xacon);
                    boolean enlisted = false;
                    // If enlistResource throws, enlisted stays false and the finally block closes
                    // the XAConnection. The original exception still propagates to the catch
                    // clauses below.
                    try {
                        tr.enlistResource(xasession);
                        enlisted = true;
                    }
                    finally {
                        if (!enlisted) {
                            try {
                                xacon.close();
                            }
                            catch (SQLException closeEx) {
                                // A close failure is only logged, so it does not hide the
                                // enlistment error that is already propagating.
                                logger.warn("##[XAPooledDataSource:" + datasourceName + "]## getConnection()"
                                    + " : cannot close the xa connection.", closeEx);
                            }
                        }
                    }
                }

                // Reached for both new and existing sessions, so every call in a transaction gets
                // its connection through the enlisted session.
                con = xasession.getConnection();
            }
            catch (RollbackException ex) {
                // Each transaction failure is mapped to a SQLException that keeps the original as
                // its cause: rollback-only here, inactive transaction and enlistment failure
                // below.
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
                logger.debug("##[XAPooledDataSource:" + datasourceName
                    + "]## getConnection()"
                    
                    + " : get a global-transactional connection"
                    + " for [" + datasourceName + "]"
                    + "(" + (etime - stime) + " msec)");
            }
            
          
        }

        // Both paths end here, so the subclass defaults apply whether or not a transaction is
        // active.
        return afterGetConnection(con);
    }



    /*****************************************************************************
    						PooledConnection & XAConneciton 의 Getter
     *****************************************************************************/
    private XAConnection getXAConnection()  throws SQLException {

        // Throws ClassCastException if a subclass's createPooledConnection returns a
        // PooledConnection that is not an XAConnection.
        return (XAConnection)getPooledConnection();
    }

}
