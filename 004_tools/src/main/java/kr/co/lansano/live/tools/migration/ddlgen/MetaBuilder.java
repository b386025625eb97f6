package kr.co.lansano.live.tools.migration.ddlgen;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kr.co.lansano.live.dao.reader.ColumnReader;
import kr.co.lansano.live.dao.supporter.DbmsSupporter;
import kr.co.lansano.live.tools.migration.ddlgen.meta.IndexInfo;
import kr.co.lansano.live.tools.migration.ddlgen.meta.TableInfo;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.vo.ValueObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * 
 * DBMS JDBC Meta 정보를 이용하여 ValueObject 형태의 기본 정보를 생성하는 클래스
 *
 */
public class MetaBuilder {
	
    private static final Logger logger = LoggerFactory.getLogger(MetaBuilder.class);
    /**
     * Keys are lowercase JDBC metadata column labels, because fetchResultSet lowercases every
     * label. TABLE_REMARKS and COLUMN_REMARKS share the key "remarks".
     */
    public static final String PK_NAME = "pk_name";
    public static final String PK_SEQ = "key_seq";
    public static final String IDX_NAME = "index_name";
    public static final String SORT_SEQ = "asc_or_desc";
    public static final String SCHEM_NAME = "table_schem";
    public static final String TABLE_NAME = "table_name";
    public static final String TABLE_REMARKS = "remarks";
    public static final String COLUMN_NAME = "column_name";
    public static final String COLUMN_REMARKS = "remarks";
    public static final String DEFAULT_DEF = "column_def";
    public static final String UNIQUE_DEF = "non_unique";
    public static final String   TYPE_NAME = "type_name";
    public static final String   TYPE_INT = "data_type";
    public static final String   COLUMN_LEN = "column_size";
    public static final String FRACTION_LEN = "decimal_digits";
    public static final String GRANTEE_NAME = "grantee";
    public static final String PRIVILEGE = "privilege";
    public static final String NULLABLE_NAME = "nullable";
    /**
     * Matches DatabaseMetaData.columnNullable, as returned in the NULLABLE column of getColumns.
     */
    public static final int NULLABLE = 1;
    public static final int UNIQUE_IDX = 0;
    /**
     * Some drivers report NON_UNIQUE as a number, so "0" is checked alongside "false".
     */
    public static final String UNIQUE_IDX_STR = "0";
    
    protected DatabaseMetaData metaData = null;
    protected DbmsSupporter supporter = null;
    
	/**
	 * Grantee names are matched exactly and case-sensitively against the catalog. With no grantees
	 * added, no grant rows are collected.
	 */
	private Set<String> grantees = new HashSet<String>();


	/**
	 * Connection 을 이용하여 MetaBuilder 객체 생성
	 * @param con DB Connection
	 * @throws SQLException 데이터베이스 에러.
	 */
	public MetaBuilder(Connection con) throws SQLException {
		metaData = con.getMetaData();
		supporter = DbmsSupporter.getInstance(con);
	}


	/**
	 * DBMS 의 Grantee 명을 추가함.
	 * @param grantee DBMS Grantee 명
	 */
	public void addGrantee(String grantee) {
		grantees.add(grantee);
	}
	
	/**
	 * Schema, table name 으로 테이블 정보를 수집하는 메소드
	 * @param schemName 스키마 이름
	 * @param tableName 테이블이름
	 * @return 테이블의 컬럼, 인덱스(PK 포함) 정보가 포함된 객체
	 * @throws SQLException 테이블이 여러개이거나 없을 경우
	 */
	public TableInfo getTableInfo(String schemName, String tableName) throws SQLException {
		// JDBC treats tableName as a LIKE pattern, so "_" or "%" in the name can match several
		// tables; hence the size checks.
		ValueObject tblVO = getTable(schemName, tableName);
		tblVO.dumpTable(logger);
		if (tblVO.size() == 0) {
			throw new SQLException("table is not found... "+tableName);
		} else if (tblVO.size() > 1) {
			throw new SQLException("table name is not unique... "+tableName);
		} else {
			return getTableInfo(tblVO);
		}
	}

	/**
	 * Table 의 value object 로 테이블 정보를 수집하는 메소드
	 * @param tblVO 테이블의 객체정보
	 * @return 테이블의 컬럼, 인덱스(PK 포함) 정보가 포함된 객체
	 * @throws SQLException 데이터베이스 에러
	 */
	public TableInfo getTableInfo(ValueObject tblVO) throws SQLException {
		String schemName = tblVO.getString(SCHEM_NAME);
		String tableName = tblVO.getString(TABLE_NAME);
		String remarks = tblVO.getString(TABLE_REMARKS);
		
		// 테이블의 컬럼 정보를 읽음
		ValueObject colVO = getColumns(schemName, tableName);
		
		// 테이블의 PrimaryKey 정보를 읽음
		IndexInfo pkInfo = getPrimaryKeys(schemName, tableName);
		String pkName = null;
		if (pkInfo != null) {
			pkName = pkInfo.getIndexName();
		}
		
		// PK제외한 테이블의 인덱스 정보를 읽음
		IndexInfo[] idxInfos = getIndexInfo(schemName, tableName, pkName);
		
		TableInfo tableInfo = new TableInfo(schemName, tableName);
		tableInfo.setColumns(colVO);
		tableInfo.setIndexInfos(idxInfos);
		tableInfo.setPrimaryKey(pkInfo);
		tableInfo.setRemarks(remarks);
		
		// 테이블의 Permission 정보를 읽음
		ValueObject grantVO = getPrivileges(schemName, tableName, grantees);
		tableInfo.setGrantInfo(grantVO);
		
		return tableInfo;
	}
	
	/**
	 * 모든 schema 이름을 알아냄.
	 * @return 스키마이름과 remarks가 포함된 객체
	 * @throws SQLException 데이터베이스 에러
	 */
	public ValueObject getSchemas() throws SQLException {
		ResultSet rs = metaData.getSchemas(); 
		return fetchResultSet(rs, null, null, false);
	}
	
	/**
	 * Schema 에 포함된 table 이름을 알아냄.
	 * @param schemaName 스키마이름
	 * @param prefix 테이블 이름 접두어
	 * @return 테이블 이름과 remarks가 포함된 객체
	 * @throws SQLException 데이터베이스 에러
	 */
	public ValueObject getTables(String schemaName, String prefix) throws SQLException {
		// The JDBC table pattern is null, so all tables of the schema are fetched and the prefix
		// filter is applied in fetchResultSet.
		ResultSet rs = metaData.getTables(null, schemaName, null, new String[]{"TABLE"});
		return fetchResultSet(rs, TABLE_NAME, prefix, false);
	}

	/**
	 * Table 이름에 해당하는 정보를 알아냄.
	 * @param schemaName 스키마 이름
	 * @param tableName 테이블이름
	 * @return 테이블 이름과 remarks가 포함된 객체
	 * @throws SQLException 데이터베이스 에러
	 */
	public ValueObject getTable(String schemaName, String tableName) throws SQLException {
		ResultSet rs = metaData.getTables(null, schemaName, tableName, new String[]{"TABLE"});
		return fetchResultSet(rs, null, null, false);
	}

	/**
	 * Schema 에 포함된 view 정보를 알아냄.
	 * @param schemaName 스키마 이름
	 * @param prefix 뷰 이름 접두어
	 * @return 뷰 이름과 remarks가 포함된 객체
	 * @throws SQLException 데이터베이스 에러
	 */
	public ValueObject getViews(String schemaName, String prefix) throws SQLException {
		ResultSet rs = metaData.getTables(null, schemaName, null, new String[]{"VIEW"});
		return fetchResultSet(rs, "table_name", prefix, false);
	}
	
	/**
	 * Table 이름에 대한 Grantee에 대한 권한 List를 알아냄.
	 * @param schemaName 스키마 이름
	 * @param tableName 테이블이름
	 * @param grantee DBMS 권한 grantee 이름
	 * @return Grantee의 권한이 있는 권한의 객체
	 * @throws SQLException 데이터베이스 에러
	 */
	public ValueObject getPrivileges(String schemaName, String tableName, Set<String> grantee) throws SQLException {
		// Privilege rows are filtered again by exact table name, because the JDBC table argument
		// is a pattern and can return rows for other tables.
		ResultSet rs = metaData.getTablePrivileges(null, schemaName, tableName);
		ValueObject privVO = fetchResultSet(rs, null, null, false); 
		ValueObject grantVO = new ValueObject();
		
		// Filter 로 Grantee에 대한 권한정보만 표출
		for (int i = 0; i < privVO.size(); i++) {
			String tblName = privVO.getString(i, TABLE_NAME);
			if (tblName.equals(tableName)) {
				String granteeName = privVO.getString(i, GRANTEE_NAME);
				if (grantee.contains(granteeName)) {
					grantVO.addRow(privVO.getRow(i));
				}
			}
		}
		return grantVO;
	}

	/**
	 * Table 에 대한 모든 컬럼 정보를 알아냄
	 * @param schemaName 스키마 이름
	 * @param tableName 테이블이름
	 * @return 컬럼 정보가 포함된 객체 (COLUMN_NAME, TYPE_*, REMARKS ...)
	 * @throws SQLException 데이터베이스 에러
	 */
	public ValueObject getColumns(String schemaName, String tableName) throws SQLException {
		ResultSet rs = metaData.getColumns(null, schemaName, tableName, null);
		return fetchResultSet(rs, null, null, false);
	}

	/**
	 * Table에 대한 PrimaryKey를 알아냄
	 * @param schemaName 스키마 이름
	 * @param tableName 테이블이름 
	 * @return PK 정보를 나타내는 객체.
	 * @throws SQLException 데이터베이스 에러
	 */
	public IndexInfo getPrimaryKeys(String schemaName, String tableName) throws SQLException {
		ResultSet rs = metaData.getPrimaryKeys(null, schemaName, tableName);
		ValueObject pkVO = fetchResultSet(rs, null, null, false);
		pkVO.dumpTable(logger);
		IndexInfo pkInfo = null;
		// Without any primary key rows this returns null, and getTableInfo then does no PK-name
		// filtering of indexes.
		if (pkVO.size() > 0) {
			String pkName = pkVO.getString(PK_NAME);
			pkInfo = new IndexInfo(pkName);
			// Reorders the PK columns by KEY_SEQ. Example: rows with seq 2 then 1 add the seq 1
			// column first. Rows whose seq lies outside 1..row count are never added.
			for (int seq = 1; seq <= pkVO.size(); seq++) {
				for (int i = 0; i < pkVO.size(); i++) {
					// Parsing through double accepts both "1" and "1.0", whichever string form the
					// driver's numeric reader produces.
					if ((int) Double.parseDouble(pkVO.getString(i, PK_SEQ)) == seq) {
						// 정렬 순서 0: 오름차순
						pkInfo.addIndexColumn(pkVO.getString(i, COLUMN_NAME), 0);
					}
				}
			}
		}
		return pkInfo;
	}
	
	/**
	 * Table의 인덱스가 포함된 핵심 정보를 알아냄.
	 * PrimaryKey 이름으로 시작하는 인덱스는 제외시킨다.
	 * @param schemaName 스키마 이름 
	 * @param tableName 테이블이름
	 * @param pkName PrimaryKey의 이름
	 * @return 인덱스 정보
	 * @throws SQLException 데이터베이스 에러
	 */
	public IndexInfo[] getIndexInfo(String schemaName, String tableName, String pkName) throws SQLException {
		// unique=false returns all indexes, not just unique ones; approximate=false asks for exact
		// statistics.
		ResultSet rs = metaData.getIndexInfo(null, schemaName, tableName, false, false);
		
		// Primary key 인덱스 필터링
		ValueObject indexVO = fetchResultSet(rs, IDX_NAME, pkName, true);		
		indexVO.dumpTable(logger);
		
		Map<String, IndexInfo> indexMap = new HashMap<String, IndexInfo>();
		IndexInfo curIndex = null;
		for (int i = 0; i < indexVO.size(); i++) {
			String idxName = indexVO.getString(i, IDX_NAME); 
			// Rows with a null INDEX_NAME, such as JDBC table statistics rows, are skipped.
			if (!StringHelper.isNull(idxName)) {
				curIndex = indexMap.get(idxName);
				if (curIndex == null) {
					curIndex = new IndexInfo(idxName);
					indexMap.put(idxName, curIndex);
				}
				// 정렬 순서 0: 오름차순, 1: 내림차순
				int sortSeq = indexVO.getString(i, SORT_SEQ, "A").equals("A") ? 0 : 1;
				curIndex.addIndexColumn(indexVO.getString(i, COLUMN_NAME), sortSeq);
				String uniqueStr = indexVO.getString(i, UNIQUE_DEF);
				// NON_UNIQUE false or 0 means the index is unique. The flag is reset on every row
				// of the index, so the last row decides.
				if ("FALSE".equalsIgnoreCase(uniqueStr) || UNIQUE_IDX_STR.equals(uniqueStr)) { 
					curIndex.setUniqueIndex(true);
				} else {
					curIndex.setUniqueIndex(false);
				}
			}
		}
		// The array order follows HashMap iteration, not the index order in the catalog. Column
		// order inside each index follows the result set.
		return indexMap.values().toArray(new IndexInfo[indexMap.size()]);
	}
	
	/** 
	 * ResultSet을 ValueObject에 정보를 가져옴.
	 * @param prefix 필터링 String 값.
	 * @param colname 필터링 컬럼이름
	 * @param exclude prefix control
	 * @param rs ResultSet 객체
	 * @return rs에 정보를 모아둔 객체
	 * @throws SQLException 데이터베이스 에러
	 */
	protected ValueObject fetchResultSet(ResultSet rs, String colname, String prefix, boolean exclude) throws SQLException {
		// Returns an empty object for a null ResultSet. Otherwise it closes rs after reading all
		// rows.
		ValueObject rsVO = new ValueObject();
		ResultSetMetaData rsmd = null;
		if (rs != null) {
			rsmd = rs.getMetaData();
			String[] colNames = new String[rsmd.getColumnCount()];
			ColumnReader[] readers = new ColumnReader[rsmd.getColumnCount()];
			for (int k = 0; k < colNames.length; k++) {
				// Labels are lowercased so the lowercase key constants match whatever case the
				// driver uses.
				colNames[k] = rsmd.getColumnLabel(k+1).toLowerCase();
				readers[k] = supporter.getColumnReader(rsmd.getColumnType(k+1), rsmd.getColumnTypeName(k+1));
			}
			int getCount = 0;
			HashMap<String, Object> row = null;
			while (rs.next()) {
				row = new HashMap<String, Object>();
				for (int j = 0; j < colNames.length; j++) {
					int columnIndex = j+1;
					row.put(colNames[j], readers[j].read(columnIndex, rs));
				}
				// A null value becomes the text "null" here. It only matters when a filter column
				// and a prefix are both given.
				String colvalue = String.valueOf(row.get(colname));
				// A row is kept unless filtering is active and startsWith equals exclude. With
				// exclude=false only prefix matches are kept; with exclude=true prefix matches are
				// dropped.
				if (!(colname != null && prefix !=  null && 
						colvalue.startsWith(prefix) == exclude)) {
					rsVO.addRow(getCount, row);
					getCount++;
				}
			}
			rs.close();
		}
		
		return rsVO;
	}
	
}
