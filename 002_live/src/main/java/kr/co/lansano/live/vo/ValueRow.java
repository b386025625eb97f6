package kr.co.lansano.live.vo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ValueObject 의 한 행. 컬럼명과 값을 넣은 순서대로 가진다.
 */
public class ValueRow extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	/** 빈 행을 만든다. */
	public ValueRow() {
		super();
	}

	/** 주어진 맵의 값을 복사한 행을 만든다. */
	public ValueRow(Map<String, ?> values) {
		super(values);
	}

	/** 컬럼 값을 문자열로 읽는다. 값이 없으면 def 를 돌려준다. */
	public String getString(String col, String def) {
		Object value = get(col);
		return (value == null) ? def : String.valueOf(value);
	}
}
