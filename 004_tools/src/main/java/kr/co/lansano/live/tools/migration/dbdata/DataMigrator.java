package kr.co.lansano.live.tools.migration.dbdata;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import kr.co.lansano.live.config.ConfiguratorException;
import kr.co.lansano.live.config.ConfiguratorFactory;
import kr.co.lansano.live.dao.reader.ColumnReader;
import kr.co.lansano.live.dao.supporter.DbmsSupporter;
import kr.co.lansano.live.query.SqlQuery;
import kr.co.lansano.live.query.element.ResultMap;
import kr.co.lansano.live.query.element.ResultMapItem;
import kr.co.lansano.live.query.element.SqlParameter;
import kr.co.lansano.live.tools.migration.dbdata.impl.DB2DMLWriter;
import kr.co.lansano.live.tools.migration.dbdata.impl.OracleDMLWriter;
import kr.co.lansano.live.tools.migration.ddlgen.MetaBuilder;
import kr.co.lansano.live.tools.migration.ddlgen.meta.TableInfo;
import kr.co.lansano.live.transaction.datasource.DataSource;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.vo.ValueObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 소스 DBMS의 데이터를 대상 DBMS 테이블로 이관하는 기능 구현
 */
public class DataMigrator {
	private final static Logger logger = LoggerFactory.getLogger("dbmig");

	private String sourceDB = null;
	private String targetDB = null;
	private String schemaName = null;
	private String tableName = null;
	private String targetTableName = null;
	private String targetSchemaName = null;

	/** 원본 DBMS 서포터 */
	private DbmsSupporter sourceDBSupporter = null;
	/** 대상 DBMS 서포터 */
	private DbmsSupporter targetDBSupporter = null;
	/** 원본 DBMS DML 작성 객체 */
	private DMLWriter sourceDMLWriter = null;
	/** 대상 DBMS DML 작성 객체 */
	private DMLWriter targetDMLWriter = null;
	/** DB 연결 객체 */
	private Connection sourceCon = null;
	private Connection targetCon = null;

	/** Table 이름 패턴 여부 플래그 */
	private boolean patternFlag = false;

	/** Bulk Insert Size */
	private int bulkSize = 10;

	/** 에러 발생시 중지 여부 */
	private boolean skipError = true;

	/**
	 * 메인 함수
	 * @param args 실행 아규먼트
	 *  LINE OPTION 형식 ( -option=value 또는 -flag)<br/>
	 *  -sourcedb=source data source 이름 <br/>
	 *  -targetdb=target data source 이름 <br/>
	 *  -schema=table 이름을 제한할 schema 이름<br/>
	 *  -stable=원본 Table 이름 또는 이름 패턴(마지막 위치한 % 기호) ex) MENU%<br/>
	 *  -ttable=대상 Table 이름 (설정시 -stable 옵션값에 대한 replacement 실행)<br/>
	 *  -tschema=대상 DBMS에서 사용하는 schema 이름 (미설정시 source 사용함)<br/>
	 *  -bulk=bulk insert size (기본값은 10건)<br/>
	 *  -stoperror 한건 단위 입력에서 에러 발생시 중지<br/>
	 */
	public static void main(String[] args) {
		// configurator 인스턴스 체크
		try {
			// A configurator failure is only printed, and execution continues.
			ConfiguratorFactory.getInstance().getConfigurator();
		} catch (ConfiguratorException e1) {
			e1.printStackTrace();
		}

		System.out.println("************************************************");
		System.out.println("DB DATA Migrator v1.0");
		System.out.println("Copyright(c) 예시소프트 2008");
		System.out.println("Author : 홍길동 (dev@mail.example)");
		System.out.println("본 프로그램은 제작자 또는 예시소프트의 허가없이 임의로 배포 ");
		System.out.println("또는 사용하실 수 없습니다.");
		System.out.println("************************************************");
		System.out.println("소스 DBMS의 데이터를 대상 DBMS 테이블로 이관합니다.");
		System.out.println("");

		DataMigrator migrator = null;
		try {
			migrator = new DataMigrator(args);
			migrator.migrate();
		} catch (SQLException e) {
			e.printStackTrace();
			logger.error("", e);
		} finally {
			// close runs only when the constructor returned, and it closes both connections.
			if(migrator != null) {
				migrator.close();
			}
		}
	}

	/**
	 * 생성자
	 * @param args
	 * @throws SQLException
	 */
	public DataMigrator(String[] args) throws SQLException {
		logger.error("");
		logger.error("############################# START ################################");
		logger.error("");

		// 실행 아규먼트 분석
		parseArgument(args);

		// 원본 DB
		DataSource sourceDS = new DataSource();
		sourceDS.setLookup(true);
		sourceDS.setDsn(sourceDB);
		System.out.print("Connecting to source DB...");
		System.out.flush();

		sourceCon = sourceDS.getConnection();
		System.out.println("OK");

		sourceDBSupporter = DbmsSupporter.getInstance(sourceCon);
		sourceDMLWriter = getDMLWriter(sourceDBSupporter);

		// 대상 DBMS
		DataSource targetDS = new DataSource();
		targetDS.setLookup(true);
		targetDS.setDsn(targetDB);
		System.out.print("Connecting to target DB...");
		System.out.flush();

		targetCon = targetDS.getConnection();
		System.out.println("OK");
		// Commits are issued explicitly: once per batch, once per single-row retry, and once per
		// pre/post-process statement. A rolled-back batch therefore leaves no rows behind before
		// the one-by-one retry.
		targetCon.setAutoCommit(false);

		targetDBSupporter = DbmsSupporter.getInstance(targetCon);
		targetDMLWriter = getDMLWriter(targetDBSupporter);
	}

	/**
	 * DB 연결을 닫는다.
	 */
	public void close() {
		if(sourceCon != null) {
			try {
				sourceCon.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				sourceCon = null;
			}
		}

		if(targetCon != null) {
			try {
				targetCon.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				targetCon = null;
			}
		}		
	}

	/**
	 * 작업 실행
	 * @throws SQLException
	 */
	public void migrate() throws SQLException {
		// 원본, 대상 DBMS 메타 빌더 생성
		MetaBuilder sourceMB = new MetaBuilder(sourceCon);
		MetaBuilder targetMB = new MetaBuilder(targetCon);

		// 이관할 원본 STABLE 정보 조회
		ValueObject sourcePatternTablesVO = sourceMB.getTables(schemaName, tableName);
		ValueObject sourceTablesVO = new ValueObject();

		// 패턴 매치
		for(int i=0;i<sourcePatternTablesVO.size();i++) {
			String schName = sourcePatternTablesVO.getString(i, "table_schem");
			String tblName = sourcePatternTablesVO.getString(i, "table_name");
			// Without a pattern, only rows whose name equals the -stable value exactly are kept.
			// With a pattern, every row returned for the prefix is kept.
			if(patternFlag || (patternFlag == false && tblName.equals(tableName))) {	// 패턴 매치 또는 테이블명이 같은 경우에만 포함
				sourceTablesVO.addRow(sourcePatternTablesVO.getRow(i));
				String printName = schName + "." + tblName;
				System.out.println(printName);
				logger.error(printName);
			}
		}

		// 이관할 원본 스테이블별 테이블 정보 획득 및 이관 실행
		for(int i=0;i<sourceTablesVO.size();i++) {

			// SOURCE STABLE 정보 획득
			ValueObject stblVO = sourceTablesVO.getRowAsVo(i);
			TableInfo stblInfo = sourceMB.getTableInfo(stblVO);

			// TARGET DB 테이블 정보 획득
			String ttableName = null;
			// Target name rule. Without -ttable the source name is kept. With a pattern, the
			// prefix given in -stable is swapped for -ttable. For example, -stable=MENU%
			// -ttable=NEW maps MENU_ITEM to "NEW" + "_ITEM" = NEW_ITEM. This assumes every matched
			// source name starts with a prefix as long as tableName.
			if(this.targetTableName == null) {
				// 명시적으로 TARGET 테이블명 지정되지 않은 경우
				ttableName = stblInfo.getTableName();
			} else if(patternFlag) {
				// 패턴인 경우 원본 테이블명의 패턴 부분을 TARGET 테이블명으로 대체
				ttableName = this.targetTableName + stblInfo.getTableName().substring(tableName.length());
			} else {
				ttableName = this.targetTableName;
			}
			ValueObject ttblVO = targetMB.getTable(targetSchemaName, ttableName);
			// If the target table is missing, the source table is reported and skipped, and the
			// remaining tables still migrate.
			if(ttblVO.size() == 0) {
				System.out.println(ttableName + " table does not exist in target DBMS");
			} else {
				TableInfo ttblInfo = targetMB.getTableInfo(ttblVO);
				String prcsMsg = "Migration " + stblInfo.getSchemaName() + "." + stblInfo.getTableName() + 
				" --> " + ttblInfo.getSchemaName() + "." + ttblInfo.getTableName();

				System.out.println(prcsMsg);
				logger.error(prcsMsg);
				
				// 테이블 데이터 이관
				migrateTable(stblInfo, ttblInfo);
			}
		}		
	}

	/**
	 * STABLE 하나에 대한 데이터 이관을 수행한다.
	 * @param stblInfo
	 * @param ttblInfo
	 * @throws SQLException
	 */
	protected void migrateTable(TableInfo stblInfo, TableInfo ttblInfo) throws SQLException {
		// 전처리
		preprocessTable(stblInfo, ttblInfo);
		
		// SELECT 처리
		String selectSQL = generateSelectSQL(stblInfo);
		System.out.println(selectSQL);
		logger.error("SELECT SQL: " + selectSQL);
		SqlQuery selectQuery = new SqlQuery(selectSQL);

		// INSERT 처리
		String insertSQL = generateInsertSQL(ttblInfo);
		System.out.println(insertSQL);
		logger.error("INSERT SQL: " + insertSQL);
		SqlQuery insertQuery = new SqlQuery(insertSQL);

		// SELECT 실행 및 INSERT 처리
		selectAndInsert(selectQuery, insertQuery);

		// 후처리
		postprocessTable(stblInfo, ttblInfo);
	}

	/**
	 * 소스 테이블에서 select를 실행하고그 결과를 대상 테이블에 insert 처리한다.
	 * @param selectQuery select문 객체
	 * @param insertQuery insert문 객체
	 * @throws SQLException
	 */
	protected void selectAndInsert(SqlQuery selectQuery, SqlQuery insertQuery) throws SQLException {
		StringBuilder sb = new StringBuilder();
		List<SqlParameter> sqlParams = new ArrayList<SqlParameter>();
		ValueObject selectParamVO = new ValueObject();
		selectQuery.appendSql(selectParamVO, sb, sqlParams, sourceDBSupporter);

		PreparedStatement selectStmt = null;
		ResultSet selectRS = null;
		try {
			// The select takes no input values, so an empty VO and row index 0 are used.
			selectStmt = sourceDBSupporter.prepareStatement(sourceCon, sb.toString(),

					getParameterValues(0, sqlParams, selectParamVO, sourceDBSupporter));
			selectRS = selectStmt.executeQuery();

			// select 결과 획득 및 insert 처리
			fetchAndInsert(selectRS, selectQuery.getResultMap(), insertQuery);
		} finally {
			if(selectRS != null) {
				try {
					selectRS.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			if(selectStmt != null) {
				try {
					selectStmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 전처리 작업 수행
	 * @param stblInfo
	 * @param ttblInfo
	 * @throws SQLException
	 */
	protected void preprocessTable(TableInfo stblInfo, TableInfo ttblInfo) throws SQLException {
		// The target DBMS writer decides whether a pre-process step exists. A null or empty SQL
		// means there is none.
		String preprocessSql = targetDMLWriter.generatePreprocessSQL(ttblInfo);
		if(StringHelper.isNull(preprocessSql)) {
			return;
		}
		
		System.out.println("PRE-PROCESS :" + preprocessSql);
		processUpdateSql(targetCon, preprocessSql);
	}

	/**
	 * 후처리 작업 수행
	 * @param stblInfo
	 * @param ttblInfo
	 * @throws SQLException
	 */
	protected void postprocessTable(TableInfo stblInfo, TableInfo ttblInfo) throws SQLException {
		String postprocessSql = targetDMLWriter.generatePostprocessSQL(ttblInfo);
		if(StringHelper.isNull(postprocessSql)) {
			return;
		}
		
		System.out.println("POST-PROCESS :" + postprocessSql);
		processUpdateSql(targetCon, postprocessSql);		
	}

	/**
	 * Update SQL을 실행한다.
	 * @param con DB 연결
	 * @param sql 실행할 SQL
	 * @throws SQLException
	 */
	private void processUpdateSql(Connection con, String sql) throws SQLException {
		Statement stmt = null;
		try {
			// The statement runs and commits on its own. On failure it is rolled back and logged,
			// and the table migration still proceeds.
			stmt = con.createStatement();
			stmt.executeUpdate(sql);
			con.commit();
		} catch(SQLException ex) {
			logger.error("***** Process Error!!");
			con.rollback();
		} finally {
			stmt.close();
		}			
	}

	/**
	 * Generate SELECT SQL for source DBMS Table
	 * @param tblInfo TABLE INFO
	 * @return Generated SQL
	 */
	protected String generateSelectSQL(TableInfo tblInfo) {
		return this.sourceDMLWriter.generateSelectSQL(tblInfo);
	}

	/**
	 * Generate INSERT SQL for target DBMS Table
	 * @param tblInfo TABLE INFO
	 * @return Generated SQL
	 */
	protected String generateInsertSQL(TableInfo tblInfo) {
		return this.targetDMLWriter.generateInsertSQL(tblInfo);
	}

	/**
	 * idx번째 레코드에 대한 SQL 파라미터 값 목록을 생성한다.
	 */
	private List<Object> getParameterValues(int idx, List<SqlParameter> sqlParams,
			ValueObject valueVO, DbmsSupporter supporter) throws SQLException {
		List<Object> paraValues = new ArrayList<Object>(sqlParams.size());
		for(int i=0;i<sqlParams.size();i++) {
			try {
				paraValues.add(sqlParams.get(i).getParameterValue(valueVO, 
						idx, 
						supporter,
						null));
			} catch (ParseException ex) {
				throw new SQLException("Parameter type wouldn't be matchted with.");
			}
		}

		return paraValues;
	}

	/**
	 * SELECT 실행결과를 INSERT 처리한다.
	 * @param rs ResultSet
	 * @param rmap RESULT MAP
	 * @param insertQuery INSERT SQL
	 * @return FETCH한 레코드 갯수
	 * @throws SQLException
	 */
	private int fetchAndInsert(ResultSet rs, ResultMap rmap, SqlQuery insertQuery) throws SQLException {
		ResultSetMetaData rsmd = null;
		int getCount = 0;	// 전체 처리 건수

		// 소스 테이블 칼럼 이름 획득
		rsmd = rs.getMetaData();
		String[] colNames = new String[rsmd.getColumnCount()];
		ColumnReader[] readers = new ColumnReader[rsmd.getColumnCount()];
		for(int k=0;k<colNames.length;k++) {
			// The lowercased column label is the key each value is stored under in intoVO, and the
			// name looked up in the result map.
			colNames[k] = rsmd.getColumnLabel(k + 1).toLowerCase();
			readers[k] = getColumnReader(colNames[k], rsmd.getColumnType(k + 1), rsmd.getColumnTypeName(k + 1),
					rmap);
		}

		// INSERT VO 생성
		ValueObject intoVO = new ValueObject();

		// SELECT 데이터 처리
		int bulkCount = 0;
		int columnIndex = 0;
		int processedCount = 0;
		int failCount = 0;
		while(rs.next()) {
			// 컬럼 아규먼트 설정
			for(int j=0;j<colNames.length;j++) {
				columnIndex = j + 1;

				// bulkCount is the row index inside the current batch VO.
				intoVO.set(bulkCount, colNames[j], readers[j].read(columnIndex, rs));
			}
			bulkCount++;
			getCount++;

			// INSERT 처리
			if(bulkCount >= this.bulkSize) {
				// bulk size 채워지는 경우, 일괄 insert 처리 실행
				failCount += insertRows(intoVO, insertQuery, processedCount);
				processedCount += intoVO.size();
				intoVO.clear();
				bulkCount = 0;

				logger.error(getCount + " rows are inserted.");
				// Progress is only checked right after a flush, when getCount is a multiple of
				// bulkSize. With the default size of 10, a count is printed every 500 rows.
				if(getCount % (this.bulkSize * 50) == 0) {
					System.out.println(" " + getCount);
				}
			}
		}

		// 남은 레코드 처리 작업
		if(intoVO.size() > 0) {
			failCount += insertRows(intoVO, insertQuery, processedCount);
			processedCount += intoVO.size();
		}

		// 완료 메시지
		String resultMsg = "총 " + processedCount + " 건 처리, " + (processedCount - failCount) + " 건 입력," + failCount + " 건 실패.";
		logger.error(resultMsg);
		System.out.println(resultMsg);		

		// This is the number of rows fetched, which equals processedCount once the remainder is
		// flushed.
		return getCount;
	}

	/**
	 * 대상 테이블에 레코드를 입력한다.
	 * @param insertVO insert value VO
	 * @param insertQuery insert SQL
	 * @param insertedCount insert한 레코드 건수
	 * @return 처리 실패한 레코드 건수
	 * @throws SQLException
	 */
	private int insertRows(ValueObject insertVO, SqlQuery insertQuery, int insertedCount) throws SQLException {
		StringBuilder sb = new StringBuilder();
		List<?>[] paramsList = new ArrayList[insertVO.size()];
		List<SqlParameter> sqlParams = new ArrayList<SqlParameter>();		
		// The SQL text and parameter list are built once from the batch VO. Each parameter is then
		// evaluated per row index, giving one value list per row. A conversion failure propagates
		// out of this method before any batch is sent.
		insertQuery.appendSql(insertVO, sb, sqlParams, targetDBSupporter);
		String insertSQL = sb.toString();
		
		int failCount = 0;

		for(int i=0;i<insertVO.size();i++) {
			paramsList[i] = getParameterValues(i, sqlParams, insertVO, targetDBSupporter);
		}

		PreparedStatement insertStmt = null;
		try {
			insertStmt = targetCon.prepareStatement(insertSQL);

			for(int i=0;i<paramsList.length;i++) {
				targetDBSupporter.setPreparedStatementParam(insertStmt, paramsList[i]);
				insertStmt.addBatch();
			}
			// One commit per batch, so each batch of up to bulkSize rows is a single transaction.
			insertStmt.executeBatch();

			// 결과 처리
			System.out.print("*");

			// commit 처리
			targetCon.commit();
		} catch(SQLException ex) {
			logger.error("***** Insert Error!!");
			targetCon.rollback();
			System.out.println("!");
			
			System.out.println("한 건씩 입력을 시도합니다.");
			// single mode 처리
			failCount = insertEachRow(insertSQL, paramsList, insertedCount);
			System.out.println("한 건씩 입력을 시도하는 중  " +failCount + " 건 실패하였습니다. 계속 진행합니다.");

			return failCount;
		} finally {
			insertStmt.close();
		}

		return failCount;
	}

	/**
	 * 단건 INSERT 처리한다.
	 * @param insertSql
	 * @param paramsList
	 * @param insertedCount 완료된 입력 건수
	 * @return 처리 실패한 건수
	 * @throws SQLException
	 */
	private int insertEachRow(String insertSql, List<?>[] paramsList, int insertedCount) throws SQLException {
		int failCount = 0;
		
		PreparedStatement insertEachStmt = null;
		for(int i=0;i<paramsList.length;i++) {
			try {
				insertEachStmt = targetDBSupporter.prepareStatement(targetCon,
						insertSql, paramsList[i]);

				// The counter is raised before executing, so logged positions are 1-based across
				// the whole table. With 20 rows already processed, the third row of this batch is
				// logged as 23. The caller's count is an int passed by value and does not change.
				insertedCount++;
				insertEachStmt.executeUpdate();
				targetCon.commit();
				logger.error("[!] " + insertedCount + " rows are inserted.");
				System.out.print(".");
			} catch(SQLException ex) {
				targetCon.rollback();
				failCount++;
				logger.error("[!] Insertion Error at " + insertedCount + ": " + paramsList[i]);
				logger.error(ex.toString());
				System.out.println("Insertion Error at " + insertedCount + ": " + paramsList[i]);

				// skipError is true unless -stoperror is given. In that case the first single-row
				// failure is rolled back and then rethrown, which ends the whole migration.
				if(skipError == false) {
					throw ex;
				}
			} finally {
				if(insertEachStmt != null) {
					insertEachStmt.close();
				}
			}
		}

		return failCount;
	}

	/**
	 * Column Reader 획득
	 * @param type 데이터 타입 (java.sql.Types 값)
	 * @param typeName 타입 이름
	 * @param rmap RESULT MAP
	 * @return ColumnReader 구현 객체
	 */
	private ColumnReader getColumnReader(String colName, int type, String typeName, ResultMap rmap) {
		ResultMapItem result = null;
		ColumnReader reader = null;
		// Reader precedence: a result-map item matched by column name, then one matched by SQL
		// type, then the source supporter's default for the type.
		if(rmap != null) {
			result = rmap.getItem(colName);	
			if(result == null) {
				result = rmap.getItem(type);
			}
			
			if(result != null) {
				reader = result.getReader();
			}
		}

		if(reader == null) {
			reader = sourceDBSupporter.getColumnReader(type, typeName);
		}

		return reader;
	}

	/**
	 * DMLWriter 획득
	 * @param supporter DBMS SUPPORTER
	 * @return DMLWriter 인스턴스
	 */
	private DMLWriter getDMLWriter(DbmsSupporter supporter) {
		// Vendor names are matched exactly. Any other vendor gets the base writer.
		String vendorName = supporter.getVendorName();
		if(vendorName.equals("oracle")) {
			return new OracleDMLWriter();
		} else if(vendorName.equals("db2")) {
			return new DB2DMLWriter();
		} else {
			return new BaseDMLWriter();
		}
	}

	/**
	 * 실행 아규먼트를 분석한다.
	 * @param args 아규먼트
	 */
	protected void parseArgument(String[] args) {
		for(int i = 0; i < args.length; i++) {
			if(args[i].startsWith("-sourcedb=")) {
				sourceDB = args[i].substring("-sourcedb=".length());
				System.out.println("Source DataSource: " + sourceDB);
				logger.error("Source DataSource: " + sourceDB);
			} else if(args[i].startsWith("-targetdb=")) {
				targetDB = args[i].substring("-targetdb=".length());
				System.out.println("Target DBMS: " + targetDB);
				logger.error("Target DBMS: " + targetDB);
			} else if(args[i].startsWith("-schema=")) {
				schemaName = args[i].substring("-schema=".length());
				System.out.println("Source Schema: " + schemaName);
				logger.error("Source Schema: " + schemaName);
			} else if(args[i].startsWith("-stable=")) {
				tableName = args[i].substring("-stable=".length());
				System.out.println("Source Tables: " + tableName);
				// Only a trailing % marks a pattern. It is stripped, so tableName holds just the
				// prefix, whose length is later used to build target names.
				if(tableName.endsWith("%")) {
					tableName = tableName.substring(0, tableName.length() - 1);
					patternFlag = true;
				} else {
					patternFlag = false;
				}
				logger.error("Source Tables: " + tableName + "*");
			} else if(args[i].startsWith("-ttable=")) {
				targetTableName = args[i].substring("-ttable=".length());
				System.out.println("Target Table: " + targetTableName);
				logger.error("Target Table: " + targetTableName);
			} else if(args[i].startsWith("-tschema=")) {
				targetSchemaName = args[i].substring("-tschema=".length());
				System.out.println("Target Schema: " + targetSchemaName);
				logger.error("Target Schema: " + targetSchemaName);
			} else if(args[i].startsWith("-bulk=")) {
				try {
					bulkSize = Integer.parseInt(args[i].substring("-bulk=".length()));
				} catch(Exception ex) {
					// A missing or non-numeric -bulk value falls back to 10.
					bulkSize = 10;
				}
				System.out.println("Bulk Insert Size: " + bulkSize);
				logger.error("Bulk Insert Size: " + bulkSize);
			} else if(args[i].equals("-stoperror")) {
				skipError = false;
			}
		}
		
		// The target schema defaults to the source -schema value, which may itself be null.
		if(this.targetSchemaName == null) {
			this.targetSchemaName = this.schemaName;
			System.out.println("Target Schema: " + targetSchemaName);
			logger.error("Target Schema: " + targetSchemaName);			
		}
	}
}
