/*
 * Collects JDBC column information as ColumnHeader entries in the order they are added; addColumn
 * sets no type value and passes precision as the length.
 */
package kr.co.lansano.live.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 조회 결과 컬럼의 JDBC 메타 정보.
 */
public class ValueObjectMetaData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<ColumnHeader> columns = new ArrayList<ColumnHeader>();

	/** 컬럼 메타 정보를 더한다. */
	public void addColumn(String name, int sqlType, String sqlTypeName, int precision, int scale, int nullable) {
		// A null type and length equal to precision: a VARCHAR column with precision 50 gets
		// length 50.
		columns.add(new ColumnHeader(name, null, precision, sqlType, sqlTypeName, precision, scale, nullable));
	}
}
