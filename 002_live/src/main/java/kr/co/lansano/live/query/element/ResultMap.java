package kr.co.lansano.live.query.element;

import java.util.HashMap;
import java.util.Map;

/**
 * 조회 결과를 읽는 방법. 컬럼명(소문자) 또는 JDBC 유형(java.sql.Types)별로 ResultMapItem 을 가진다.
 */
public class ResultMap {

	/** 컬럼명별 항목 */
	private final Map<String, ResultMapItem> columnItems = new HashMap<String, ResultMapItem>();

	/** JDBC 유형별 항목 */
	private final Map<Integer, ResultMapItem> typeItems = new HashMap<Integer, ResultMapItem>();

	/** 컬럼명(소문자로 바꾼다)의 항목을 더한다. */
	public void addItem(String column, ResultMapItem item) {
		columnItems.put(column.toLowerCase(), item);
	}

	/** JDBC 유형의 항목을 더한다. */
	public void addItem(int sqlType, ResultMapItem item) {
		typeItems.put(Integer.valueOf(sqlType), item);
	}

	/** 컬럼명(소문자)의 항목을 돌려준다. 없으면 null. */
	public ResultMapItem getItem(String column) {
		return columnItems.get(column);
	}

	/** JDBC 유형의 항목을 돌려준다. 없으면 null. */
	public ResultMapItem getItem(int sqlType) {
		return typeItems.get(Integer.valueOf(sqlType));
	}
}
