package kr.co.lansano.live.transaction;

import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p> 
 * Live-Session class.  
 * </p>
 * 
 * 
 */
public class Session {
	
	/** logger */
	private static final Logger logger = LoggerFactory.getLogger(Session.class);
	
	/** Native Connection Object */
	private Connection txConnection = null;
	/** Datasource Name */
	private String txDatasourceName = null;
	/** reference count of a session */
	private int refCount = 0;
	/** current stage of the session */
	private int state = -1;
	
	
	/**
	 * A session is closed
	 */
	public static final int STATE_CLOSED = -1;
	/**
	 * A session is in the INACTIVE state
	 */
	public static final int STATE_INACTIVE = 0;
	/**
	 * A session is in the ACTIVE state
	 */
	public static final int STATE_ACTIVE = 1;
	
	/**
	 * Live JDBC Session
	 * @param dsn 	 Datasource Name
	 * @param con 	 Real Connection
	 */
	public Session(String dsn, Connection con) {
		// A new session starts INACTIVE with no references; start() must move it to ACTIVE before
		// getConnection() will hand out connections.
		txConnection = con;
		txDatasourceName = dsn;
		refCount = 0;
		state = STATE_INACTIVE;
	}

	/**
	 * Return Datasource Name
	 * @return Datasource Name
	 */
	public String getDataSourceName() {
		return txDatasourceName;
	}

	/**
	 * Get Real Connection
	 * @param  dsn   Datasource Name
	 * @return       A Real Connection 
	 * @throws javax.transaction.NotSupportedException  
	 */
	public kr.co.lansano.live.transaction.sql.Connection getConnection(String dsn) 
			throws javax.transaction.NotSupportedException {
		// Connections are handed out only between start() and commit()/rollback().
		if (state != STATE_ACTIVE)
			throw new IllegalStateException("Transaction is not in the active state.");
		// A session with no datasource name accepts any dsn; otherwise the dsn must match exactly.
		if( txDatasourceName != null && !txDatasourceName.equals(dsn) ) {
			logger.debug("##[Session]## getConnection() : datasource name does not match with the current name.");
			throw new javax.transaction.NotSupportedException();
		}
		// Each returned wrapper counts as one reference, released by closeConnection() with this
		// native connection.
		++refCount;
		
		logger.debug("##[Session]## getConnection() : get a local-transactional connection. ref count = " + refCount);
		return new kr.co.lansano.live.transaction.sql.Connection(txConnection, this);
	}

	/**
	 * Close Real Connection
	 * @param con  Real Connection
	 * @throws SQLException
	 */
	public void closeConnection(java.sql.Connection con) throws SQLException {
		// Connections other than this session's native one are ignored, as are calls after the
		// native connection is closed.
		if (txConnection == null || txConnection != con)
			return;
		// The count never drops below zero, so extra release calls are harmless.
		if( refCount > 0 ) {
			--refCount;
			logger.debug("##[Session]## closeConnection() : decrease a reference count. ref count = " + refCount);
		}
		
		// A close() that found references still open is finished here when the last one is
		// released.
		if (refCount <= 0 && state == STATE_CLOSED) {
			logger.debug("##[Session]## closeConnection() : close the native connection.");
			txConnection.close();
			txConnection = null;
		}
	}
	
	/**
	 * session commit
	 * @throws SQLException
	 */
	public void commit() throws SQLException {
		logger.debug("##[Session]## commit()");
		// Moves ACTIVE to INACTIVE; from any other state this throws before touching the
		// connection.
		int nextState = checkState(STATE_INACTIVE);
		try {
			if (txConnection != null) {
				txConnection.commit();
			}
		} finally {
			// Set before close(), because close() only accepts INACTIVE or CLOSED as the current
			// state.
			state = nextState;
			close();
		}
	}
	
	
	/**
	 * session rollback
	 * @throws SQLException
	 */
	public void rollback() throws SQLException {
		logger.debug("##[Session]## rollback()");
		// Same transition and ordering as commit().
		int nextState = checkState(STATE_INACTIVE);
		try {
			if (txConnection != null) {
				txConnection.rollback();
			}
		} finally {
			state = nextState;
			close();
		}
	}
	
	
	/**
	 * Session Start
	 */
	public void start() {
		logger.debug("##[Session]## start()");
		int nextState = checkState(STATE_ACTIVE); 
		state = nextState;
	}
	
	
	/**
	 * Connection Close
	 * @throws SQLException
	 */
	public void close() throws SQLException {
		logger.debug("##[Session]## close()");
		// Allowed only from INACTIVE or CLOSED, so an ACTIVE session must be committed or rolled
		// back first.
		int nextState = checkState(STATE_CLOSED);
		try {
			// With references still open, the native close is deferred to closeConnection().
			if (refCount <= 0) {
				logger.debug("##[Session]## close() : close the native connection.");
				txConnection.close();
				txConnection = null;
			}
		} finally {
			// The state becomes CLOSED even if closing the native connection throws.
			state = nextState;
		}
	}
	
	/**
	 * validate trasition
	 * @param next
	 * @return
	 */
	private int checkState(int next) {
		// Allowed moves: INACTIVE to ACTIVE or CLOSED, ACTIVE to INACTIVE, and CLOSED to CLOSED
		// only; any other move throws.
		boolean valid = false;
		switch( state ) {
			case STATE_CLOSED:
				valid = (next == STATE_CLOSED );
			 	break;
			case STATE_INACTIVE:
				valid = (next == STATE_ACTIVE || next == STATE_CLOSED );
				break;
			case STATE_ACTIVE:
				valid = (next == STATE_INACTIVE );
				break;
			default:
				valid = false;
		}
		if( !valid )
			throw new IllegalStateException("Illegal state of a local session. [" +state+ "].");
		return next;
	}

}
