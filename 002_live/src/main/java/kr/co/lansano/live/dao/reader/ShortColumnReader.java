package kr.co.lansano.live.dao.reader;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kr.co.lansano.live.vo.TypeValue;

/**
 * Short 타입으로 데이터를 읽어오는 ColumnReader 구현 Class<br/>
 * NULL 은 null 로 읽는다. DBMS 공통처리로 사용가능하다.
 */
public class ShortColumnReader implements ColumnReader {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object read(int index, ResultSet rs) throws SQLException {
		Short value = rs.getShort(index);
		return rs.wasNull() ? null : value;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object read(int index, CallableStatement cstmt) throws SQLException {
		Short value = cstmt.getShort(index);
		return cstmt.wasNull() ? null : value;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TypeValue getType() {
		return TypeValue.INT;
	}
}
