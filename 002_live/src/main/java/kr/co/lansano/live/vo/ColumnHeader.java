package kr.co.lansano.live.vo;

import java.io.Serializable;

/**
 * ValueObject 컬럼의 머리 정보 (이름, 유형, JDBC 정보).
 */
public class ColumnHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final TypeValue type;
	private final int length;
	private final int sqlType;
	private final String sqlTypeName;
	private final int precision;
	private final int scale;
	private final int nullable;

	/** 컬럼 머리 정보를 만든다. */
	public ColumnHeader(String name, TypeValue type, int length, int sqlType, String sqlTypeName, int precision, int scale, int nullable) {
		this.name = name;
		this.type = type;
		this.length = length;
		this.sqlType = sqlType;
		this.sqlTypeName = sqlTypeName;
		this.precision = precision;
		this.scale = scale;
		this.nullable = nullable;
	}

	/** 컬럼명 */
	public String getName() {
		return name;
	}

	/** 값 유형 */
	public TypeValue getType() {
		return type;
	}

	/** 길이 */
	public int getLength() {
		return length;
	}

	/** java.sql.Types 유형 */
	public int getSqlType() {
		return sqlType;
	}

	/** DBMS 유형명 */
	public String getSqlTypeName() {
		return sqlTypeName;
	}

	/** 정밀도 */
	public int getPrecision() {
		return precision;
	}

	/** 소수 자리수 */
	public int getScale() {
		return scale;
	}

	/** NULL 허용 여부 (ResultSetMetaData.isNullable 값) */
	public int getNullable() {
		return nullable;
	}
}
