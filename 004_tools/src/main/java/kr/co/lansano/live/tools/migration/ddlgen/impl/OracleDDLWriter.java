/*
 * Builds Oracle DDL text from a TableInfo: CREATE TABLE with storage clauses, a primary key ALTER
 * TABLE, CREATE INDEX, COMMENT ON and GRANT statements. Each generate method fills a fresh
 * StringBuilder and returns its text. Column rows are read from a ValueObject by JDBC metadata
 * keys such as column_name, data_type and nullable. Storage clauses are templates fetched through
 * getTemplater() and filled by the inherited getParsed*Text helpers. generateTableDDL also appends
 * the primary key statement, so one call returns both statements.
 */
package kr.co.lansano.live.tools.migration.ddlgen.impl;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.lansano.live.tools.migration.ddlgen.AbstractDDLWriter;
import kr.co.lansano.live.tools.migration.ddlgen.meta.IndexInfo;
import kr.co.lansano.live.tools.migration.ddlgen.meta.TableInfo;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.vo.ValueObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 오라클 DDL 생성기<br> 
 */
public class OracleDDLWriter extends AbstractDDLWriter {
	private static final Logger logger = LoggerFactory.getLogger(OracleDDLWriter.class);
	/**
	 * Maps default expressions as the metadata reports them to Oracle forms; it is static, filled
	 * once by the block below, and keys must match exactly, including case and spacing.
	 */
	private static Map<String, String> predicateMap = new HashMap<String, String>();

	// default값의 predicate를 오라클용으로 바꿈
	static {
		predicateMap.put("CURRENT TIMESTAMP", "SYSTIMESTAMP");
		predicateMap.put("CURRENT DATE", "SYSDATE");
		// A literal NULL default becomes an empty string, which generateTableDDL then tests with
		// StringHelper.isNull before writing a DEFAULT clause.
		predicateMap.put("NULL", "");
	}

	/**
	 * 오라클용 DDL 생성기를 생성
	 */
	public OracleDDLWriter() {
		super("oracle");
	}

	@Override
	public String generateCommentDDL(TableInfo tableInfo) {
		StringBuilder sb = new StringBuilder();

		// The table comment is written only when remarks exist, but every column gets a COMMENT ON
		// COLUMN, with IS '' when its remarks are null.
		if (!StringHelper.isNull(tableInfo.getRemarks())) {
			sb.append("COMMENT ON TABLE ");
			sb.append(tableInfo.getSchemaName()).append(".");
			sb.append(tableInfo.getTableName()).append(" IS '");
			// Quotes inside the remark are doubled so the SQL literal stays closed, e.g. it's
			// becomes it''s.
			sb.append(escapeQuotation(StringHelper.null2void(tableInfo.getRemarks()))).append("';").append(NEWLINE);
		}

		ValueObject colVO = tableInfo.getColumns();
		for (int i = 0; i < colVO.size(); i++) {
			String name = colVO.getString(i, "column_name");
			String remarks = colVO.getString(i, "remarks");

			sb.append("COMMENT ON COLUMN ");
			sb.append(tableInfo.getSchemaName()).append(".");
			sb.append(tableInfo.getTableName()).append(".");
			sb.append(name);
			sb.append(" IS '").append(escapeQuotation(StringHelper.null2void(remarks))).append("';").append(NEWLINE);
		}

		return sb.toString();
	}

	@Override
	public String generateTableDDL(TableInfo tableInfo) {
		List<String> lobColumns = new ArrayList<String>();
		String schemaName = tableInfo.getSchemaName();
		String tableName = tableInfo.getTableName();

		StringBuilder sb = new StringBuilder();

		sb.append("CREATE TABLE ");
		sb.append(schemaName).append(".");
		sb.append(tableName).append(" (").append(NEWLINE);

		ValueObject colVO = tableInfo.getColumns();

		logger.trace(schemaName + "." + tableName + "'s COLUMNS");
		colVO.dumpTable(logger, 1000);

		for (int i = 0; i < colVO.size(); i++) {
			String colName = colVO.getString(i, "column_name");
			int typeInt = colVO.getInt(i, "data_type");
			int colLen = colVO.getInt(i, "column_size");
			int fracLen = colVO.getInt(i, "decimal_digits");
			String typeStr = getTypeString(schemaName, tableName, colName, typeInt, colLen, fracLen);
			// LOB column names are collected so that one LOB storage clause naming all of them can
			// follow the table storage clause.
			if (isLOB(typeStr)) {
				lobColumns.add(colName);
			}

			sb.append("    ").append(colName).append("\t").append(typeStr);
			// default
			String defaultStr = colVO.getString(i,"column_def");
			// Values with no mapping, including null, pass through unchanged.
			defaultStr=convertPredicate(defaultStr);
			if(!StringHelper.isNull(defaultStr))
				sb.append("\tDEFAULT ").append(defaultStr);
			// not null
			int nullable = colVO.getInt(i, "nullable");
			// Both columnNoNulls and columnNullableUnknown take this branch, so a column of
			// unknown nullability is written NOT NULL.
			if (nullable != DatabaseMetaData.columnNullable) {
				sb.append("\tNOT NULL");
			}
			// comma
			if (i < colVO.size() - 1) {
				sb.append(",").append(NEWLINE);
			}
		}
		sb.append(NEWLINE);
		sb.append(")").append(NEWLINE);

		String tableStorage = getTemplater().getTemplate("oracle.table.storage");
		tableStorage = getParsedTableText(tableStorage, tableInfo.getSchemaName(), tableInfo.getTableName());
		sb.append(tableStorage);

		StringBuilder lobColumnStr = new StringBuilder();
		// Joins the names without spaces, e.g. DOC_BODY and IMG give DOC_BODY,IMG, which replaces
		// $lobcolumns$ in the LOB template.
		for (int i = 0; i < lobColumns.size(); i++) {
			lobColumnStr.append(lobColumns.get(i));
			if (i < lobColumns.size() - 1) {
				lobColumnStr.append(",");
			}
		}

		if (!StringHelper.isNull(lobColumnStr.toString())) {
			String lobStorage = getTemplater().getTemplate("oracle.table.lobstorage").replace("$lobcolumns$",
					lobColumnStr.toString());
			lobStorage = getParsedLOBText(lobStorage, tableInfo.getSchemaName(), tableInfo.getTableName());
			sb.append(lobStorage);
		}

		// This semicolon closes CREATE TABLE before the primary key statement is appended to the
		// same builder.
		sb.append(";").append(NEWLINE);

		// primary key 설정
		generatePrimaryKeyDDL(tableInfo, sb);

		return sb.toString();
	}

	/**
	 * 
	 * @param tableInfo
	 * @param sb
	 * 
	 */
	protected void generatePrimaryKeyDDL(TableInfo tableInfo, StringBuilder sb) {
		// A table without primary key info gets no ALTER TABLE statement.
		IndexInfo pkInfo = tableInfo.getPrimaryKeyInfo();
		if (pkInfo  != null) {
			sb.append("ALTER TABLE ");
			sb.append(tableInfo.getSchemaName()).append(".");
			sb.append(tableInfo.getTableName()).append(NEWLINE);
			sb.append("    ").append("ADD CONSTRAINT ");
			// The constraint takes the primary key index's name.
			sb.append(pkInfo.getIndexName()).append(" PRIMARY KEY").append(NEWLINE);
			sb.append("    ").append("(");
			for (int i = 0; i < pkInfo.columnCount(); i++) {
				String colName = pkInfo.getIndexColumnName(i);
				sb.append(colName);
				if (i < pkInfo.columnCount() - 1) {
					sb.append(",");
				}
			}
			sb.append(")").append(NEWLINE);

			// The primary key storage is filled with getParsedIndexText, the same helper the index
			// storage uses.
			String pkStorage = getTemplater().getTemplate("oracle.pk.storage");
			pkStorage = getParsedIndexText(pkStorage, tableInfo.getSchemaName(), tableInfo.getTableName());
			sb.append(pkStorage);

			sb.append(";").append(NEWLINE);
		}
	}

	@Override
	public String generateIndexDDL(TableInfo tableInfo) {
		// getIndexInfos must be non-null here; an empty array gives an empty string.
		IndexInfo[] indexInfos = tableInfo.getIndexInfos();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < indexInfos.length; i++) {
			generateCreateIndexDDL(tableInfo.getSchemaName(), tableInfo.getTableName(), indexInfos[i], sb);
			// Each index statement is followed by a blank line.
			sb.append(NEWLINE);
		}
		return sb.toString();
	}

	/**
	 * 
	 * @param schemName
	 * @param tableName
	 * @param indexInfo
	 * @param sb
	 * 
	 */
	protected void generateCreateIndexDDL(String schemName, String tableName, IndexInfo indexInfo, StringBuilder sb) {
		if (indexInfo.isUniqueIndex()) {
			sb.append("CREATE UNIQUE INDEX ");
		} else {
			sb.append("CREATE INDEX ");
		}
		sb.append(schemName).append(".");
		sb.append(indexInfo.getIndexName()).append(NEWLINE);

		sb.append("    ").append("ON ").append(schemName).append(".");
		sb.append(tableName).append(NEWLINE);

		sb.append("    ").append("(");
		for (int i = 0; i < indexInfo.columnCount(); i++) {
			String colName = indexInfo.getIndexColumnName(i);
			int sortSeq = indexInfo.getIndexSortSeq(i);

			sb.append(colName);
			// Any value other than ASC_ORDER becomes DESC, including the -1 that getIndexSortSeq
			// returns for an out-of-range position.
			if (sortSeq == IndexInfo.ASC_ORDER) {
				sb.append(" ASC");
			} else {
				sb.append(" DESC");
			}
			if (i < indexInfo.columnCount() - 1) {
				sb.append(",");
			}
		}
		sb.append(")").append(NEWLINE);

		// storage...
		String indexStorage = getTemplater().getTemplate("oracle.index.storage");
		indexStorage = getParsedIndexText(indexStorage, schemName, tableName);
		sb.append(indexStorage);
		sb.append(";").append(NEWLINE);
	}

	/**
	 * Oracle  predicate에 대한 변환을 수행함.
	 * @param str
	 * @return
	 */
	protected String convertPredicate(String str) {
		// An exact-key lookup; on a miss the original string, null included, is returned.
		String ret=predicateMap.get(str);
		if(ret==null) ret=str; 
		return ret;
	}

	/**
	 * 
	 * @param schemName
	 * @param tblName
	 * @param colName
	 * @param typeValue
	 * @param columnLen
	 * @param fraction
	 * @return
	 */
	protected String getTypeString(String schemName, String tblName, String colName, int typeValue, int columnLen,
			int fraction) {
		String typeString = getTypeString(typeValue);

		// VARCHAR 길이는 최대 4000으로 제한
		String convertedTypeString = null;
		// The cap applies only when the generic type name is exactly VARCHAR, e.g. a column_size
		// of 8000 puts 4000 into $n.
		if (typeString.equals("VARCHAR") && columnLen > 4000) {
			columnLen = 4000;
		}

		// 테이블, 컬럼명에 대한 변환이 우선
		convertedTypeString = getConvertedTypeString(schemName, tblName, colName, typeString);
		if (convertedTypeString == null) {
			convertedTypeString = "Undefined"; // 예상의 영역이 아님.
		}

		// $n takes the length and $s the fraction digits, e.g. a converted string NUMBER($n,$s)
		// with 10 and 2 becomes NUMBER(10,2).
		String parsedType = convertedTypeString.replace("$n", String.valueOf(columnLen)).replace("$s",
				String.valueOf(fraction));
		return parsedType;
	}

	/**
	 * 
	 * @param typeName
	 * @return
	 */
	protected boolean isLOB(String typeName) {
		// A prefix test, so type strings that carry anything after CLOB or BLOB still count as
		// LOBs.
		if (typeName.startsWith("CLOB"))
			return true;
		if (typeName.startsWith("BLOB"))
			return true;
		return false;
	}

	@Override
	public String generateGrantDDL(TableInfo tableInfo) {
		String schemaName = tableInfo.getSchemaName();
		String tableName = tableInfo.getTableName();
		ValueObject grantVO = tableInfo.getGrantInfo();

		StringBuilder sb = new StringBuilder();
		// One GRANT statement is written per grant row; getGrantInfo must be non-null.
		for (int i = 0; i < grantVO.size(); i++) {
			String privName = grantVO.getString(i, "privilege");
			String grantee = grantVO.getString(i, "grantee");

			sb.append("GRANT ").append(privName).append(" ON ");
			sb.append(schemaName).append(".").append(tableName);
			sb.append(" TO ").append(grantee).append(";").append(NEWLINE);
		}

		return sb.toString();
	}

	/**
	 * 작은따옴표 글자를 Escape한다. '<br>
	 * '대신 ''<br>
	 * 
	 * @param text
	 * @return
	 */
	private String escapeQuotation(String text) {
		// curIdx marks the start of text not yet copied, e.g. a'b copies a, appends two quotes,
		// moves curIdx to 2, and the trailing append adds b, giving a''b.
		int curIdx = 0;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char chr = text.charAt(i);
			switch (chr) {
			case '\'':
				sb.append(text.substring(curIdx, i));
				sb.append("''");
				curIdx = i + 1;
				break;
			}
		}
		sb.append(text.substring(curIdx)); // remaining text
		return sb.toString();
	}
}
