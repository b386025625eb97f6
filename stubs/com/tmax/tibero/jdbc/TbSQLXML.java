// Stand-in for the Tibero JDBC driver class com.tmax.tibero.jdbc.TbSQLXML (no registry serves the driver).
// Compile-only: the members dao/helper/TiberoTypeHelper calls. The real driver jar replaces it at run time.
package com.tmax.tibero.jdbc;

import java.sql.SQLException;

/** Tibero XMLType 값. */
public class TbSQLXML {

	private String value;

	/** 연결에 묶인 빈 값을 만든다. */
	public TbSQLXML(TbConnection con) {
	}

	/** XML 문자열을 설정한다. */
	public void setString(String value) throws SQLException {
		this.value = value;
	}
}
