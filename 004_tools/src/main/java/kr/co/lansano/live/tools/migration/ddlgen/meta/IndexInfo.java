package kr.co.lansano.live.tools.migration.ddlgen.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * 인덱스 정보
 */
public class IndexInfo {
	public static final int ASC_ORDER = 0;
	public static final int DESC_ORDER = 1;

	private String idxName = null;
	/**
	 * An index is unique unless setUniqueIndex(false) is called.
	 */
	private boolean isUnique = true;
	private List<String> indexColumns = new ArrayList<String>();
	/**
	 * The column and sort lists run in parallel. addIndexColumn is the only place that adds to
	 * them, and it keeps them the same length.
	 */
	private List<Integer> indexSortSeq = new ArrayList<Integer>();

	/**
	 * 새 인덱스 정보 생성자
	 * 
	 * @param name
	 */
	public IndexInfo(String name) {
		idxName = name;
	}

	/**
	 * 인덱스 이름 반환
	 * 
	 * @return
	 */
	public String getIndexName() {
		return idxName;
	}

	/**
	 * UNIQUE 인덱스 여부 반환
	 * 
	 * @return
	 */
	public boolean isUniqueIndex() {
		return isUnique;
	}

	/**
	 * UNIQUE여부 설정
	 * 
	 * @param flag
	 */
	public void setUniqueIndex(boolean flag) {
		isUnique = flag;
	}

	/**
	 * 컬럼 수 반환
	 * 
	 * @return
	 */
	public int columnCount() {
		return indexColumns.size();
	}

	/**
	 * 인덱스 컬럼 추가
	 * 
	 * @param colName
	 * @param sort
	 */
	public void addIndexColumn(String colName, int sort) {
		indexColumns.add(colName);
		indexSortSeq.add(sort);
	}

	/**
	 * 인덱스 해당 위치 컬럼명 반환
	 * 
	 * @param idx
	 * @return
	 */
	public String getIndexColumnName(int idx) {
		// An out-of-range position returns null rather than throwing.
		if (idx >= 0 && idx < indexColumns.size()) {
			return indexColumns.get(idx);
		}
		return null;
	}

	/**
	 * ASC/DESC 정보 반환
	 * 
	 * @param idx
	 * @return
	 */
	public int getIndexSortSeq(int idx) {
		// An out-of-range position returns -1. That is neither ASC_ORDER nor DESC_ORDER.
		if (idx >= 0 && idx < indexColumns.size()) {
			return indexSortSeq.get(idx).intValue();
		}
		return -1;
	}
}
