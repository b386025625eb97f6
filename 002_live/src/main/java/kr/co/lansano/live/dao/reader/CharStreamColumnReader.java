package kr.co.lansano.live.dao.reader;

import java.io.IOException;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;

import kr.co.lansano.live.vo.TypeValue;

/**
 * CLOB 값을 문자 스트림으로 읽어 String 으로 돌려주는 ColumnReader 구현 Class<br/>
 * 스트림은 다음 행으로 넘어가면 쓸 수 없으므로 읽는 즉시 모두 읽는다.
 */
public class CharStreamColumnReader implements ColumnReader {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object read(int index, ResultSet rs) throws SQLException {
		return toString(rs.getCharacterStream(index));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object read(int index, CallableStatement cstmt) throws SQLException {
		Clob clob = cstmt.getClob(index);
		return (clob == null) ? null : toString(clob.getCharacterStream());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TypeValue getType() {
		return TypeValue.STRING;
	}

	/** 문자 스트림을 끝까지 읽는다. null 이면 null 이다. */
	private String toString(Reader reader) throws SQLException {
		if (reader == null) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) > 0) {
				sb.append(buf, 0, n);
			}
			reader.close();
			return sb.toString();
		} catch (IOException ex) {
			throw new SQLException("cannot read the character stream.", ex);
		}
	}
}
