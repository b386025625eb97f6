// Stand-in for TOBESOFT XPlatform X-API com.tobesoft.xplatform.data.VariableList (no registry serves the SDK).
// Only the members web/xplatform and the PlatformXml codec call.
package com.tobesoft.xplatform.data;

import java.util.ArrayList;
import java.util.List;

/** 순서를 지키는 변수 목록. */
public class VariableList {

	private final List<Variable> list = new ArrayList<>();

	/** 변수 개수를 돌려준다. */
	public int size() {
		return list.size();
	}

	/** 위치의 변수를 돌려준다. */
	public Variable get(int index) {
		return list.get(index);
	}

	/** 변수를 더한다. */
	public void add(Variable variable) {
		list.add(variable);
	}

	/** 정수 변수를 더한다. */
	public void add(String name, int value) {
		add(new Variable(name, DataSet.INT, value));
	}

	/** 문자열 변수를 더한다. */
	public void add(String name, String value) {
		add(new Variable(name, DataSet.STRING, value));
	}
}
