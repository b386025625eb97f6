// Stand-in for the Tibero JDBC driver class com.tmax.tibero.jdbc.TbClob (no registry serves the driver).
// Compile-only: the members dao/helper/TiberoTypeHelper calls. The real driver jar replaces it at run time.
package com.tmax.tibero.jdbc;

import java.sql.Clob;
import java.sql.SQLException;

/** Tibero CLOB. */
public abstract class TbClob implements Clob {

	/** 이전 드라이버(5 미만)의 임시 CLOB을 만든다. */
	public static TbClob createTemporary(TbConnection con) throws SQLException {
		return con.createTbClob();
	}

	/** 주어진 모드로 연다. */
	public abstract void open(int mode) throws SQLException;

	/** 닫는다. */
	public abstract void close() throws SQLException;

	/** 이전 드라이버(5 미만)의 임시 CLOB을 해제한다. */
	public abstract void freeTemporary() throws SQLException;
}
