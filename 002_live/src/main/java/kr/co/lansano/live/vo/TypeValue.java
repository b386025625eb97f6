/*
 * Names the kinds of column value and maps a Java object to one of them.
 */
package kr.co.lansano.live.vo;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

/**
 * ValueObject 컬럼 값의 유형.
 * SCALAR 는 정밀도/소수 자리에 따라 나중에 Java 유형이 정해지는 숫자이다.
 */
public enum TypeValue {
	NULL, INT, LONG, FLOAT, DOUBLE, BOOLEAN, STRING, DATE, TIME, TIMESTAMP,
	BIG_DECIMAL, BYTE, BYTE_ARRAY, CHAR_ARRAY, OBJECT, VALUEOBJECT, SCALAR;

	/** Java 값의 유형을 구한다. */
	public static TypeValue getType(Object value) {
		if (value == null) return NULL;
		// Short shares INT, so a Short value is reported as INT.
		if (value instanceof Integer || value instanceof Short) return INT;
		if (value instanceof Long) return LONG;
		if (value instanceof Float) return FLOAT;
		if (value instanceof Double) return DOUBLE;
		if (value instanceof BigDecimal) return BIG_DECIMAL;
		if (value instanceof Byte) return BYTE;
		if (value instanceof Boolean) return BOOLEAN;
		if (value instanceof String) return STRING;
		// Timestamp and Time both extend java.util.Date, so they must be tested before DATE or
		// they would be reported as DATE.
		if (value instanceof Timestamp) return TIMESTAMP;
		if (value instanceof Time) return TIME;
		if (value instanceof Date) return DATE;
		if (value instanceof byte[]) return BYTE_ARRAY;
		if (value instanceof char[]) return CHAR_ARRAY;
		if (value instanceof ValueObject) return VALUEOBJECT;
		// Anything unmatched, such as a Character or a List, is OBJECT; SCALAR is never returned
		// here.
		return OBJECT;
	}
}
