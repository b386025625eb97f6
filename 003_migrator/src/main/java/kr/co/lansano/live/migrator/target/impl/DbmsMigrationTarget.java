/*
 * Writes batches of rows into one database table. open chooses an INSERT, MERGE or keyed DELETE
 * statement from the write mode and the registered columns. setProperties should run before open,
 * since open reads the mode, reject-file and hint settings it stores; otherwise the defaults
 * apply. Each put first sends the whole batch as one JDBC batch; if that fails, the batch is
 * rolled back and the rows are retried one by one, with failed rows written to the reject file.
 * The success, fail and total counters shared by these paths feed getReturn and getFailCount.
 */
package kr.co.lansano.live.migrator.target.impl;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.migrator.element.Column;
import kr.co.lansano.live.migrator.element.ConnectionInfo;
import kr.co.lansano.live.migrator.exception.TaskOpenException;
import kr.co.lansano.live.migrator.exception.TaskReadException;
import kr.co.lansano.live.migrator.exception.TaskWriteException;
import kr.co.lansano.live.migrator.target.MigrationTarget;
import kr.co.lansano.live.migrator.util.ConsoleLogger;
import kr.co.lansano.live.migrator.util.DbmsAccessObject;
import kr.co.lansano.live.migrator.util.LogWriter;
import kr.co.lansano.live.query.SqlQuery;
import kr.co.lansano.live.query.element.SqlParameter;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.vo.ValueObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 대상 테이블로 lengthcheck없이 JDBC statement의 batch방식으로 Row를 기록하는 클래스 
 * 대상 테이블로 기록에 문제가 발생하는 경우 reject file로 rejected rows를 기록.
 *
 */
public class DbmsMigrationTarget extends DbmsAccessObject implements MigrationTarget{
	private static final Log log = LogFactory.getLog(DbmsMigrationTarget.class);
	public static final String NEWLINE = System.getProperty("line.separator");
	
	/**
	 * Accepted values are replace, append, upsert and delete; anything else makes open fail.
	 */
	private String writeMode = "replace";
	private String tableName = null;
	private List<Column> columns = new ArrayList<Column>();
	
	private SqlQuery writeQuery = null;
	
	/**
	 * succCount and failCount count rows and are updated by executeBatch and executeUpdate;
	 * totalCount counts rows received by put; putCount counts put calls. open resets all four.
	 */
	private int succCount = 0;
	private int failCount = 0;
	private int totalCount = 0;
	private int putCount = 0;
	
	/**
	 * Null when logoff is set, in which case rejected rows are counted but not written anywhere.
	 */
	private LogWriter logWriter = null;
	private String logFilenamePrefix = "";
	private String logFilename = "reject.log";
	private String logCharset = "euc-kr";
	private boolean logClear = true;
	private boolean logOff = false;
	/**
	 * Inserted verbatim after the leading keyword of the INSERT, MERGE and DELETE statements;
	 * empty by default.
	 */
	private String sqlHint = "";
	/**
	 * When false, the first failing row in the row-by-row retry ends put with an exception.
	 */
	private boolean skipError = false;
	
	public DbmsMigrationTarget() {
		super();
	}
	/**
	 * @param cinfo
	 */
	public DbmsMigrationTarget(ConnectionInfo cinfo ) {
		super(cinfo);
	}
	
	/**
	 * 대상 테이블에 Write할 칼럼 등록
	 * 
	 * @param col
	 */
	public void addColumn(Column col){
		this.columns.add(col);
	}
	
	/**
	 * 대상 테이블에 Write할 칼럼 등록
	 * 
	 * @param cols
	 */
	public void addColumn(List<Column> cols){
		this.columns.addAll(cols);
	}
	@Override
	public void setProperties(Properties prop){
		// Lowercased so that Upsert and upsert select the same statement.
		writeMode = prop.getProperty("mode", writeMode).toLowerCase();
		
		String runResume = prop.getProperty("resume","false");
		// Resuming must not wipe rows already copied, so replace turns into append, which builds
		// the same INSERT without clearing the table. The resume check is case-sensitive: only the
		// exact string true counts.
		if (runResume.equals("true") && writeMode.equals("replace")){
			writeMode = "append";
		}
		
		// Boolean.valueOf treats any value other than true, ignoring case, as false.
		skipError = Boolean.valueOf(prop.getProperty("skiperror", String.valueOf(skipError)));
		
		logFilenamePrefix = prop.getProperty("logfile_prefix", logFilenamePrefix);
		logFilename = prop.getProperty("logfile", logFilename);
		logCharset = prop.getProperty("logcharset", logCharset);
		logClear = Boolean.valueOf(prop.getProperty("logclear", String.valueOf(logClear)));
		logOff = Boolean.valueOf(prop.getProperty("logoff", String.valueOf(logOff)));
		sqlHint = prop.getProperty("sqlhint", sqlHint);
	}
	/**
	 * close the target connection and the reject file
	 */
	public void close() {
		closeConnection();
		// Cleared so that a repeated close does not close the writer twice.
		if (logWriter != null){
			logWriter.close();
			logWriter = null;
		}
		
		// With the statement dropped, put cannot be used again until open rebuilds it.
		writeQuery = null;
	}
	/**
	 * open the target database.
	 * 
	 * @throws TaskOpenException
	 */
	@Override
	public void open(int mode, String uid) throws TaskOpenException {
		long stime = System.currentTimeMillis();
		
			try{
				// The reject file is opened before the database, so a file that cannot be created
				// fails open before any connection is made.
				if (!logOff){
					// Example: prefix out/, logfile reject.log and uid 7 give out/reject.log.7;
					// with a null uid the name is out/reject.log.
					String filename = 
						(uid == null)?
							logFilenamePrefix + logFilename :
							logFilenamePrefix + logFilename + "." + uid;
					logWriter = new LogWriter(filename, logCharset, logClear);
				}
			}catch (IOException ex){
				throw new TaskOpenException("cannot open reject file : " + logFilename, ex);
			}
		
		initDataSource();
		openConnection();
		
		// The table name comes from the connection properties; getTargetColumns and every
		// generated statement depend on it.
		tableName = getConnectionInfo().getProperty("table");
		if (StringHelper.isNull(tableName)){
			throw new TaskOpenException("target table is not defined.");
		}
		
		ContextManager.getServiceContext();
		
		// mode 2 may run without columns
		if (columns.size() == 0 && mode != 2){
			throw new TaskOpenException("no columns to write.");
		}
		
		if ("replace".equals(writeMode)) {
			// Replace empties the table before the first put; mode 2 skips this, so existing rows
			// stay.
			if (mode != 2) clearTable();
			writeQuery = new SqlQuery(generateInsertQuery());
		}else if ("append".equals(writeMode)) {
			writeQuery = new SqlQuery(generateInsertQuery());
		}else if ("upsert".equals(writeMode)) {
			writeQuery = new SqlQuery(generateUpsertQuery());
		}else if ("delete".equals(writeMode)) {
			writeQuery = new SqlQuery(generateDeleteQuery());
		}else{
			throw new TaskOpenException("unknown mode : " + writeMode);
		}
		
		// Counters restart at each open, so getReturn covers only this run.
		succCount = 0;
		failCount = 0;
		totalCount = 0;
		putCount = 0;
		
		if (log.isInfoEnabled()){
			log.info("target opened successfully. (" + (System.currentTimeMillis() - stime) + " msec)");
		}
	}

	/**
	 * put row into db with batch operation.
	 * if batch operation failed, do individual record operation and write rejected rows to reject file  
	 * 
	 */
	@Override
	public void put(ValueObject insertVO) throws TaskWriteException {
		putCount++;
		// The whole ValueObject is one batch; size() is its row count, and getRow(i) below uses
		// the same indexes.
		totalCount += insertVO.size();
		
		StringBuilder sb = new StringBuilder(); 
		
		List<SqlParameter> sqlParams = new ArrayList<SqlParameter>();
			// appendSql writes the statement text into sb and collects the parameter descriptors
			// into sqlParams. The same SQL serves every row; only the bound values differ.
			writeQuery.appendSql(insertVO, sb, sqlParams, getSupporter());
		
		List<?>[] paramsList = new ArrayList[insertVO.size()];

		// preparedstatement for batch
		try{
			for (int i=0; i<insertVO.size(); i++){
				// One value list per row, following sqlParams; a conversion error aborts the batch
				// before anything is sent.
				paramsList[i] = getParameterValues(i, sqlParams, insertVO);
			}
		}catch (SQLException ex){
			throw new TaskWriteException("set parameter error", ex);
		}
		
		// first try : batch operation
		try{
			// A successful batch prints * once. executeBatch commits on its own, and on failure it
			// has already rolled back, so the retry starts with none of this batch stored.
			executeBatch(sb.toString(), paramsList);
			ConsoleLogger.print("*");
		}catch (SQLException ex){
			// second try : do individual row operation
			ConsoleLogger.print("!");
			log.error("batch operation failed. retry each rows.", ex);
			
			try{
				// Every row of the batch is attempted again, because the rollback left none of
				// them in the table.
				List<Integer> errorRows = executeUpdate(sb.toString(), paramsList, skipError);
				
				if (logWriter != null){
					int idx = 0;
					for (int i=0; i<errorRows.size(); i++){
						// Indexes from executeUpdate are positions in paramsList, which match
						// insertVO rows, so the rejected row is written exactly as received.
						idx = errorRows.get(i);
						try{
							logWriter.write(insertVO.getRow(idx));
						}catch (IOException iex){
							throw new TaskWriteException("reject file write error.", iex);
						}
					}
				}
			}catch (SQLException e){
				// Reached when skipError is false. Rows before the failing one were already
				// committed by executeUpdate, and no row of this batch is written to the reject
				// file.
				throw new TaskWriteException("", e);
			}
		}
		
		// Progress: after every 80th put, the running row total ends the line of * and ! marks;
		// for example, 80 puts of 500 rows print 40000.
		if (putCount % 80 == 0){
			ConsoleLogger.println(totalCount);
		}
	}

	/**
	 * Read column names of the target table. 
	 * 
	 * @return List<Column>
	 * @throws TaskReadException 
	 */
	@Override
	public List<Column> getTargetColumns() throws TaskReadException {
		// Needs open first, because tableName is only set there.
		List<Column> columns = new ArrayList<Column>();
		ResultSet rs = null;
		Statement stmt = null;
		String sql = null;
		
		try {
			// Selects at most one row just to read the result-set metadata; the row itself is not
			// used.
			sql = getSupporter().generateTopSql(tableName, 1);
			log.info(sql);
			
			stmt = getConnection().createStatement();
			rs = stmt.executeQuery(sql);
			ResultSetMetaData rsmd = rs.getMetaData();
			String[] columnName = new String[rsmd.getColumnCount()];
			String columnTypeName = null;
			for (int k = 0; k < columnName.length; k++){
				// Labels are lowercased, for example CUST_ID becomes cust_id, and the same value
				// fills both name arguments of Column.
				columnName[k] = rsmd.getColumnLabel(k+1).toLowerCase();
				columnTypeName = rsmd.getColumnTypeName(k+1);
				columns.add(new Column(columnName[k], columnName[k].toLowerCase(), null, columnTypeName, null, 0, false));
			}
			
			return columns;
		} catch (SQLException ex) {
			throw new TaskReadException("read column error ," + ex.getMessage(), ex);
		}
	}
	/**
	 * return Value object
	 * return value object contains following 3 values;
	 * 	total : total number of rows to write
	 * 	success : number of rows successfully written to db
	 * 	fail : number of rows failed to write to db (rejected rows)
	 */
	public ValueObject getReturn() {
		// Built fresh on each call from the counters, so it reflects every put since the last
		// open.
		ValueObject retVO = new ValueObject();
		
		retVO.set("total",  totalCount);
		retVO.set("success", succCount);
		retVO.set("fail", failCount);
		
		return retVO;
	}
	/**
	 * return error row count
	 * 
	 * @return failed row count
	 */
	public int getFailCount(){
		return this.failCount;
	}
	//============================================================================
	// internal processing
	//============================================================================
	
	private void executeBatch(String sql, List<?>[] paramsList) throws SQLException{
		PreparedStatement insertStmt = null;
		int[] count = null;
		
		try{
			insertStmt = getConnection().prepareStatement(sql);
			for (int i=0; i<paramsList.length; i++){
				getSupporter().setPreparedStatementParam(insertStmt, paramsList[i]);
				
				insertStmt.addBatch();
			}
			// count has one entry per added row, so succCount grows by the batch size without the
			// individual update counts being inspected.
			count = insertStmt.executeBatch();
			// The batch is committed as one unit; any SQLException, including one from commit,
			// rolls it all back before being rethrown.
			commit();
		}catch (SQLException ex){
			rollback();
			throw ex;
		}finally{
			close(insertStmt, null);
		}
		
		succCount += count.length;
	}
	private List<Integer> executeUpdate(String sql, List<?>[] paramsList, boolean skipError) throws SQLException{
		List<Integer> errorRowList = new ArrayList<Integer>();
		PreparedStatement insertStmt = null;
		int count = 0;
		
		try{
			insertStmt = getConnection().prepareStatement(sql);
			for (int i=0; i<paramsList.length; i++){
				// Each row runs on its own; a failure records the row's index and increments
				// failCount before the code decides whether to go on.
				try{
					getSupporter().setPreparedStatementParam(insertStmt, paramsList[i]);
					insertStmt.executeUpdate();
					count++;
					succCount++;
					
					insertStmt.clearParameters();
				}catch (SQLException ex){
					failCount++;
					errorRowList.add(i);
					
					// Without skipError the loop stops here, leaving later rows unattempted and
					// uncounted.
					if (!skipError) throw ex;
					
					log.error(ex);
				}
			}
		}finally{
			close(insertStmt, null);
			// Commit sits in finally so that rows which succeeded are kept even when a failure is
			// rethrown.
			commit();
		}
		
		return errorRowList;
	}

	/**
	 * Deletes every row of the target table and commits at once, before any put; a failure aborts
	 * open.
	 */
	private void clearTable() throws TaskOpenException{
		System.out.println("clearTable()");
		Statement clearStmt = null;
		
		try{
			clearStmt = getConnection().createStatement();
			clearStmt.execute(generateClearQuery());
			commit();
		}catch (SQLException ex){
			throw new TaskOpenException("cannot clear table.", ex);
		}finally{
			close(clearStmt, null);
		}
	}
	
	private String generateClearQuery(){
		StringBuilder sb = new StringBuilder();
		
		sb.append("DELETE FROM ").append(tableName);
		
		return sb.toString();
	}
	private String generateDeleteQuery(){
		StringBuilder sb = new StringBuilder();

		// Only key columns take part. Example with key columns id and seq bound as #id# and #seq#:
		// DELETE FROM t, a newline, then WHERE id = #id# AND seq = #seq#.
		sb.append("DELETE ").append(sqlHint).append(" FROM ").append(tableName).append(NEWLINE);
		sb.append("WHERE ");
		
		Column column = null;
		boolean isFirst = true;
		
		for (int i=0; i<columns.size(); i++){
			column = columns.get(i);
			if (column.isKey()){
				if (isFirst){
					isFirst = false;
				}else{
					sb.append(" AND ");
				}
				sb.append(column.getName()).append(" = ").append(generateParameterBinding(column));
			}
		}
		String queryString = sb.toString();
		log.info(queryString);
		
		return queryString;
	}

	
	private String generateUpsertQuery(){
		// The FROM clause is added only when the database supporter names a dummy table for the
		// single-row SELECT.
		String dummyTableName = getSupporter().getDummyTableName();
		if (!StringHelper.isNull(dummyTableName)){
			dummyTableName = " FROM " + dummyTableName;
		}
		
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();

		// The key values are selected as b and matched against table a on every key column. On a
		// match the non-key columns are updated; otherwise all columns, keys included, are
		// inserted.
		sb.append("MERGE ").append(sqlHint).append(" INTO ").append(tableName).append(" a").append(NEWLINE);
		sb.append("USING ( SELECT ");
		
		Column column = null;
		boolean isFirst = true;
		
		for (int i=0; i<columns.size(); i++){
			column = columns.get(i);
			if (column.isKey()){
				if (isFirst){
					isFirst = false;
				}else{
					sb.append(", ");
					sb2.append(" AND ");
				}
				sb.append(generateParameterBinding(column)).append(" as ").append(column.getName());
				sb2.append("a.").append(column.getName()).append(" = ").append("b.").append(column.getName());
			}
		}
		sb.append(dummyTableName).append(") b").append(NEWLINE);
		sb.append("ON (").append(sb2.toString()).append(")").append(NEWLINE);
		sb.append("WHEN MATCHED THEN ").append(NEWLINE);
		sb.append("UPDATE SET ");
		
		isFirst = true;
		
		for (int i=0; i<columns.size(); i++){
			
			column = columns.get(i);
			if (!column.isKey()){
				if (isFirst){
					isFirst = false;
				}else{
					sb.append(", ");
				}
				sb.append("a.").append(column.getName()).append("=").append(generateParameterBinding(column));
			}
		}
		sb.append(NEWLINE);
		
		sb.append("WHEN NOT MATCHED THEN ").append(NEWLINE);
		sb.append("INSERT (");
		// sb2 held the ON condition; it is reused here for the VALUES list.
		sb2.setLength(0);
		isFirst = true;
		for (int i=0; i<columns.size(); i++){
			column = columns.get(i);
			if (isFirst){
				isFirst = false;
			}else{
				sb.append(", ");
				sb2.append(", ");
			}
			sb.append(column.getName());
			sb2.append(generateParameterBinding(column));
		}
		sb.append(") ").append(NEWLINE);
		sb.append("VALUES (").append(sb2.toString()).append(")").append(NEWLINE);
		
		String queryString = sb.toString();
		
		log.info(queryString);
		
		return queryString;
	}
	
	private String generateInsertQuery(){
		StringBuilder sb = new StringBuilder();
		
		sb.append("INSERT ").append(sqlHint).append(" INTO ").append(tableName).append(NEWLINE);
		sb.append("(");
		// Names and bindings come from the same list in the same order, so position i refers to
		// the same column in both. Example with a and b bound as #a# and #b#: INSERT INTO t, a
		// newline, (a,b), a newline, then VALUES (#a#,#b#).
		for (int i=0; i<columns.size(); i++){
			sb.append(columns.get(i).getName());
			if (i < columns.size() - 1){
				sb.append(",");
			}else{
				sb.append(")").append(NEWLINE);
			}
		}

		sb.append(" VALUES (");
		for (int i=0; i<columns.size(); i++){
			sb.append(generateParameterBinding(columns.get(i)));
			if (i < columns.size() - 1){
				sb.append(",");
			}else{
				sb.append(")").append(NEWLINE);
			}
		}
		
		String queryString = sb.toString();
		
		log.info(queryString);
		
		return queryString;
	}
	
	/**
	 * Builds the text placed in a statement for one column. With a reference it emits a #...#
	 * marker: the reference, then ?value when a value is set, then a type suffix. For example,
	 * reference amt of type 1 gives #amt::NUMERIC#, and reference dt of type 2 with format
	 * yyyyMMdd gives #dt::TIMESTAMP@yyyyMMdd#. Without a reference it emits the column's value as
	 * a constant.
	 */
	private String generateParameterBinding(Column column){
		StringBuilder sb = new StringBuilder();
		String ref = column.getReference();
		String value = column.getValue();
		int type = column.getType();
		
		if (!StringHelper.isNull(ref)){
			sb.append("#").append(ref);
			if (!StringHelper.isNull(value)){
				sb.append("?").append(value);
			}
			
			switch (type){
			case 1: // number
				sb.append("::NUMERIC");
				sb.append("#");
				break;
			case 2: // date
				sb.append("::TIMESTAMP");
				if (!StringHelper.isNull(column.getFormat())){
					sb.append("@").append(column.getFormat());
				}
				sb.append("#");
				break;
			case 4: // clob
				sb.append("::CLOB");
				sb.append("#");
				break;
			default:
				sb.append("#");
			}
		}else{
			switch (type){
			case 1: // number
			case 9: // written as is
				sb.append(column.getValue());
				break;
			default:
				// Other types become a quoted literal; for example, value Y gives 'Y'.
				sb.append("'"); sb.append(column.getValue());  sb.append("'"); 
				break;
			}
		}
		
		return sb.toString();
	}
	public List<Column> getColumns() {
		return columns;
	}
}
