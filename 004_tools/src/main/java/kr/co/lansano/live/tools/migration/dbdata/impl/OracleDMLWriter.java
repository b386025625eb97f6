/*
 * Builds the Oracle INSERT for loading rows. Each column from TableInfo, lowercased and in
 * metadata order, goes into the column list and into a matching #name# bind marker, with an APPEND
 * hint on the statement.
 */
package kr.co.lansano.live.tools.migration.dbdata.impl;

import kr.co.lansano.live.tools.migration.dbdata.BaseDMLWriter;
import kr.co.lansano.live.tools.migration.ddlgen.MetaBuilder;
import kr.co.lansano.live.tools.migration.ddlgen.meta.TableInfo;
import kr.co.lansano.live.vo.ValueObject;

/** 
 * Oracle 일 경우 TableInfo로부터 SQL문을 생성하는 클래스.
 *
 */
public class OracleDMLWriter extends BaseDMLWriter {

	public OracleDMLWriter() {
	}
	
	/**
	 * TableInfo 로부터 INSERT SQL문을 생성한다. 
	 * @param tblInfo 테이블 정보
	 * @return 생성된 INSERT SQL문
	 */
	@Override
	public String generateInsertSQL(TableInfo tblInfo) {
		String schemName = tblInfo.getSchemaName();
		String tblName = tblInfo.getTableName();
		StringBuilder columnSB = new StringBuilder();
		StringBuilder bindSB = new StringBuilder();

		ValueObject columnVO = tblInfo.getColumns();
		for (int i = 0; i < columnVO.size(); i++) {
			String columnName = columnVO.getString(i, MetaBuilder.COLUMN_NAME).toLowerCase(); 
			columnSB.append(columnName);
			// Each marker carries the same lowercase name as its column, so columns a and b give
			// "(a,b)" and "VALUES (#a#,#b#)".
			bindSB.append("#").append(columnName).append("#");
			if (i < columnVO.size() - 1) {
				columnSB.append(",");
				bindSB.append(",");
			}
		}
		StringBuilder sqlSB = new StringBuilder();
		// The APPEND hint is part of the statement text itself and is written on every generated
		// INSERT.
		sqlSB.append("INSERT /*+ APPEND */").append(NEWLINE);
		sqlSB.append("  INTO ").append(schemName).append(".").append(tblName).append(NEWLINE);
		sqlSB.append(" (").append(columnSB.toString()).append(")").append(NEWLINE);
		sqlSB.append(" VALUES (").append(bindSB.toString()).append(")");
		
		return sqlSB.toString();
	}
}
