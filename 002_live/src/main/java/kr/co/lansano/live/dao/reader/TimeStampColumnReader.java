/*
 * Reads a column or a procedure OUT parameter as java.sql.Timestamp, keeping both date and time of
 * day, and reports TIMESTAMP as its type.
 */
package kr.co.lansano.live.dao.reader;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import kr.co.lansano.live.vo.TypeValue;

/**
 * Timestamp 타입으로 데이터를 읽어오는 CoumnReader 구현 Class<br/>
 * <br/>
 * DBMS 공통처리로 사용가능하다.<br/>
 */
public class TimeStampColumnReader implements ColumnReader {

    /**
     * {@inheritDoc}
     */
    @Override
    public Object read(int index, ResultSet rs) throws SQLException {
        // SQL NULL is returned as null, and because no Calendar is passed, the conversion uses the
        // JVM's default time zone.
        Timestamp value = rs.getTimestamp(index);

        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object read(int index, CallableStatement cstmt) throws SQLException {
        Timestamp value = cstmt.getTimestamp(index);

        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TypeValue getType() {
        return TypeValue.TIMESTAMP;
    }

}
