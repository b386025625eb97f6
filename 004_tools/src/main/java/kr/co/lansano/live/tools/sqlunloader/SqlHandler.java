/*
 * Wraps one JDBC connection, taken from the data source registered under the given name, and at
 * most one open prepared statement, both held in fields and reused across calls. Callers run
 * connect first, then queries or updates, and close at the end. Each new query or update closes
 * the previous statement, so a result set must be read fully before the next call. executeQuery
 * rewrites numbered $n markers into '?' placeholders and binds the matching entries of the
 * parameter array.
 */
package kr.co.lansano.live.tools.sqlunloader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kr.co.lansano.live.locator.ServiceLocatorException;
import kr.co.lansano.live.transaction.datasource.DataSourceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlHandler {

	private static final Logger logger = LoggerFactory.getLogger(SqlHandler.class);

	private String dbName = null;

	private Connection myConnection = null;

	private PreparedStatement myStmt = null;

	public SqlHandler(String dbnm) {
		dbName = dbnm;
	}

	public void connect() throws SQLException {

		// Releases any connection and statement left from an earlier connect, so reconnecting does
		// not leave the old connection open.
		close();

		try {

			myConnection = DataSourceFactory.getDataSource(dbName).getConnection();

		} catch (SQLException ex) {

			throw ex;

		} catch (ServiceLocatorException ex) {
			logger.error("Name not found for Datasource [" + dbName + "].", ex);
			// Lookup and class-loading failures are rethrown as SQLException with the original as
			// cause, so callers handle a single exception type.
			throw (SQLException) new SQLException(ex.toString()).initCause(ex);

		} catch (ClassNotFoundException ex) {
			logger.error("Class not found for Datasource [" + dbName + "].", ex);
			throw (SQLException) new SQLException(ex.toString()).initCause(ex);

		}
	}

	public void close() {

		// Statement and connection are closed in separate try blocks, so a failure closing the
		// statement still lets the connection close; each field is reset to null only when its
		// close succeeds.
		try {
			if (myStmt != null) {
				myStmt.close();
				myStmt = null;
			}
		} catch (SQLException ex) {
			logger.error("Error while closing a PreparedStatment..", ex);
		}

		try {
			if (myConnection != null) {
				myConnection.close();
				myConnection = null;
			}
		} catch (SQLException ex) {
			logger.error("Error while closing a DB Connection..", ex);
		}

	}

	public void close(ResultSet rs) {

		try {
			if (rs != null)
				rs.close();
		} catch (SQLException ex) {
			logger.error("Error while closing a ResultSet..", ex);
		}

	}

	/**
	 * With parse false the SQL is prepared as given and sqlParam is bound positionally, with
	 * sqlParam[0] going to the first '?'.
	 */
	public int executeUpdate(String rawSql, String[] sqlParam, boolean parse) throws SQLException {

		if (parse)
			return executeUpdateWithParsed(rawSql, sqlParam);

		return executeUpdateWithoutParsed(rawSql, sqlParam);
	}

	private int executeUpdateWithParsed(String rawSql, String[] sqlParam) throws SQLException {
		return 0;
	}

	private int executeUpdateWithoutParsed(String rawSql, String[] sqlParam) throws SQLException {

		int retInt = 0;
		// Closing the earlier statement also closes any result set it produced, as JDBC requires.
		if (myStmt != null) {
			myStmt.close();
			myStmt = null;
		}

		try {

			myStmt = myConnection.prepareStatement(rawSql);

			for (int i=0; i < sqlParam.length; i++) {

				myStmt.setObject(i+1, sqlParam[i]);

			}

			retInt = myStmt.executeUpdate();

		} catch (SQLException ex) {
			logger.error("Error while executing qeury..", ex);
			throw ex;
		}

		return retInt;
	}

	public ResultSet executeQuery(String rawSql, String[] sqlParam) throws SQLException {

		StringBuffer sb = new StringBuffer(rawSql.length());
		sb.append(rawSql);
		// parseSQL rewrites sb in place and returns, for each '?' in order, which sqlParam index
		// to bind. For "a=$1 or b=$1" the SQL becomes "a=? or b=?" and the indices are [1, 1], so
		// sqlParam[1] is bound twice. Each marker number must be below sqlParam.length.
		Integer[] p_idx = parseSQL(sb);

		String parsedSQL = sb.toString();

		if (myStmt != null) {
			myStmt.close();
			myStmt = null;
		}

		ResultSet rs = null;

		try {

			myStmt = myConnection.prepareStatement(parsedSQL);

			for (int i=0; i < p_idx.length; i++) {

				myStmt.setObject(i+1, sqlParam[p_idx[i].intValue()]);

			}

			rs = myStmt.executeQuery();

		} catch (SQLException ex) {
			logger.error("Error while executing qeury..", ex);
			throw ex;
		}

		// The result set stays tied to myStmt, which stays open until the next execute or close
		// call.
		return rs;
	}

	// Replaces each $n marker in the SQL with '?' and returns the parameter indices in order of appearance.
	private Integer[] parseSQL(StringBuffer rawSql) {
		char[] sqlchars = rawSql.toString().toCharArray();
		StringBuffer sb = new StringBuffer(sqlchars.length);
		StringBuffer psb = new StringBuffer();

		List<Integer> plist = new ArrayList<Integer>();
		// p_pos is -1 outside a marker; otherwise it holds the position of the '$' that opened the
		// current marker, and the digits after it collect in psb.
		int p_pos = -1;
		for (int i=0; i< sqlchars.length; i++) {

			if (p_pos >= 0) {
				if (sqlchars[i] >= '0' && sqlchars[i] <= '9') {
					psb.append(sqlchars[i]);
				} else {
					// A '$' right after a marker ends that marker and opens a new one. With no
					// digits collected, the earlier '$' is kept literally, so "$$1" becomes "$?".
					if (sqlchars[i] == '$') {
						p_pos = i;
						if (psb.length() > 0) {
							Integer p_index = new Integer(psb.toString());
							plist.add(p_index);
							psb.setLength(0);
							sb.append((char)'?');
						} else {
							sb.append('$');
						}
					} else {
						p_pos = -1;
						if (psb.length() > 0) {
							Integer p_index = new Integer(psb.toString());
							plist.add(p_index);
							psb.setLength(0);
							sb.append((char)'?');
						} else {
							sb.append('$');
						}
						// The character that ended the marker is copied after the '?' or '$'
						// written for it.
						sb.append(sqlchars[i]);
					}
				}
			} else {
				if (sqlchars[i] == '$') {
					p_pos = i;
				} else {
					sb.append(sqlchars[i]);
				}
			}
		}
		// A marker running to the end of the text is closed here the same way, so "x=$2" becomes
		// "x=?".
		if (p_pos >= 0) {
			p_pos = -1;
			if (psb.length() > 0) {
				Integer p_index = new Integer(psb.toString());
				plist.add(p_index);
				psb.setLength(0);
				sb.append((char)'?');
			} else {
				sb.append('$');
			}
		}
		rawSql.setLength(0);
		rawSql.append(sb.toString());
		logger.debug("Parsed SQL : \r\n" + sb.toString());
		return plist.toArray(new Integer[0]);
	}

}
