// Stand-in for the Tibero JDBC driver interface com.tmax.tibero.jdbc.TbConnection (no registry serves the driver).
// Compile-only: the members dao/helper/TiberoTypeHelper calls. The real driver jar replaces it at run time.
package com.tmax.tibero.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/** Tibero 물리 연결. */
public interface TbConnection extends Connection {

	/** 임시 CLOB을 만든다. */
	TbClob createTbClob() throws SQLException;

	/** 임시 BLOB을 만든다. */
	TbBlob createTbBlob() throws SQLException;
}
