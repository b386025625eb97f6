/*
 * Reads a column or a procedure OUT parameter as an int, which is autoboxed to Integer, and
 * reports INT as its type.
 */
package kr.co.lansano.live.dao.reader;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kr.co.lansano.live.vo.TypeValue;

/**
 * <pre>
 * SimpleIntegerColumnReader
 * (대체 ColumnReader)
 * </pre>
 *
 */
public class SimpleIntegerColumnReader implements ColumnReader {

    /**
     * {@inheritDoc}
     */
    @Override
    public Object read(int index, ResultSet rs) throws SQLException {
        // getInt yields 0 for SQL NULL, so a NULL column reads as 0 and not as null.
        return rs.getInt(index);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object read(int index, CallableStatement cstmt) throws SQLException {
        return cstmt.getInt(index);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TypeValue getType() {
        return TypeValue.INT;
    }
}
