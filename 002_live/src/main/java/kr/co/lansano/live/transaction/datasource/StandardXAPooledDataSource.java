/*
 * Fills the XA pool from an XADataSource supplied through a setter after construction. It applies
 * the configured auto-commit to every connection handed out, including ones drawn from reused idle
 * XAConnections. Log writer and login timeout are passed through to the source, or fall back to
 * null and 0 while it is unset.
 */
package kr.co.lansano.live.transaction.datasource;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.sql.XADataSource;

public class StandardXAPooledDataSource extends XAPooledDataSource {

    /**
     * Must be set before the first getConnection, because createPooledConnection and
     * getParentLogger use it without a null check.
     */
    protected XADataSource xads = null;



    public StandardXAPooledDataSource(Properties prop) {
        
        super(prop);
    }


    public void setXADataSource(XADataSource ds)             {  xads = ds;                      }


    protected PooledConnection createPooledConnection()  throws SQLException {

        XAConnection xacon = null;

    	 // Returned as a plain PooledConnection, but XAPooledDataSource later casts it back to
    	 // XAConnection.
    	 xacon = xads.getXAConnection();
        
        return xacon;
    }


    public PrintWriter getLogWriter() throws SQLException {

        if (xads != null) {
            return xads.getLogWriter();
        }
        return null;
    }


    public int getLoginTimeout() throws SQLException {

        if (xads != null) {
            return xads.getLoginTimeout();
        }
        return 0;
    }



    public void setLogWriter(PrintWriter out) throws SQLException {

        if (xads != null) {
            xads.setLogWriter(out);
        }
    }


    public void setLoginTimeout(int seconds) throws SQLException {

        if (xads != null) {
            xads.setLoginTimeout(seconds);
        }
    }


    /**
     * Runs on both the transactional and non-transactional paths of
     * XAPooledDataSource.getConnection, so every returned connection carries the configured
     * auto-commit mode.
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

        return xads.getParentLogger();
    }
}
