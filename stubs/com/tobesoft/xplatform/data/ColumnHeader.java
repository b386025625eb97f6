// Stand-in for TOBESOFT XPlatform X-API com.tobesoft.xplatform.data.ColumnHeader (no registry serves the SDK).
// Only the members web/xplatform calls.
package com.tobesoft.xplatform.data;

/** 데이터셋 컬럼 정보: 이름, 유형 코드, 크기. */
public class ColumnHeader {

	private final String name;
	private final int dataType;
	private final int dataSize;

	/** 컬럼 정보를 만든다. */
	public ColumnHeader(String name, int dataType, int dataSize) {
		this.name = name;
		this.dataType = dataType;
		this.dataSize = dataSize;
	}

	/** 이름을 돌려준다. */
	public String getName() {
		return name;
	}

	/** 유형 코드(DataSet 상수)를 돌려준다. */
	public int getDataType() {
		return dataType;
	}

	/** 크기를 돌려준다. */
	public int getDataSize() {
		return dataSize;
	}
}
