package kr.co.lansano.live.dao.reader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kr.co.lansano.live.vo.TypeValue;

/**
 * BINARY/BLOB 값을 스트림으로 읽어 byte[] 로 돌려주는 ColumnReader 구현 Class<br/>
 * 스트림은 다음 행으로 넘어가면 쓸 수 없으므로 읽는 즉시 모두 읽는다.
 */
public class BinaryStreamColumnReader implements ColumnReader {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object read(int index, ResultSet rs) throws SQLException {
		return toBytes(rs.getBinaryStream(index));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object read(int index, CallableStatement cstmt) throws SQLException {
		Blob blob = cstmt.getBlob(index);
		return (blob == null) ? null : toBytes(blob.getBinaryStream());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TypeValue getType() {
		return TypeValue.BYTE_ARRAY;
	}

	/** 스트림을 끝까지 읽는다. null 이면 null 이다. */
	private byte[] toBytes(InputStream is) throws SQLException {
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			is.close();
			return out.toByteArray();
		} catch (IOException ex) {
			throw new SQLException("cannot read the binary stream.", ex);
		}
	}
}
