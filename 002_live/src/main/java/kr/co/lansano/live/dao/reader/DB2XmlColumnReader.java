package kr.co.lansano.live.dao.reader;

import com.ibm.db2.jcc.DB2Xml;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kr.co.lansano.live.vo.TypeValue;

/**
 * DB2 XMLTYPE<br/>
 * Reads a DB2 XML column as a String when the driver returns a DB2Xml wrapper,
 * otherwise returns the value as it is.<br/>
 */
public class DB2XmlColumnReader implements ColumnReader {

    @Override
    public Object read(int index, ResultSet rs) throws SQLException {
        Object value = rs.getObject(index);
        // Only a DB2Xml wrapper is turned into its String form. Anything else, including null, is
        // returned exactly as the driver gave it.
        if (value != null && value instanceof DB2Xml) {
            return ((DB2Xml) value).getDB2String();
        }
        return value;
    }

    @Override
    public Object read(int index, CallableStatement cstmt) throws SQLException {
        Object value = cstmt.getObject(index);
        // Same handling for procedure out parameters.
        if (value != null && value instanceof DB2Xml) {
            return ((DB2Xml) value).getDB2String();
        }
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TypeValue getType() {
        return TypeValue.STRING;
    }

}
