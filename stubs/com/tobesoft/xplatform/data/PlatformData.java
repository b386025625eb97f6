// Stand-in for TOBESOFT XPlatform X-API com.tobesoft.xplatform.data.PlatformData (no registry serves the SDK).
// Only the members web/xplatform calls; read/written as PlatformXml by the tx stand-ins.
package com.tobesoft.xplatform.data;

/** 변수 목록과 데이터셋 목록을 담는 XPlatform 송수신 데이터. */
public class PlatformData {

	private VariableList variableList = new VariableList();
	private DataSetList dataSetList = new DataSetList();

	/** 변수 목록을 돌려준다. */
	public VariableList getVariableList() {
		return variableList;
	}

	/** 변수 목록을 설정한다. */
	public void setVariableList(VariableList variableList) {
		this.variableList = variableList;
	}

	/** 데이터셋 목록을 돌려준다. */
	public DataSetList getDataSetList() {
		return dataSetList;
	}

	/** 데이터셋 목록을 설정한다. */
	public void setDataSetList(DataSetList dataSetList) {
		this.dataSetList = dataSetList;
	}
}
