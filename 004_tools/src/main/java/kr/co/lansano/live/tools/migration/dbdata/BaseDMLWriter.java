/*
 * Builds migration SQL for one table from its metadata and from optional text templates in the
 * dbmig resource directory. The templates are named schema.table plus a .select.sql, .pre.sql or
 * .post.sql suffix. A select template replaces the generated column-list query. The insert
 * statement is always generated, with #column# bind markers. Templates are read as EUC-KR text
 * through loadTemplate.
 */
package kr.co.lansano.live.tools.migration.dbdata;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import kr.co.lansano.live.tools.migration.ddlgen.meta.TableInfo;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.util.SystemHelper;
import kr.co.lansano.live.vo.ValueObject;

public class BaseDMLWriter implements DMLWriter {
	public static final String NEWLINE = System.getProperty("line.separator");	
	public static final String TEMPLATE_DIRECTORY = "dbmig";		
	
	public String generateSelectSQL(TableInfo tblInfo) {
		String schemName = tblInfo.getSchemaName();
		String tblName = tblInfo.getTableName();
		
		StringBuilder sb = new StringBuilder();
		
		String selectStr = getSelectSQL(tblInfo);
		// The generated query is used only when StringHelper.isNull reports the select template
		// text as null; otherwise the template is used verbatim, trailing line separator included.
		if (StringHelper.isNull(selectStr)){ //디폴트작업
			sb.append("SELECT ");
			ValueObject columnVO = tblInfo.getColumns();
			// Example: columns ID and NAME in schema APP, table USERS give SELECT id, name FROM
			// APP.USERS; only the column names are lowercased.
			for (int i=0; i < columnVO.size(); i++){
				String colName = columnVO.getString(i, "column_name").toLowerCase();
				sb.append(colName);
				if ( i< columnVO.size()-1 ) sb.append(", ");
			}
			sb.append(" FROM ").append(schemName).append(".").append(tblName);
		}else{
			sb.append(selectStr);
		}
		
		return sb.toString();
	}
	
	public String generateInsertSQL(TableInfo tblInfo) {
		String schemName = tblInfo.getSchemaName();
		String tblName = tblInfo.getTableName();
		StringBuilder columnSB = new StringBuilder();
		StringBuilder bindSB = new StringBuilder();
		ValueObject columnVO = tblInfo.getColumns();
		// The column and marker lists are built in step. For ID and NAME the result is INSERT INTO
		// APP.USERS (id,name) VALUES (#id#,#name#); with no columns, both parentheses stay empty.
		for (int i=0; i< columnVO.size(); i++ ){
			String columnName = columnVO.getString(i, "column_name").toLowerCase();
			columnSB.append(columnName);
			bindSB.append("#").append(columnName).append("#");
			
			if ( i< columnVO.size()-1 ){
				columnSB.append(",");
				bindSB.append(",");
			}
		}
		
		StringBuilder sqlSB = new StringBuilder();
		sqlSB.append("INSERT INTO ").append(schemName).append(".").append(tblName);
		sqlSB.append(" (").append(columnSB.toString()).append(")");
		sqlSB.append(" VALUES (").append(bindSB.toString()).append(")");
		
		return sqlSB.toString();
	}
		
	public String generatePreprocessSQL(TableInfo tblInfo) {
		String schemName = tblInfo.getSchemaName();
		String tblName = tblInfo.getTableName();
		// Returns the template text, or an empty string when the template cannot be opened.
		String sql = loadTemplate(TEMPLATE_DIRECTORY+"/"+schemName+"."+tblName+".pre.sql");
		return sql;
	}
	
	public String generatePostprocessSQL(TableInfo tblInfo) {
		String schemName = tblInfo.getSchemaName();
		String tblName = tblInfo.getTableName();
		String sql = loadTemplate(TEMPLATE_DIRECTORY+"/"+schemName+"."+tblName+".post.sql");
		return sql;
	}

	protected String getSelectSQL(TableInfo tblInfo){
		String schemName = tblInfo.getSchemaName();
		String tblName = tblInfo.getTableName();		
		String columnStr = loadTemplate(TEMPLATE_DIRECTORY+"/"+schemName+"."+tblName + ".select.sql");		
		return columnStr;
	}

	/**
	 * Appends the platform line separator after every line, so any non-empty result ends with one.
	 * The reader is closed in finally, and a failing close is printed rather than thrown.
	 */
	private String loadTemplate(String fname){
		BufferedReader br = null;
		String lineStr = null;
		StringBuilder sb = new StringBuilder();		
		try{
			File template = SystemHelper.getResourceAsFile(fname);
			br = new BufferedReader( new InputStreamReader(new FileInputStream(template), "euc-kr") );
			while( (lineStr = br.readLine()) != null ){
				sb.append(lineStr).append(NEWLINE);
			}
		}catch(Exception e){
			// a missing or unreadable template yields what was read so far
		}finally {
			try{ if ( br != null){ br.close(); }
			}catch(IOException ex) { ex.printStackTrace(); }					
		}
		return sb.toString();
	}

}
