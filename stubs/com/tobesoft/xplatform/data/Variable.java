// Stand-in for TOBESOFT XPlatform X-API com.tobesoft.xplatform.data.Variable (no registry serves the SDK).
// Only the members web/xplatform calls.
package com.tobesoft.xplatform.data;

/** 이름, 데이터 유형(DataSet 유형 코드), 값을 가진 변수. */
public class Variable {

	private final String name;
	private final int dataType;
	private final Object value;

	/** 변수를 만든다. */
	public Variable(String name, int dataType, Object value) {
		this.name = name;
		this.dataType = dataType;
		this.value = value;
	}

	/** 이름을 돌려준다. */
	public String getName() {
		return name;
	}

	/** 데이터 유형 코드를 돌려준다. */
	public int getDataType() {
		return dataType;
	}

	/** 값을 문자열로 돌려준다. 값이 없으면 null. */
	public String getString() {
		return value == null ? null : value.toString();
	}
}
