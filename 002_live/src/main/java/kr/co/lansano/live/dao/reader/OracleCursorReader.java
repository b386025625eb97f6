package kr.co.lansano.live.dao.reader;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import kr.co.lansano.live.dao.supporter.DbmsSupporter;
import kr.co.lansano.live.vo.TypeValue;
import kr.co.lansano.live.vo.ValueObject;

/**
 * Oracle Database CURSOR 타입으로 데이터를 읽어오는 ColumnReader 구현 Class<br/>
 * <br/> CURSOR 는 프로시져 호출 후의 CallableStatement 에서만 처리할 수 있으며,
 * 따라서 일반적인 SQL 조회시에는 올 수 없다. CURSOR 데이터로부터 각각의 row 데이터와 row 별 column명과 해당하는
 * column 값을 저장한 ValueObject 객체를 반환하게 된다.<br/>
 */
public class OracleCursorReader implements ColumnReader {

    /**
     * Used to choose a reader for each cursor column, so it must not be null when a cursor has
     * rows.
     */
    private DbmsSupporter supporter = null;

    public OracleCursorReader(DbmsSupporter supporter) {
        this.supporter = supporter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object read(int index, ResultSet rs) throws SQLException {
        // A cursor can only arrive as a procedure out parameter, never as a plain query column.
        throw new SQLException("Oracle cursor cannot read from Resultset.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object read(int index, CallableStatement cstmt) throws SQLException {
        ResultSet rs = null;
        ValueObject retVO = null;

        try {
            // The out parameter must hold a ResultSet; any other value makes this cast throw
            // ClassCastException.
            rs = (ResultSet) cstmt.getObject(index);

            // A null cursor still yields an empty ValueObject, never null.
            retVO = new ValueObject();
            if (rs != null) {

                ResultSetMetaData rsmd = rs.getMetaData();
                String[] colNames = new String[rsmd.getColumnCount()];
                // Labels are lower-cased, so keys are always lower case, whatever case the
                // database reports.
                for (int k = 0; k < colNames.length; k++)
                    colNames[k] = rsmd.getColumnLabel(k + 1).toLowerCase();

                int getCount = 0;
                while (rs.next()) {
                    for (int j = 0; j < colNames.length; j++) {
                        int column_index = j + 1;
                        // The reader is chosen from each column's JDBC type and type name. Nested
                        // cursors or XML columns go through the same supporter.
                        ColumnReader column_value = supporter.getColumnReader(
                                rsmd.getColumnType(column_index),
                                rsmd.getColumnTypeName(column_index));
                        // Row numbers start at 0 and follow cursor order, e.g. the third fetched
                        // row is stored under index 2.
                        retVO.set(getCount, colNames[j],
                                column_value.read(column_index, rs));
                    }
                    getCount++;
                }
            }
        } finally {
            // The cursor is closed even when a column read throws.
            if (rs != null)
                rs.close();
        }
        return retVO;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TypeValue getType() {
        return TypeValue.VALUEOBJECT;
    }
}
