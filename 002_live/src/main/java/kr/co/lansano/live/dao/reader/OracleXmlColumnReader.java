/*
 * Turns an Oracle XMLType column or procedure OUT parameter into text through OracleTypeHelper and
 * reports STRING as its type, so callers see XML content as a plain string.
 */
package kr.co.lansano.live.dao.reader;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kr.co.lansano.live.dao.helper.OracleTypeHelper;
import kr.co.lansano.live.vo.TypeValue;

import oracle.xdb.XMLType;

/**
 * Oracle XMLType 조회
 */
public class OracleXmlColumnReader implements ColumnReader {


    /**
     * {@inheritDoc}
     */
    @Override
    public Object read(int columnIndex, ResultSet rs) throws SQLException {
        // The value must be an XMLType or null. Any other object the driver returns fails this
        // cast with a ClassCastException before OracleTypeHelper is reached.
        XMLType xmlData = (XMLType) rs.getObject(columnIndex);
        return OracleTypeHelper.getString(xmlData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object read(int columnIndex, CallableStatement cstmt) throws SQLException {
        XMLType xmlData = (XMLType)cstmt.getObject(columnIndex);
        return OracleTypeHelper.getString(xmlData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TypeValue getType() {
        return TypeValue.STRING;
    }

}
