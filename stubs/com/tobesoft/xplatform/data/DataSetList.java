// Stand-in for TOBESOFT XPlatform X-API com.tobesoft.xplatform.data.DataSetList (no registry serves the SDK).
// Only the members web/xplatform calls.
package com.tobesoft.xplatform.data;

import java.util.ArrayList;
import java.util.List;

/** 순서를 지키는 데이터셋 목록. */
public class DataSetList {

	private final List<DataSet> list = new ArrayList<>();

	/** 데이터셋 개수를 돌려준다. */
	public int size() {
		return list.size();
	}

	/** 위치의 데이터셋을 돌려준다. */
	public DataSet get(int index) {
		return list.get(index);
	}

	/** 데이터셋을 더한다. */
	public void add(DataSet dataSet) {
		list.add(dataSet);
	}
}
