/*
 * Reads rows for a migration from a database through a prepared select statement. open() must come
 * first: it builds the query from the QueryInfo given to setQuery, opens the connection inherited
 * from DbmsAccessObject, runs the statement and maps one ColumnReader to each result column. Only
 * after that does get() return rows. Each get() moves the shared ResultSet forward one row and
 * copies every column into a ValueObject keyed by the lower-cased column label, re-encoding text
 * when both charsets are set. close() releases the statement, result set and connection and leaves
 * the source closed.
 */
package kr.co.lansano.live.migrator.source.impl;

import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import kr.co.lansano.live.dao.reader.ColumnReader;
import kr.co.lansano.live.migrator.element.Column;
import kr.co.lansano.live.migrator.element.ConnectionInfo;
import kr.co.lansano.live.migrator.element.QueryInfo;
import kr.co.lansano.live.migrator.exception.TaskOpenException;
import kr.co.lansano.live.migrator.exception.TaskReadException;
import kr.co.lansano.live.migrator.source.MigrationSource;
import kr.co.lansano.live.migrator.util.DbmsAccessObject;
import kr.co.lansano.live.query.element.SqlParameter;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.vo.ValueObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DbmsMigrationSource extends DbmsAccessObject implements MigrationSource
{
	private static final Log log = LogFactory.getLog(DbmsMigrationSource.class);
	
	/**
	 * Lifecycle values kept in state; only SOURCE_CONNECTED lets get() run, and open() sets it
	 * last, after every earlier step has succeeded.
	 */
	private static final int SOURCE_NOT_INITIALIZED = 0;
	private static final int SOURCE_CONNECTED = 1;
	private static final int SOURCE_CLOSED = 2;
	
	private PreparedStatement fetchStmt = null;
	private ResultSet fetchRS = null;
	/**
	 * columnName[k] and columnReader[k] both describe result column k+1; setColumnReaders fills
	 * the two arrays together, so they always have the same length.
	 */
	private String[] columnName = null;
	private ColumnReader[] columnReader = null;
	
	private int fetchCount = 0;
	/**
	 * Passed to executeQuery as topn; zero or less leaves the SQL as it is, and get() does not
	 * count rows against this limit.
	 */
	private int maxFetch = 0;
	
	/**
	 * JDBC fetch size hint for the select statement; setProperties may replace it with the
	 * "fetchsize" property.
	 */
	private int fetchSize = 5000;
	
	private QueryInfo query = null;
	private ValueObject parameterVO = null;
	
	private int state = SOURCE_NOT_INITIALIZED;
	
	public DbmsMigrationSource(ConnectionInfo cinfo)
	{
		super(cinfo);
	}

	@Override
	public void setMaxFetch(int max)
	{
		this.maxFetch = max;
	}
	
	@Override
	public void open() throws TaskOpenException
	{
		long stime = System.currentTimeMillis();
		// Reset here so the count covers only rows read since this open.
		fetchCount = 0;
		
		// 쿼리 생성
		buildQuery();
		
		// connection 연결
		initDataSource();
		openConnection();
		
		// 쿼리 실행
		executeQuery(maxFetch);
		// column-reader mapping
		setColumnReaders();
		
		state = SOURCE_CONNECTED;
		
		if (log.isInfoEnabled()) log.info("source opened successfully. (" + (System.currentTimeMillis()-stime) + " msec)");
	}
	
	@Override
	public int getFetchCount()
	{
		return this.fetchCount;
	}
	
	public void setQuery(QueryInfo sql)
	{
		this.query = sql;
	}
	
	/**
	 * query 생성
	 */
	private void buildQuery() throws TaskOpenException
	{
		query.buildQuery();
	}
	
	@Override
	public void setParameters(ValueObject pVO)
	{
		this.parameterVO = pVO;
	}
	
	@Override
	public void setProperties(Properties prop)
	{
		// The current fetchSize is the default, so a missing key keeps it; a value that does not
		// parse as an integer is skipped the same way, e.g. "abc" leaves 5000.
		String fsize = prop.getProperty("fetchsize", String.valueOf(fetchSize));
		
		if(!StringHelper.isNull(fsize))
		{
			try
			{
				fetchSize = Integer.parseInt(fsize);
			}
			catch(Exception ex)
			{
				
			}
		}
	}
	
	@Override
	public void close()
	{
		// statement close
		close(this.fetchStmt, this.fetchRS);
		// connection close
		closeConnection();
		
		// References are dropped after release so later calls see no stale result set; state
		// becomes SOURCE_CLOSED, which makes isClosed() true.
		this.fetchRS = null;
		this.fetchStmt = null;
		this.parameterVO = null;
		this.columnName = null;
		this.columnReader = null;
		this.state = SOURCE_CLOSED;
	}
	
	@Override
	public boolean isClosed()
	{
		// True both before open() and after close(), since only SOURCE_CONNECTED counts as open.
		return this.state != SOURCE_CONNECTED;
	}
	
	@Override
	public List<Column> getColumns()
	{
		List<Column> columns = new ArrayList<Column>();
		// Before open() or after close() the name array is null, so an empty list is returned.
		if(this.columnName != null)
		{
			for(int i=0; i<this.columnName.length; i++)
			{
				// 이름 이외의 정보는 설정하지 않음
				columns.add(new Column(this.columnName[i], null, null, null, null, 0, false));
			}
		}
		return columns;
	}
	
	@Override
	public ValueObject get() throws TaskReadException
	{
		ValueObject retVO = null;
		
		// open 확인
		if(this.state != SOURCE_CONNECTED)
		{
			throw new TaskReadException("source not open.");
		}
		
		try
		{
			// When next() returns false, retVO stays null and fetchCount is not raised; the null
			// tells the caller there is no more data.
			if(this.fetchRS.next())
			{
				retVO = new ValueObject();
				
				for(int j=0; j<this.columnName.length; j++)
				{
					// JDBC columns are 1-based, so array slot j reads result column j+1.
					int columnIndex = j+1;
					Object data = this.columnReader[j].read(columnIndex, this.fetchRS);
					
					// A String is turned into inCharset bytes and those bytes are decoded again as
					// outCharset.
					if (!StringHelper.isNull(this.outCharset) && !StringHelper.isNull(this.inCharset))
					{
						if (data instanceof String)
						{
							data = new String(((String)data).getBytes(this.inCharset), this.outCharset);
						}
						else if (data instanceof char[])
						{
							// A char array is handled as one byte per char, keeping only the low 8
							// bits, e.g. 0x00B0 becomes byte 0xB0; the bytes are decoded as euc-kr
							// whatever outCharset holds.
							char[] chars = (char[])data;
							byte[] bytes = new byte[chars.length];
							for (int i=0; i<bytes.length; i++) bytes[i] = (byte)(chars[i] & 0xff);
							data = new String(bytes, "euc-kr");
						}
					}
					
					retVO.set(this.columnName[j], data);
				}
				
				fetchCount++;
			}
			
			return retVO;
		}
		catch (SQLException ex)
		{
			throw new TaskReadException("source read error.", ex);
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new TaskReadException("'euc-kr' is not unsupported.", ex);
		}
	}
	
	/**
	 * select 쿼리 실행
	 * @throws TaskOpenException 
	 */
	private void executeQuery(int topn) throws TaskOpenException
	{
		// Checks run in this order: connection, query definition, then query type; any failure
		// ends open() before a statement is created.
		if (this.getConnection() == null)
		{
			throw new TaskOpenException("source is not connected.");
		}
		
		if (this.query.getQuery() == null)
		{
			throw new TaskOpenException("query not defined.");
		}
		
		// 0 : select
		if(this.query.getQueryType(parameterVO, getSupporter()) != 0)
		{
			throw new TaskOpenException("query is not select.");
		}
		
		String sql = null;
		try
		{
			long stime = System.currentTimeMillis();
			
			// sql 추출
			StringBuilder sb = new StringBuilder();
			List<SqlParameter> sqlParams = new ArrayList<SqlParameter>();
			// appendSql writes the SQL text into sb and collects its bind parameters in sqlParams;
			// getParameterValues then takes their values from parameterVO for the prepared
			// statement.
			this.query.getQuery().appendSql(this.parameterVO, sb, sqlParams, getSupporter());
			sql = sb.toString();
			
			// table information mode
			if (topn > 0) sql = getSupporter().generateTopSql(sql, topn);
			
			// When topn is positive, the SQL logged and prepared here is the one rewritten by the
			// supporter's generateTopSql.
			log.info(sql);
			this.fetchStmt = getSupporter().prepareStatement(this.getConnection(), sql, getParameterValues(0, sqlParams, this.parameterVO));
			this.fetchStmt.setFetchSize(this.fetchSize);
			
			if(log.isInfoEnabled()) log.info("begin select query...");
			this.fetchRS = this.fetchStmt.executeQuery();
			if(log.isInfoEnabled()) log.info("select query...OK (" + (System.currentTimeMillis()-stime) + " msec)");
		}
		catch(SQLException ex)
		{
			throw new TaskOpenException("cannot execute query to source.", ex);
		}
	}
	
	/**
	 * 이관에 필요한 컬럼 정보 추출
	 * - metadata 추출
	 * - column reader 추출
	 * @throws TaskOpenException 
	 */
	private void setColumnReaders() throws TaskOpenException
	{
		// Needs the fetchRS set by executeQuery, so open() must call this after it.
		if (this.fetchRS == null)
		{
			throw new TaskOpenException("query not executed.");
		}
		
		try
		{
			ResultSetMetaData rsmd = null;
			
			rsmd = fetchRS.getMetaData();
			
			this.columnName = new String[rsmd.getColumnCount()];
			this.columnReader = new ColumnReader[rsmd.getColumnCount()];

			for (int k=0; k<columnName.length; k++)
			{
				// Labels are lower-cased so the ValueObject keys do not depend on the case the
				// database reports, e.g. CUST_ID becomes cust_id.
				this.columnName[k] = rsmd.getColumnLabel(k+1).toLowerCase();
				// column reader mapping
				this.columnReader[k] = getColumnReader(columnName[k], rsmd.getColumnType(k+1), rsmd.getColumnTypeName(k+1), query.getQuery().getResultMap());
			}
			
			if (log.isInfoEnabled()) log.info("get column metadata...OK");		
		}
		catch (SQLException ex)
		{
			throw new TaskOpenException("cannot read metadata.", ex);
		}
	}
}
