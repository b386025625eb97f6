package kr.co.lansano.live.query.element;

import kr.co.lansano.live.dao.reader.ColumnReader;

/**
 * ResultMap 의 한 항목. 컬럼 또는 JDBC 유형에 쓸 ColumnReader 를 가진다.
 */
public class ResultMapItem {

	/** 컬럼 값을 읽을 객체 */
	private final ColumnReader reader;

	/** ColumnReader 로 만든다. */
	public ResultMapItem(ColumnReader reader) {
		this.reader = reader;
	}

	/** ColumnReader 를 돌려준다. */
	public ColumnReader getReader() {
		return reader;
	}
}
