package kr.co.lansano.live.tools.migration.ddlgen.meta;

import kr.co.lansano.live.vo.ValueObject;

/**
 * 테이블 정보용 VO
 */
public class TableInfo {
	/**
	 * Every field stays null until its setter is called. Getters return the same references the
	 * setters stored.
	 */
	private String schemaName = null;
	private String tableName = null;
	private String tableRemarks = null;
	/**
	 * The columns, grants and index array must be set before the generators run. Those generators
	 * call size() or length on them without a null check.
	 */
	private ValueObject columnVO = null;
	private ValueObject grantVO = null;
	/**
	 * This may stay null. The primary key DDL step is then skipped.
	 */
	private IndexInfo primaryKeyInfo = null;
	private IndexInfo[] indexInfos = null;

	/**
	 * 테이블 정보 생성자
	 * 
	 * @param schemName
	 * @param tblName
	 */
	public TableInfo(String schemName, String tblName) {
		this.schemaName = schemName;
		this.tableName = tblName;
	}

	/**
	 * 테이블 레마크 정보 설정
	 * 
	 * @param rmk
	 */
	public void setRemarks(String rmk) {
		tableRemarks = rmk;
	}

	/**
	 * PK 정보 설정
	 * 
	 * @param pkInfo
	 */
	public void setPrimaryKey(IndexInfo pkInfo) {
		primaryKeyInfo = pkInfo;
	}

	/**
	 * 인덱스 정보 설정
	 * 
	 * @param index
	 */
	public void setIndexInfos(IndexInfo[] index) {
		this.indexInfos = index;
	}

	/**
	 * 컬럼 정보 설정
	 * 
	 * @param colVO
	 */
	public void setColumns(ValueObject colVO) {
		this.columnVO = colVO;
	}

	/**
	 * 권한 정보 설정
	 * 
	 * @param pVO
	 */
	public void setGrantInfo(ValueObject pVO) {
		this.grantVO = pVO;
	}

	/**
	 * 테이블 레마크 반환
	 * 
	 * @return
	 */
	public String getRemarks() {
		return tableRemarks;
	}

	/**
	 * 테이블 스키마명 반환
	 * 
	 * @return
	 */
	public String getSchemaName() {
		return schemaName;
	}

	/**
	 * 테이블명 반환
	 * 
	 * @return
	 */
	public String getTableName() {
		return this.tableName;
	}

	/**
	 * 컬럼 정보 반환
	 * 
	 * @return
	 */
	public ValueObject getColumns() {
		return columnVO;
	}

	/**
	 * 권한 정보 반환
	 * 
	 * @return
	 */
	public ValueObject getGrantInfo() {
		return grantVO;
	}

	/**
	 * PK정보 반환
	 * 
	 * @return
	 */
	public IndexInfo getPrimaryKeyInfo() {
		return primaryKeyInfo;
	}

	/**
	 * 인덱스 정보 반환
	 * 
	 * @return
	 */
	public IndexInfo[] getIndexInfos() {
		return indexInfos;
	}
}
