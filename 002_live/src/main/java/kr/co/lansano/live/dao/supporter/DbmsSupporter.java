package kr.co.lansano.live.dao.supporter;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import kr.co.lansano.live.dao.reader.BinaryStreamColumnReader;
import kr.co.lansano.live.dao.reader.BooleanColumnReader;
import kr.co.lansano.live.dao.reader.ByteColumnReader;
import kr.co.lansano.live.dao.reader.CharStreamColumnReader;
import kr.co.lansano.live.dao.reader.ColumnReader;
import kr.co.lansano.live.dao.reader.DateColumnReader;
import kr.co.lansano.live.dao.reader.DoubleColumnReader;
import kr.co.lansano.live.dao.reader.LongColumnReader;
import kr.co.lansano.live.dao.reader.ObjectColumnReader;
import kr.co.lansano.live.dao.reader.RealColumnReader;
import kr.co.lansano.live.dao.reader.ScalarColumnReader;
import kr.co.lansano.live.dao.reader.ShortColumnReader;
import kr.co.lansano.live.dao.reader.SimpleIntegerColumnReader;
import kr.co.lansano.live.dao.reader.StringColumnReader;
import kr.co.lansano.live.dao.reader.TimeColumnReader;
import kr.co.lansano.live.dao.reader.TimeStampColumnReader;
import kr.co.lansano.live.dao.types.JdbcNull;
import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.query.element.DefinitionMap;

/**
 * DBMS 별 고유 작업(컬럼 읽기, 파라미터 설정, 페이지 조회, 예외 변환)을 맡는 객체.<br>
 * 이 클래스 자체는 표준 JDBC(SQL:2008) 동작을 하며, 공급사 지원 객체(DB2Supporter)가
 * 맞지 않는 연결에는 getInstance 가 이 표준 동작의 객체를 돌려준다.
 */
public class DbmsSupporter {

	/** 표준 JDBC 동작의 공급사 이름 */
	private static final String STANDARD_VENDOR = "standard";

	protected final ColumnReader BOOLEAN = new BooleanColumnReader();
	protected final ColumnReader BINARY_STREAM = new BinaryStreamColumnReader();
	protected final ColumnReader STRING = new StringColumnReader();
	protected final ColumnReader SCALAR = new ScalarColumnReader();
	protected final ColumnReader TIMESTAMP = new TimeStampColumnReader();
	protected final ColumnReader TIME = new TimeColumnReader();
	protected final ColumnReader DOUBLE = new DoubleColumnReader();
	protected final ColumnReader BYTE = new ByteColumnReader();
	protected final ColumnReader SHORT = new ShortColumnReader();
	protected final ColumnReader INT = new SimpleIntegerColumnReader();
	protected final ColumnReader LONG = new LongColumnReader();
	protected final ColumnReader CHAR_STREAM = new CharStreamColumnReader();
	protected final ColumnReader DATE = new DateColumnReader();
	protected final ColumnReader REAL = new RealColumnReader();
	protected final ColumnReader OBJECT = new ObjectColumnReader();

	/** 공급사 이름 */
	private final String vendorName;

	/**
	 * 공급사 이름으로 만든다.
	 * @param vendorName 공급사 이름 (예: db2)
	 */
	protected DbmsSupporter(String vendorName) {
		this.vendorName = vendorName;
	}

	/**
	 * 연결에 맞는 지원 객체를 돌려준다. 공급사 지원 객체가 맞지 않으면 표준 JDBC 지원 객체이다.
	 * @param con 데이터베이스 연결
	 * @return 지원 객체
	 * @throws SQLException 연결 정보를 읽지 못한 경우
	 */
	public static DbmsSupporter getInstance(Connection con) throws SQLException {
		DbmsSupporter[] vendors = { new DB2Supporter() };
		for (DbmsSupporter vendor : vendors) {
			if (vendor.match(con)) {
				return vendor;
			}
		}
		return new DbmsSupporter(STANDARD_VENDOR);
	}

	/** 공급사 이름을 돌려준다. */
	public String getVendorName() {
		return vendorName;
	}

	/**
	 * 연결이 이 지원 객체의 DBMS 인지 판단한다. 표준 JDBC 는 모든 연결에 맞는다.
	 * @param con 데이터베이스 연결
	 * @return 맞으면 true
	 * @throws SQLException 연결 정보를 읽지 못한 경우
	 */
	public boolean match(Connection con) throws SQLException {
		return true;
	}

	/**
	 * JDBC 유형에 맞는 ColumnReader 를 돌려준다.
	 * @param type java.sql.Types 값
	 * @param typeName DBMS 유형명
	 * @return ColumnReader
	 */
	public ColumnReader getColumnReader(int type, String typeName) {
		return getDefaultColumnReader(type, typeName);
	}

	/**
	 * JDBC 유형의 기본 ColumnReader 를 돌려준다.
	 * @param type java.sql.Types 값
	 * @param typeName DBMS 유형명
	 * @return ColumnReader
	 */
	public ColumnReader getDefaultColumnReader(int type, String typeName) {
		switch (type) {
			case Types.BIT:
			case Types.BOOLEAN:
				return BOOLEAN;
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return BINARY_STREAM;
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGNVARCHAR:
				return STRING;
			case Types.NUMERIC:
			case Types.DECIMAL:
				return SCALAR;
			case Types.TIMESTAMP:
				return TIMESTAMP;
			case Types.TIME:
				return TIME;
			case Types.DOUBLE:
			case Types.FLOAT:
				return DOUBLE;
			case Types.TINYINT:
				return BYTE;
			case Types.SMALLINT:
				return SHORT;
			case Types.INTEGER:
				return INT;
			case Types.BIGINT:
				return LONG;
			case Types.CLOB:
			case Types.NCLOB:
				return CHAR_STREAM;
			case Types.DATE:
				return DATE;
			case Types.REAL:
				return REAL;
			default:
				return OBJECT;
		}
	}

	/**
	 * SQL 문장을 준비하고 파라미터를 설정한다.
	 * @param con 데이터베이스 연결
	 * @param sql SQL 문장
	 * @param params 파라미터 목록 (null 이면 없음)
	 * @return PreparedStatement
	 * @throws SQLException
	 */
	public PreparedStatement prepareStatement(Connection con, String sql, List<?> params) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		setPreparedStatementParam(ps, params);
		return ps;
	}

	/**
	 * 파라미터를 순서대로 설정한다.<br>
	 * null 은 VARCHAR NULL, JdbcNull 은 그 유형의 NULL, java.util.Date 는 Timestamp,
	 * InputStream 은 이진 스트림, Reader 는 문자 스트림, 그 밖은 setObject 로 설정한다.
	 * @param ps PreparedStatement
	 * @param params 파라미터 목록 (null 이면 없음)
	 * @throws SQLException
	 */
	public void setPreparedStatementParam(PreparedStatement ps, List<?> params) throws SQLException {
		if (params == null) {
			return;
		}
		for (int i = 0; i < params.size(); i++) {
			Object value = params.get(i);
			int idx = i + 1;
			if (value == null) {
				ps.setNull(idx, Types.VARCHAR);
			} else if (value instanceof JdbcNull) {
				ps.setNull(idx, ((JdbcNull) value).getType());
			} else if (value instanceof java.util.Date && !(value instanceof java.sql.Date)
					&& !(value instanceof java.sql.Time) && !(value instanceof Timestamp)) {
				ps.setTimestamp(idx, new Timestamp(((java.util.Date) value).getTime()));
			} else if (value instanceof InputStream) {
				ps.setBinaryStream(idx, (InputStream) value);
			} else if (value instanceof Reader) {
				ps.setCharacterStream(idx, (Reader) value);
			} else {
				ps.setObject(idx, value);
			}
		}
	}

	/**
	 * 페이지 조회 문장을 준비한다. 표준 SQL 의 OFFSET ... ROWS FETCH FIRST ... ROWS ONLY 를 덧붙이며,
	 * 두 값은 parameters 끝에 더한다.
	 * @param con 데이터베이스 연결
	 * @param sql 조회 SQL 문장
	 * @param parameters 파라미터 목록
	 * @param offset 건너뛸 행 수
	 * @param maxCount 가져올 최대 행 수 (0 이면 끝까지)
	 * @param args 페이지 정보 행 (표준 동작에서는 쓰지 않는다)
	 * @return PreparedStatement
	 * @throws SQLException
	 */
	public PreparedStatement preparePageStatement(Connection con, String sql, List<Object> parameters, int offset,
			int maxCount, Map<String, Object> args) throws SQLException {
		StringBuilder sb = new StringBuilder(sql);
		if (offset > 0) {
			sb.append(" OFFSET ? ROWS");
			parameters.add(Integer.valueOf(offset));
		}
		if (maxCount > 0) {
			sb.append(" FETCH FIRST ? ROWS ONLY");
			parameters.add(Integer.valueOf(maxCount));
		}
		return prepareStatement(con, sb.toString(), parameters);
	}

	/**
	 * SQLException 을 LiveException 으로 바꾼다.
	 * @param sqlex SQL 예외
	 * @return LiveException
	 */
	public LiveException handleSqlException(SQLException sqlex) {
		return new LiveException(sqlex);
	}

	/**
	 * 상수 조회에 쓰는 더미 테이블명을 돌려준다. 표준 동작에서는 Oracle, Tibero, H2 가 아는 DUAL 이다.
	 * @return 더미 테이블명
	 */
	public String getDummyTableName() {
		return "DUAL";
	}

	/**
	 * 앞에서 topn 행만 가져오는 SQL 문장을 만든다.
	 * @param fromSql 조회 SQL 문장
	 * @param topn 행 수
	 * @return SQL 문장
	 */
	public String generateTopSql(String fromSql, int topn) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT a.* FROM (").append(fromSql);
		sb.append(") a FETCH FIRST ").append(topn).append(" ROWS ONLY");
		return sb.toString();
	}

	/**
	 * SQL 수행 전에 부르는 훅이다. 표준 동작에서는 하는 일이 없고, 공급사 지원 객체가 재정의한다.
	 * @param con 데이터베이스 연결
	 * @param sqlKey 수행하는 SQL 의 key (null 이면 없음)
	 * @throws SQLException
	 */
	public void executePreAdviceSql(Connection con, String sqlKey) throws SQLException {
	}

	/**
	 * SQL 수행 후(finally)에 부르는 훅이다. 표준 동작에서는 하는 일이 없고, 공급사 지원 객체가 재정의한다.
	 * @param con 데이터베이스 연결
	 * @param sqlKey 수행한 SQL 의 key (null 이면 없음)
	 * @throws LiveException
	 */
	public void executePostAdviceSql(Connection con, String sqlKey) throws LiveException {
	}

	/**
	 * $변수의 값을 돌려준다.
	 * @param name 변수명
	 * @param defMap 쿼리 파일에 정의된 변수 (null 이면 없음)
	 * @return 값, 정의되지 않았으면 null
	 */
	public Object getDefintionValue(String name, DefinitionMap defMap) {
		return (defMap == null) ? null : defMap.get(name);
	}
}
