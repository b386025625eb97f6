/*
 * Contract for turning one table's metadata into SQL text: a query reading its rows, an insert
 * statement, and scripts run before and after.
 */
package kr.co.lansano.live.tools.migration.dbdata;

import kr.co.lansano.live.tools.migration.ddlgen.meta.TableInfo;

public interface DMLWriter {
	public String generateSelectSQL(TableInfo tblInfo);
	public String generateInsertSQL(TableInfo tblInfo);
	public String generatePreprocessSQL(TableInfo tblInfo);
	public String generatePostprocessSQL(TableInfo tblInfo);	
}
