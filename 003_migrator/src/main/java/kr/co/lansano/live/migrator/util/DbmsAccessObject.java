/*
 * Base for database-backed tasks: it holds one connection per instance and runs SQL built from
 * SqlQuery objects. Callers must call initDataSource, then openConnection, before executeQuery or
 * executeUpdate, and closeConnection afterwards. initDataSource builds either a direct JDBC data
 * source from the connection info's url, user and password, or a named data source looked up
 * through DataSourceFactory. SQL text and parameters are rendered through the DbmsSupporter chosen
 * for the open connection. Result rows are copied into a ValueObject using per-column readers.
 * executeUpdate commits or rolls back at once, while executeQuery leaves the transaction alone.
 */
package kr.co.lansano.live.migrator.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import kr.co.lansano.live.dao.reader.ColumnReader;
import kr.co.lansano.live.dao.supporter.DbmsSupporter;
import kr.co.lansano.live.locator.ServiceLocatorException;
import kr.co.lansano.live.migrator.element.ConnectionInfo;
import kr.co.lansano.live.migrator.exception.TaskOpenException;
import kr.co.lansano.live.query.SqlQuery;
import kr.co.lansano.live.query.element.ResultMap;
import kr.co.lansano.live.query.element.ResultMapItem;
import kr.co.lansano.live.query.element.SqlParameter;
import kr.co.lansano.live.transaction.datasource.DataSourceFactory;
import kr.co.lansano.live.transaction.datasource.DriverMap;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.vo.ValueObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DbmsAccessObject {

	private static final Log log = LogFactory.getLog(DbmsAccessObject.class);
	
	/**
	 * Set only by initDataSource; openConnection refuses to run while it is null.
	 */
	private DataSource datasource = null;
	private String datasourceName = null;
	/**
	 * Chosen from the open connection; SQL building, statement preparation and default column
	 * readers all depend on it, so it is usable only between openConnection and closeConnection.
	 */
	private DbmsSupporter supporter = null;
	/**
	 * The single connection, with auto-commit off; null before openConnection and after
	 * closeConnection.
	 */
	private Connection con = null;
	private ConnectionInfo cinfo = null;
	
	/* 입력 문자셋 (buffer charset) */
	protected String inCharset = null;
	/* 출력 문자셋 (buffer charset) */
	protected String outCharset = null;
	
	/**
	 * Protected, so instances come only from subclasses; the connection info can be supplied later
	 * through setConnectionInfo.
	 */
	protected DbmsAccessObject() {}
	
	protected DbmsAccessObject(ConnectionInfo cinfo) {
		this.cinfo = cinfo;
	}
	
	public void setConnectionInfo(ConnectionInfo cinfo) {
		this.cinfo = cinfo;
	}
	
	public ConnectionInfo getConnectionInfo() {
		return this.cinfo;
	}
	
	/**
	 * commit and rollback act on the connection from openConnection and need it to be open.
	 */
	protected void commit() throws SQLException {
		con.commit();
	}

	protected void rollback() throws SQLException {
		con.rollback();
	}
	
	protected void initDataSource() throws TaskOpenException {

		if (this.cinfo == null) {
			throw new TaskOpenException("connection info is not defined.");
		}
		
		this.datasourceName = this.cinfo.getName();
		// The charsets are taken only when both are set; if either one is missing, both keep their
		// current values (null for a new instance).
		if (!StringHelper.isNull(this.cinfo.getProperty("outcharset"))
			&& !StringHelper.isNull(this.cinfo.getProperty("incharset"))) {
			this.inCharset = cinfo.getProperty("incharset");
			this.outCharset = cinfo.getProperty("outcharset");
		}
		
		// A url property selects the direct JDBC path; without one, the connection info's name is
		// used as a registered data source name.
		if (!StringHelper.isNull(this.cinfo.getProperty("url"))) {
			String type = this.cinfo.getType();
			// The driver key is the dbms type plus ".simple"; a type with no mapped driver is
			// rejected before any other property is checked.
			String driver = DriverMap.getVendorDriver(type + ".simple");
			
			if (StringHelper.isNull(driver)) {
				throw new TaskOpenException(type + " is not supported dbms.");
			}
			
            String url = this.cinfo.getProperty("url");
            String username = this.cinfo.getProperty("user");
            String password = this.cinfo.getProperty("password");
            
            // url cannot be empty here because of the outer check; user and then password are
            // checked in that order, and the first missing one is reported.
            if (StringHelper.isNull(url)) {
            	throw new TaskOpenException("jdbc url is not defined.");
            } else if (StringHelper.isNull(username)) {
            	throw new TaskOpenException("jdbc connection username is not defined.");
            } else if (StringHelper.isNull(password)) {
            	throw new TaskOpenException("jdbc connection password is not defined.");
            }
            
            kr.co.lansano.live.transaction.datasource.DataSource ds = 
            			new kr.co.lansano.live.transaction.datasource.DataSource();
            ds.setDsn(this.datasourceName);
            ds.setDriver(driver);
            ds.setUrl(url);
            ds.setUsername(username);
            ds.setPassword(password);
            // openConnection also turns auto-commit off on either path, so changes persist only
            // through commit().
            ds.setAutocommit(false);
            
            this.datasource = ds;
		} else {
	        try {
	        	// A lookup failure and a missing driver class are both wrapped in
	        	// TaskOpenException, keeping the cause.
	        	this.datasource = DataSourceFactory.getDataSource(this.datasourceName);
	            if (log.isInfoEnabled()) {
	            	log.info("init datasource...OK");
	            }
	        } catch(ServiceLocatorException ex) {
	        	throw new TaskOpenException("cannot lookup datasource : " + this.datasourceName, ex);
	        } catch(ClassNotFoundException ex) {
	        	throw new TaskOpenException("class not found.", ex);
	        }
		}
	}
	
	/**
	 * If the DBMS is not supported, the exception comes after the connection was obtained and
	 * stored in con; closeConnection still releases it.
	 */
	protected void openConnection() throws TaskOpenException {
		
		if (this.datasource == null) {
			throw new TaskOpenException("datasource is not initialized.");
		}
		
        try {
            this.con = this.datasource.getConnection();
            this.con.setAutoCommit(false);
            
            // Initialize the Supporter Instance..... 
            this.supporter = DbmsSupporter.getInstance(this.con);
            
            if (this.supporter == null) {
            	throw new TaskOpenException("not supported DBMS.");
            }
            
            if (log.isInfoEnabled()) {
            	log.info("connecting to DB...OK");
            }
        } catch (SQLException ex) {
        	throw new TaskOpenException("cannot connect to DB : "+this.datasourceName, ex);
        }
	}
	
	/**
	 * Can be called when nothing is open. A close failure is only logged, and con and supporter
	 * are cleared either way, so a later openConnection starts fresh.
	 */
	protected void closeConnection() {
        if (this.con != null) {
            try {
                this.con.close();
            } catch (SQLException ex) {
                if (log.isErrorEnabled()) {
                    log.error("There was an error while closing a connection : ", ex);
                }
            } finally {
            	this.con = null;
            }
        }
        
        this.supporter = null;
	}
	
	/**
	 * Closes the result set before its statement; each close failure is logged and swallowed so
	 * that the second close still runs. Either argument may be null.
	 */
	protected void close(Statement stmt, ResultSet rs) {
        // result set
        try {
            if (rs != null) rs.close();
        } catch (SQLException ex) {
            if (log.isErrorEnabled()) {
                log.error("There was an error while closing a result set : ", ex);
            }
        }
        // statement
        try {
            if (stmt != null) stmt.close();
        } catch (SQLException ex) {
            if (log.isErrorEnabled()) {
                log.error("There was an error while closing a prepared statement : ", ex);
            }
        }
    }

	protected DataSource getDataSource() {
		return this.datasource;
	}
	
	protected Connection getConnection() {
		return this.con;
	}
	
	protected DbmsSupporter getSupporter() {
		return this.supporter;
	}
	
	/**
	 * Resolves each SqlParameter against valueVO at index idx, in list order, so the values line
	 * up with the parameters collected by appendSql. A ParseException becomes an SQLException
	 * whose message includes idx and the parameter name, with the original as its cause.
	 */
	protected List<Object> getParameterValues(int idx, List<SqlParameter> sqlParams, ValueObject valueVO) throws SQLException {
		
		List<Object> paraValues = new ArrayList<Object>(sqlParams.size());
		
		for(int i=0; i < sqlParams.size(); i++) {
			try {
				paraValues.add(
					sqlParams.get(i).getParameterValue(valueVO, idx, this.getSupporter(), null));
			} catch (ParseException ex) {
				throw (SQLException)new SQLException("Parsing error at "+idx+
					"th parameter("+(sqlParams.get(i)).getName()+"): " + ex.getMessage()).initCause(ex);
			}
		}
		
		return paraValues;
	}
	
	/**
	 * Lookup order: the result map entry for the column label, then the result map entry for the
	 * JDBC type code, then the supporter's default reader for the type and type name. A result map
	 * item without a reader also falls through to the supporter.
	 */
	protected ColumnReader getColumnReader(String colName, int type, String typeName, ResultMap rmap) {
		ResultMapItem result = null;
		ColumnReader reader = null;
		if (rmap != null) {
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

	protected ValueObject executeQuery(SqlQuery query, 
			ValueObject paramVO) throws SQLException {
		
		return executeQuery(query, paramVO, 0); 
	}
	
	/**
	 * A topn of 0 or less leaves the SQL as built; a positive value lets the supporter rewrite it
	 * to limit the rows, so topn 10 asks for at most ten.
	 */
	protected ValueObject executeQuery(SqlQuery query, 
			ValueObject paramVO, int topn) throws SQLException {

		long stime = System.currentTimeMillis();
		long etime = 0L;
		PreparedStatement ps = null;
		ResultSet rs = null;
		ValueObject rsVO = new ValueObject();
		List<Object> params = null;
		String sql = null;
		int count = 0;
		try {
			StringBuilder sb = new StringBuilder();
			List<SqlParameter> sqlParams = new ArrayList<SqlParameter>();
			// appendSql writes the SQL text into sb and collects its parameters into sqlParams,
			// using the supporter for the open DBMS.
			query.appendSql(paramVO, sb, sqlParams, this.getSupporter());
			
			sql = sb.toString();
			
			if (topn > 0) {
				sql = this.getSupporter().generateTopSql(sql, topn);
			}
			
			params = getParameterValues(0, sqlParams, paramVO);

			ps = this.getSupporter().prepareStatement(this.getConnection(), sql, params);
			rs = ps.executeQuery();
			
			count = fetchResultSet(rs, rsVO, query.getResultMap());
			
			// The info line carries the elapsed milliseconds, the bound parameters, the row count
			// and the SQL; the catch block logs the same shape with the error message in place of
			// the count, then rethrows.
			if (log.isInfoEnabled()) {
				etime = System.currentTimeMillis();
				log.info("execute query |" + Long.toString(etime - stime) + " msec|param=" + params + 
						"|" + count+" records|" + sql + "|"+ Long.toString(etime - stime) + " msec");
			}
			
		} catch(SQLException ex) {
			if (log.isInfoEnabled()) {
				etime = System.currentTimeMillis();
				log.info("execute query |" + Long.toString(etime - stime) + " msec|param=" + params + 
						"|" + ex.getMessage() + "|" + sql + "|"+ Long.toString(etime - stime) + " msec");
			}
			throw ex;
		} finally {
			// Runs on success and on failure; only the statement and result set are closed, and
			// the connection stays open for further calls.
			close(ps, rs);
		}
		
		return rsVO;
	}

	/**
	 * Keys are column labels in lower case, so a label USER_ID is stored as user_id. Readers are
	 * resolved once per column, before the row loop. Row r goes into intoVO at index r, starting
	 * from 0. The return value is the row count, and a null result set gives 0 and leaves intoVO
	 * untouched.
	 */
	protected int fetchResultSet(ResultSet rs, ValueObject intoVO, ResultMap rmap) throws SQLException {
		
		ResultSetMetaData rsmd = null;
		int getCount = 0;
		
		if (rs != null) {
			rsmd = rs.getMetaData();
			
			String[] colNames = new String[rsmd.getColumnCount()];
			ColumnReader[] readers = new ColumnReader[rsmd.getColumnCount()];
			
			for(int k=0; k < colNames.length; k++) {
				colNames[k] = rsmd.getColumnLabel(k+1).toLowerCase();
				readers[k] = getColumnReader(colNames[k], rsmd.getColumnType(k+1), rsmd.getColumnTypeName(k+1), rmap);
			}

			while (rs.next()) {
				for (int j = 0; j < colNames.length; j++) {
					int columnIndex = j + 1;
					// JDBC column indexes start at 1 while the arrays here start at 0, hence j +
					// 1.
					intoVO.set(getCount, colNames[j], readers[j].read(columnIndex, rs));
				}
				
				getCount++;
			}
		}
		
		return getCount;
	}
	
	/**
	 * Unlike executeQuery, this prepares the statement on the connection directly and binds the
	 * values with the supporter's setter, and it ends the transaction itself.
	 */
	protected int executeUpdate(SqlQuery query, ValueObject paramVO) throws SQLException {
		
		long stime = System.currentTimeMillis();
		long etime = 0L;
		
		int count = 0;
		PreparedStatement stmt = null;
		List<Object> params = null;
		String sql = null;
		
		try {
			StringBuilder sb = new StringBuilder();
			List<SqlParameter> sqlParams = new ArrayList<SqlParameter>();
			query.appendSql(paramVO, sb, sqlParams, this.getSupporter());
			
			sql = sb.toString();
			params = getParameterValues(0, sqlParams, paramVO);
			stmt = this.getConnection().prepareStatement(sql);
			this.getSupporter().setPreparedStatementParam(stmt, params);
			
			count = stmt.executeUpdate();
			
			if (log.isInfoEnabled()) {
				etime = System.currentTimeMillis();
				log.info("execute update |" + Long.toString(etime - stime) + " msec|param=" + params + 
						"|" + count + " records| " + sql +" |"+ Long.toString(etime - stime) + " msec");
			}
		} catch(SQLException ex) {
			if (log.isInfoEnabled()) {
				etime = System.currentTimeMillis();
				log.info("execute update |" + Long.toString(etime - stime) + " msec|param=" + params + 
						"|" + ex.getMessage() + "| " + sql +" |"+ Long.toString(etime - stime) + " msec");
			}
			// On failure the transaction is rolled back before the rethrow; if rollback itself
			// throws, that exception replaces the original.
			rollback();
			throw ex;
		} finally {
			close(stmt, null);
			// commit runs on both paths: on success it makes the update durable, and after a
			// rollback nothing is left pending. An exception from commit replaces any earlier one.
			commit();
		}
		
		return count;
	}
}
