/*
 * Fills the pool in PooledDataSource from a ConnectionPoolDataSource supplied through a setter
 * after construction, and applies the configured auto-commit to every connection before it is
 * handed out. Log writer and login timeout are passed through to that source, or fall back to null
 * and 0 while it is unset.
 */
package kr.co.lansano.live.transaction.datasource;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

public class StandardPooledDataSource extends PooledDataSource {

    /**
     * Must be set before the first getConnection, because createPooledConnection and
     * getParentLogger use it without a null check.
     */
    protected ConnectionPoolDataSource cpds = null;

    public StandardPooledDataSource(Properties prop) {

        super(prop);
    }


    public void setConnectionPoolDataSource(ConnectionPoolDataSource ds) {
    		cpds = ds;
    }


    protected PooledConnection createPooledConnection() throws SQLException {

        PooledConnection pcon = null;
        // Called only when no idle connection is available; every result joins the pool and is
        // reused after close.
        pcon = cpds.getPooledConnection();

        return pcon;
    }


    public PrintWriter getLogWriter() throws SQLException {
        if (cpds != null) {
            return cpds.getLogWriter();
        }
        return null;
    }


    public int getLoginTimeout() throws SQLException {

        if (cpds != null) {
            return cpds.getLoginTimeout();
        }
        return 0;
    }



    public void setLogWriter(PrintWriter out) throws SQLException {
        if (cpds != null) {
            cpds.setLogWriter(out);
        }
    }


    public void setLoginTimeout(int seconds) throws SQLException {
        if (cpds != null) {
            cpds.setLoginTimeout(seconds);
        }
    }

    /**
     * Sets auto-commit on every connection handed out, because an idle connection being reused may
     * have been left in another mode by its previous borrower.
     */
    protected Connection afterGetConnection(Connection con) throws SQLException {

    	
        if (con != null) {
            con.setAutoCommit(jdbcAutoCommit);
        }
        return con;
    }
 
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
       
        return false;
    }

    
    public <T> T unwrap(Class<T> iface) throws SQLException {
       
        throw new SQLException("not wrapper object.");
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {

        return cpds.getParentLogger();
    }
}
