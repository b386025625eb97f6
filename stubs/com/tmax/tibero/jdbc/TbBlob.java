// Stand-in for the Tibero JDBC driver class com.tmax.tibero.jdbc.TbBlob (no registry serves the driver).
// Compile-only: the members dao/helper/TiberoTypeHelper calls. The real driver jar replaces it at run time.
package com.tmax.tibero.jdbc;

import java.sql.Blob;
import java.sql.SQLException;

/** Tibero BLOB. */
public abstract class TbBlob implements Blob {

	/** 이전 드라이버(5 미만)의 임시 BLOB을 만든다. */
	public static TbBlob createTemporary(TbConnection con) throws SQLException {
		return con.createTbBlob();
	}

	/** 주어진 모드로 연다. */
	public abstract void open(int mode) throws SQLException;

	/** 닫는다. */
	public abstract void close() throws SQLException;

	/** 이전 드라이버(5 미만)의 임시 BLOB을 해제한다. */
	public abstract void freeTemporary() throws SQLException;
}
