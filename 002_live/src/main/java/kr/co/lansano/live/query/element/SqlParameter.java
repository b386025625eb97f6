package kr.co.lansano.live.query.element;

import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import kr.co.lansano.live.dao.supporter.DbmsSupporter;
import kr.co.lansano.live.dao.types.JdbcNull;
import kr.co.lansano.live.vo.ValueObject;

/**
 * 쿼리의 바인드 파라미터. 쿼리 문장의 <code>#name?default::TYPE@format#</code> 한 개이다.<br>
 * <ul>
 * <li>name : ValueObject 의 컬럼명. <code>name[]</code> 는 iterate 블록 안에서 목록(List, 배열)의 i 번째 값이다.</li>
 * <li>?default : 값이 null 또는 "" 일 때 쓰는 값</li>
 * <li>::TYPE : java.sql.Types 의 이름. 값을 그 유형으로 바꾸며, 값이 없으면 그 유형의 NULL(JdbcNull)이다.
 * 숫자 유형은 BigDecimal, DATE/TIME/TIMESTAMP 는 java.sql 날짜, CLOB 은 Reader 가 된다.</li>
 * <li>@format : 문자열 날짜의 SimpleDateFormat 형식
 * (기본 yyyy-MM-dd, HH:mm:ss, yyyy-MM-dd HH:mm:ss)</li>
 * </ul>
 */
public class SqlParameter {

	/** 유형 지정이 없음 */
	private static final int NO_TYPE = Integer.MIN_VALUE;

	/** 컬럼명 */
	private String name;

	/** 목록의 원소를 쓰는지 여부 (name[]) */
	private boolean iterative = false;

	/** 기본값 */
	private String defaultValue = null;

	/** java.sql.Types 유형 */
	private int sqlType = NO_TYPE;

	/** 날짜 형식 */
	private String format = null;

	/** iterate 블록의 반복 순번 (-1 이면 반복 밖) */
	private int iterationIdx = -1;

	/**
	 * #...# 사이의 식으로 만든다.
	 * @param expression <code>name?default::TYPE@format</code>
	 * @throws IllegalArgumentException TYPE 이 java.sql.Types 의 이름이 아닌 경우
	 */
	public SqlParameter(String expression) {
		String spec = expression;
		String typePart = null;
		int idx = spec.indexOf("::");
		if (idx >= 0) {
			typePart = spec.substring(idx + 2);
			spec = spec.substring(0, idx);
		}
		idx = spec.indexOf('?');
		if (idx >= 0) {
			defaultValue = spec.substring(idx + 1);
			spec = spec.substring(0, idx);
		}
		name = spec.trim();
		if (name.endsWith("[]")) {
			iterative = true;
			name = name.substring(0, name.length() - 2);
		}
		if (typePart != null) {
			idx = typePart.indexOf('@');
			if (idx >= 0) {
				format = typePart.substring(idx + 1);
				typePart = typePart.substring(0, idx);
			}
			sqlType = getSqlType(typePart);
		}
	}

	/**
	 * java.sql.Types 의 이름(대소문자 무시)을 값으로 바꾼다.
	 * @param typeName 유형 이름 (예: NUMERIC)
	 * @return java.sql.Types 값
	 * @throws IllegalArgumentException 없는 이름인 경우
	 */
	public static int getSqlType(String typeName) {
		try {
			return Types.class.getField(typeName.trim().toUpperCase()).getInt(null);
		} catch (Exception ex) {
			throw new IllegalArgumentException("unknown sql type : " + typeName, ex);
		}
	}

	/** 컬럼명을 돌려준다. */
	public String getName() {
		return name;
	}

	/**
	 * iterate 블록의 i 번째 반복에서 쓸 파라미터를 돌려준다. name[] 가 아니거나 반복 밖이면 자신이다.
	 * @param idx 반복 순번 (-1 이면 반복 밖)
	 * @return 파라미터
	 */
	public SqlParameter getIterationParameter(int idx) {
		if (!iterative || idx < 0) {
			return this;
		}
		SqlParameter param = new SqlParameter(name);
		param.defaultValue = defaultValue;
		param.sqlType = sqlType;
		param.format = format;
		param.iterative = true;
		param.iterationIdx = idx;
		return param;
	}

	/**
	 * 행의 값을 바인드할 값으로 바꿔 돌려준다.
	 * @param vo 값을 가진 ValueObject
	 * @param rowIdx 행 번호
	 * @param supporter DBMS 지원 객체
	 * @param defMap $변수 (쓰지 않으면 null)
	 * @return 바인드할 값
	 * @throws ParseException 값을 유형으로 바꾸지 못한 경우
	 */
	public Object getParameterValue(ValueObject vo, int rowIdx, DbmsSupporter supporter, DefinitionMap defMap)
			throws ParseException {
		Object value = (vo == null) ? null : vo.get(rowIdx, name);
		if (iterationIdx >= 0) {
			value = getElement(value, iterationIdx);
		}
		if ((value == null || "".equals(value)) && defaultValue != null) {
			value = defaultValue;
		}
		if (sqlType == NO_TYPE) {
			return value;
		}
		if (value == null || "".equals(value)) {
			return new JdbcNull(sqlType);
		}
		switch (sqlType) {
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.SMALLINT:
			case Types.TINYINT:
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.REAL:
				if (value instanceof BigDecimal) {
					return value;
				}
				try {
					return new BigDecimal(value.toString().trim());
				} catch (NumberFormatException ex) {
					throw new ParseException("not a number : " + value, 0);
				}
			case Types.DATE:
				return new java.sql.Date(toDate(value, "yyyy-MM-dd").getTime());
			case Types.TIME:
				return new Time(toDate(value, "HH:mm:ss").getTime());
			case Types.TIMESTAMP:
				return new Timestamp(toDate(value, "yyyy-MM-dd HH:mm:ss").getTime());
			case Types.CLOB:
				return (value instanceof Reader) ? value : new StringReader(value.toString());
			default:
				return value;
		}
	}

	/** 목록(List, 배열)의 idx 번째 값을 돌려준다. 목록이 아니면 값 그대로이다. */
	private Object getElement(Object value, int idx) {
		if (value instanceof List) {
			List<?> list = (List<?>) value;
			return (idx < list.size()) ? list.get(idx) : null;
		}
		if (value != null && value.getClass().isArray()) {
			return (idx < Array.getLength(value)) ? Array.get(value, idx) : null;
		}
		return value;
	}

	/** 날짜 값 또는 문자열(@format, 없으면 defFormat)을 날짜로 바꾼다. */
	private java.util.Date toDate(Object value, String defFormat) throws ParseException {
		if (value instanceof java.util.Date) {
			return (java.util.Date) value;
		}
		SimpleDateFormat sdf = new SimpleDateFormat((format == null) ? defFormat : format);
		sdf.setLenient(false);
		return sdf.parse(value.toString().trim());
	}
}
