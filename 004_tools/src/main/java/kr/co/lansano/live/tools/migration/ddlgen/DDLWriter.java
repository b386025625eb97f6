package kr.co.lansano.live.tools.migration.ddlgen;

import kr.co.lansano.live.tools.migration.ddlgen.meta.TableInfo;

/**
 * Produces DDL text per table. DDLGenerator calls table, comment, index and grant in that order
 * and adds only a blank line after the grant text.
 */
public interface DDLWriter {

	/**
	 * Table 관련 Comment DDL을 생성한다.
	 * @param tableInfo 테이블정보
	 * @return Comment 관련 DDL이 포함된 text
	 */
	public String generateCommentDDL(TableInfo tableInfo);
	
	/**
	 * Table DDL 을 생성한다.
	 * @param tableInfo 테이블정보
	 * @return Table DDL 이 포함된 text
	 */
	public String generateTableDDL(TableInfo tableInfo);
	
	/**
	 * 인덱스 관련 DDL 생성한다.
	 * @param tableInfo 테이블정보
	 * @return 인덱스 관련 DDL 이 포함된 text
	 */
	public String generateIndexDDL(TableInfo tableInfo);
	
	/**
	 * Grant 관련 DDL을 생성한다.
	 * @param tableInfo 테이블정보 
	 * @return Grant 관련 DDL이 포함된 text
	 */
	public String generateGrantDDL(TableInfo tableInfo);
	
}
