// Stand-in for the Tibero JDBC driver type com.tmax.tibero.jdbc.TbArray (no registry serves the driver).
// Compile-only: dao/helper/TiberoTypeHelper names it as a return type. The real driver jar replaces it at run time.
package com.tmax.tibero.jdbc;

import java.sql.Array;

/** Tibero ARRAY. */
public interface TbArray extends Array {
}
