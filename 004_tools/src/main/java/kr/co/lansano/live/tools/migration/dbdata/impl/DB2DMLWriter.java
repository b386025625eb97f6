/*
 * Builds the DB2 SELECT used to read a table's rows. Unless the inherited getSelectSQL text is
 * used as is, it lists every column from TableInfo in metadata order and reads from schema.table
 * with the DB2 WITH UR clause.
 */
package kr.co.lansano.live.tools.migration.dbdata.impl;

import java.sql.Types;

import kr.co.lansano.live.tools.migration.dbdata.BaseDMLWriter;
import kr.co.lansano.live.tools.migration.ddlgen.MetaBuilder;
import kr.co.lansano.live.tools.migration.ddlgen.meta.TableInfo;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.vo.ValueObject;

/** 
 * DB2 일 경우 TableInfo로부터 SQL문을 생성하는 클래스.
 *
 */
public class DB2DMLWriter extends BaseDMLWriter {
	
	public DB2DMLWriter() {
	}
	
	/**
	 * TableInfo 로부터 SELECT SQL문을 생성한다. 단 CHAR 컬럼은 RTRIM 처리한다.
	 * @param tblInfo 테이블 정보
	 * @return 생성된 SELECT SQL문
	 */
	@Override
	public String generateSelectSQL(TableInfo tblInfo) {
		String schemName = tblInfo.getSchemaName();
		String tblName = tblInfo.getTableName();
		StringBuilder sb = new StringBuilder();
		
		String selectStr = getSelectSQL(tblInfo);
		
		// When StringHelper.isNull reports the text from getSelectSQL as null, the query is
		// generated here; otherwise that text is returned unchanged.
		if (StringHelper.isNull(selectStr)) {
			sb.append("SELECT ");
			ValueObject columnVO = tblInfo.getColumns();
			for (int i = 0; i < columnVO.size(); i++) {
				String colName = columnVO.getString(i, MetaBuilder.COLUMN_NAME).toLowerCase();
				int colType = columnVO.getInt(i, MetaBuilder.TYPE_INT);
				int nullable = columnVO.getInt(i, MetaBuilder.NULLABLE_NAME);
				switch (colType) {
				// The RTRIM result is aliased back to the column name, so readers still find the
				// value under the original lowercase name.
				case Types.CHAR :
					sb.append("RTRIM(").append(colName).append(") as ").append(colName);
					break;
				case Types.VARCHAR:
					if (nullable == MetaBuilder.NULLABLE) {
						sb.append(colName);
					} else {
						sb.append(colName);
					}
					break;
				default : 
					sb.append(colName);
				}
				
				// A separator goes only between columns: CHAR a and INTEGER b in S.T give "SELECT
				// RTRIM(a) as a, b FROM S.T".
				if (i < columnVO.size() - 1) {
					sb.append(", ");
				}
			}
			sb.append(" FROM ").append(schemName).append(".").append(tblName);
			// WITH UR goes on its own line after the FROM clause and is added only to generated
			// queries.
			sb.append(NEWLINE).append("WITH UR");
		} else {
			sb.append(selectStr);
		}
		return sb.toString();
	}


}
