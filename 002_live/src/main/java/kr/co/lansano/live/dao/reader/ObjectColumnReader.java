package kr.co.lansano.live.dao.reader;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kr.co.lansano.live.vo.TypeValue;

/**
 * OBJECT 타입으로 데이터를 읽어오는 CoumnReader 구현 Class<br/>
 * <br/>
 * 주로 BLOB,CLOB 처리를 위하거나 DBMS 에 특별한 처리를 필요로 하는 경우 사용하게 된다.<br/>
 */
public class ObjectColumnReader implements ColumnReader {

    /**
     * {@inheritDoc}
     */
    @Override
    public Object read(int index, ResultSet rs) throws SQLException {
        // The driver picks the returned class, so callers must not assume a specific type. getType
        // reports only OBJECT, whatever comes back.
        Object value = rs.getObject(index);

        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object read(int index, CallableStatement cstmt) throws SQLException {
        Object value = cstmt.getObject(index);

        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TypeValue getType() {
        return TypeValue.OBJECT;
    }

}
