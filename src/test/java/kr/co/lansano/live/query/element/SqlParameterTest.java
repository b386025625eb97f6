/*
 * Checks how one SqlParameter expression of the form name?default::TYPE@format turns a row's
 * column value into the value bound to JDBC. The value helper stores the column value at row 1
 * under key v and reads it back with getParameterValue for row 1, so every case goes through the
 * same lookup.
 */
package kr.co.lansano.live.query.element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;

import org.junit.jupiter.api.Test;

import kr.co.lansano.live.dao.types.JdbcNull;
import kr.co.lansano.live.vo.ValueObject;

/**
 * #name?default::TYPE@format# 파라미터가 행의 값을 바인드 값으로 바꾸는 규칙.
 */
class SqlParameterTest {

	private static Object value(String expression, Object columnValue) throws ParseException {
		ValueObject vo = new ValueObject();
		vo.set(1, "v", columnValue);
		// A null supporter and a null last argument are passed, so these conversions run without a
		// database.
		return new SqlParameter(expression).getParameterValue(vo, 1, null, null);
	}

	@Test
	void valuesAreDefaultedAndConverted() throws Exception {
		assertEquals("", value("v", ""));
		// Both null and the empty string fall back to the default, while an empty string with no
		// default stays empty.
		assertEquals("d", value("v?d", null));
		assertEquals("d", value("v?d", ""));
		assertEquals("a", value("v?d", "a"));
		assertEquals(new BigDecimal("12.50"), value("v::NUMERIC", " 12.50 "));
		assertEquals(new BigDecimal("3"), value("v::integer", Integer.valueOf(3)));
		assertEquals(Timestamp.valueOf("2024-03-01 00:00:00"), value("v::TIMESTAMP@yyyyMMdd", "20240301"));
		assertEquals(Timestamp.valueOf("2024-03-01 10:20:30"), value("v::TIMESTAMP", "2024-03-01 10:20:30"));
		assertEquals(java.sql.Date.valueOf("2024-03-01"), value("v::DATE", "2024-03-01"));
		assertTrue(value("v::CLOB", "text") instanceof Reader);
		assertEquals(new BigDecimal("7"), value("v?7::NUMERIC", null));
	}

	@Test
	void missingTypedValueIsTypedNull() throws Exception {
		// An empty value typed NUMERIC becomes a JdbcNull that carries Types.NUMERIC, so the
		// driver gets a typed null rather than a plain one.
		Object value = value("v::NUMERIC", "");
		assertTrue(value instanceof JdbcNull);
		assertEquals(Types.NUMERIC, ((JdbcNull) value).getType());
	}

	@Test
	void badValuesAndTypesAreRejected() {
		assertThrows(ParseException.class, () -> value("v::NUMERIC", "12a"));
		assertThrows(ParseException.class, () -> value("v::TIMESTAMP@yyyyMMdd", "2024-03-01"));
		// An unknown type name fails as soon as the expression is parsed, before any value is
		// read.
		assertThrows(IllegalArgumentException.class, () -> new SqlParameter("v::NOSUCHTYPE"));
	}
}
