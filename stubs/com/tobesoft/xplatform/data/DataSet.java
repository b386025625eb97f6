// Stand-in for TOBESOFT XPlatform X-API com.tobesoft.xplatform.data.DataSet (no registry serves the SDK).
// Only the members web/xplatform and the PlatformXml codec call. Type codes follow the SDK's PlatformDataType.
package com.tobesoft.xplatform.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 컬럼 정보와 행(현재 행, 삭제된 행)을 가진 XPlatform 데이터셋. */
public class DataSet {

	public static final int STRING = 2;
	public static final int INT = 3;
	public static final int LONG = 5;
	public static final int FLOAT = 6;
	public static final int DOUBLE = 7;
	public static final int BIG_DECIMAL = 8;
	public static final int DATE = 9;
	public static final int TIME = 10;
	public static final int BLOB = 12;

	public static final int ROW_TYPE_NORMAL = 0;
	public static final int ROW_TYPE_DELETED = 3;

	private final String name;
	private final List<ColumnHeader> columns = new ArrayList<>();
	private final List<Row> rows = new ArrayList<>();
	private final List<Row> removedRows = new ArrayList<>();
	private boolean changeStructureWithData = false;

	/** 이름으로 빈 데이터셋을 만든다. */
	public DataSet(String name) {
		this.name = name;
	}

	/** 이름을 돌려준다. */
	public String getName() {
		return name;
	}

	/** 행이 있어도 컬럼을 더할 수 있는지 설정한다. */
	public void setChangeStructureWithData(boolean changeStructureWithData) {
		this.changeStructureWithData = changeStructureWithData;
	}

	/** 크기 255의 컬럼을 더한다. */
	public void addColumn(String name, int dataType) {
		addColumn(name, dataType, 255);
	}

	/** 컬럼을 더한다. 행이 있으면 setChangeStructureWithData(true)일 때만 된다. */
	public void addColumn(String name, int dataType, int dataSize) {
		if (!changeStructureWithData && !rows.isEmpty()) {
			throw new IllegalStateException("DataSet [" + this.name + "] has rows: cannot add column [" + name + "]");
		}
		columns.add(new ColumnHeader(name, dataType, dataSize));
	}

	/** 컬럼 개수를 돌려준다. */
	public int getColumnCount() {
		return columns.size();
	}

	/** 위치의 컬럼 정보를 돌려준다. */
	public ColumnHeader getColumn(int index) {
		return columns.get(index);
	}

	/** 이름의 컬럼 정보를 돌려준다. 없으면 null. */
	public ColumnHeader getColumn(String name) {
		for (ColumnHeader col : columns) {
			if (col.getName().equals(name)) {
				return col;
			}
		}
		return null;
	}

	/** 빈 행을 끝에 더하고 그 위치를 돌려준다. */
	public int newRow() {
		rows.add(new Row());
		return rows.size() - 1;
	}

	/** 행의 컬럼 값을 설정한다. */
	public void set(int row, String column, Object value) {
		rows.get(row).values.put(column, value);
	}

	/** 행 유형(ROW_TYPE_*)을 돌려준다. */
	public int getRowType(int row) {
		return rows.get(row).type;
	}

	/** 행 유형(ROW_TYPE_*)을 설정한다. */
	public void setRowType(int row, int type) {
		rows.get(row).type = type;
	}

	/** 행을 삭제된 행 목록으로 옮긴다. */
	public void removeRow(int row) {
		Row removed = rows.remove(row);
		removed.type = ROW_TYPE_DELETED;
		removedRows.add(removed);
	}

	/** 현재 행 개수를 돌려준다. */
	public int getRowCount() {
		return rows.size();
	}

	/** 삭제된 행 개수를 돌려준다. */
	public int getRemovedRowCount() {
		return removedRows.size();
	}

	/** 행의 컬럼 값을 그대로 돌려준다. */
	public Object getObject(int row, String column) {
		return rows.get(row).values.get(column);
	}

	/** 삭제된 행의 컬럼 값을 그대로 돌려준다. */
	public Object getRemovedData(int row, String column) {
		return removedRows.get(row).values.get(column);
	}

	public int getInt(int row, String column) {
		return number(getObject(row, column)).intValue();
	}

	public long getLong(int row, String column) {
		return number(getObject(row, column)).longValue();
	}

	public float getFloat(int row, String column) {
		return number(getObject(row, column)).floatValue();
	}

	public double getDouble(int row, String column) {
		return number(getObject(row, column)).doubleValue();
	}

	public BigDecimal getBigDecimal(int row, String column) {
		return decimal(getObject(row, column));
	}

	public byte[] getBlob(int row, String column) {
		return (byte[]) getObject(row, column);
	}

	/** 값을 문자열로 돌려준다. 값이 없으면 기본값. */
	public String getString(int row, String column, String defaultValue) {
		return string(getObject(row, column), defaultValue);
	}

	public int getRemovedIntData(int row, String column) {
		return number(getRemovedData(row, column)).intValue();
	}

	public long getRemovedLongData(int row, String column) {
		return number(getRemovedData(row, column)).longValue();
	}

	public float getRemovedFloatData(int row, String column) {
		return number(getRemovedData(row, column)).floatValue();
	}

	public double getRemovedDoubleData(int row, String column) {
		return number(getRemovedData(row, column)).doubleValue();
	}

	public BigDecimal getRemovedBigDecimalData(int row, String column) {
		return decimal(getRemovedData(row, column));
	}

	public byte[] getRemovedBlobData(int row, String column) {
		return (byte[]) getRemovedData(row, column);
	}

	/** 삭제된 행의 값을 문자열로 돌려준다. 값이 없으면 기본값. */
	public String getRemovedStringData(int row, String column, String defaultValue) {
		return string(getRemovedData(row, column), defaultValue);
	}

	/** 값을 숫자로 바꾼다. 값이 없으면 0. */
	private static Number number(Object value) {
		if (value == null || "".equals(value)) {
			return 0;
		}
		return value instanceof Number ? (Number) value : new BigDecimal(value.toString().trim());
	}

	/** 값을 BigDecimal로 바꾼다. 값이 없으면 null. */
	private static BigDecimal decimal(Object value) {
		if (value == null || "".equals(value)) {
			return null;
		}
		return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
	}

	private static String string(Object value, String defaultValue) {
		return value == null ? defaultValue : value.toString();
	}

	/** 행 유형과 컬럼 값. */
	private static final class Row {
		int type = ROW_TYPE_NORMAL;
		final Map<String, Object> values = new HashMap<>();
	}
}
