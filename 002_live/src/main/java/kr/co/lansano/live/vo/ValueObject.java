package kr.co.lansano.live.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * 표 형태의 데이터 객체. ValueRow 행을 순서대로 가진다.
 * 행 번호 없이 부르는 메소드는 0 번 행을 다루며, 쓸 때 행이 없으면 만든다.
 * 행 번호로 쓸 때도 모자라는 행을 만든다.
 */
public class ValueObject implements Iterable<ValueRow>, Serializable {

	private static final long serialVersionUID = 1L;

	/** 초기 행 수 상한 (최대 조회 건수가 넘어와도 미리 크게 잡지 않는다) */
	private static final int MAX_INITIAL_CAPACITY = 100;

	/** 데이터셋 이름 */
	private String name = null;

	/** 행 목록 */
	private final List<ValueRow> table;

	/** 행에 쓰인 컬럼명 (처음 쓰인 순서) */
	private final Set<String> columnNames = new LinkedHashSet<String>();

	/** 컬럼 머리 정보 */
	private final List<ColumnHeader> headers = new ArrayList<ColumnHeader>();

	/** JDBC 메타 정보 */
	private ValueObjectMetaData metaData = null;

	/** 빈 객체를 만든다. */
	public ValueObject() {
		table = new ArrayList<ValueRow>();
	}

	/** 예상 행 수로 빈 객체를 만든다. */
	public ValueObject(int initialRowCapacity) {
		table = new ArrayList<ValueRow>(Math.max(0, Math.min(initialRowCapacity, MAX_INITIAL_CAPACITY)));
	}

	/** 이름 붙은 빈 객체를 만든다. */
	public ValueObject(String name) {
		this();
		this.name = name;
	}

	/** 데이터셋 이름 */
	public String getName() {
		return name;
	}

	/** 행 수 */
	public int size() {
		return table.size();
	}

	/** 행이 없는지 여부 */
	public boolean isEmpty() {
		return table.isEmpty();
	}

	/** 모든 행을 지운다. 컬럼 머리 정보는 남긴다. */
	public void clear() {
		table.clear();
		columnNames.clear();
	}

	@Override
	public Iterator<ValueRow> iterator() {
		return table.iterator();
	}

	/** 0 번 행의 값을 읽는다. */
	public Object get(String col) {
		return get(0, col);
	}

	/** 0 번 행의 값을 문자열로 읽는다. 없으면 null. */
	public String getString(String col) {
		return getString(0, col, null);
	}

	/** 0 번 행의 값을 문자열로 읽는다. 없으면 def. */
	public String getString(String col, String def) {
		return getString(0, col, def);
	}

	/** 행의 값을 읽는다. 행이 없으면 null. */
	public Object get(int row, String col) {
		return (row < table.size()) ? table.get(row).get(col) : null;
	}

	/** 행의 값을 문자열로 읽는다. 없으면 null. */
	public String getString(int row, String col) {
		return getString(row, col, null);
	}

	/** 행의 값을 문자열로 읽는다. 없으면 def. */
	public String getString(int row, String col, String def) {
		return (row < table.size()) ? table.get(row).getString(col, def) : def;
	}

	/** 행의 값을 정수로 읽는다. 없으면 0. */
	public int getInt(int row, String col) {
		Object value = get(row, col);
		if (value == null) return 0;
		if (value instanceof Number) return ((Number) value).intValue();
		return Integer.parseInt(value.toString().trim());
	}

	/** 행을 돌려준다. */
	public ValueRow getRow(int row) {
		return table.get(row);
	}

	/** 한 행을 복사한 한 행짜리 객체를 돌려준다. */
	public ValueObject getRowAsVo(int row) {
		ValueObject vo = new ValueObject(name);
		vo.headers.addAll(headers);
		vo.metaData = metaData;
		vo.addRow(new ValueRow(getRow(row)));
		return vo;
	}

	/** 행 목록 전체 */
	public List<ValueRow> getTable() {
		return table;
	}

	/** 0 번 행에 값을 쓴다. */
	public void set(String col, Object value) {
		set(0, col, value);
	}

	/** 행에 값을 쓴다. 행이 모자라면 만든다. */
	public void set(int row, String col, Object value) {
		while (table.size() <= row) {
			table.add(new ValueRow());
		}
		table.get(row).put(col, value);
		columnNames.add(col);
	}

	/** 행을 끝에 더한다. */
	public void addRow(ValueRow row) {
		table.add(row);
		columnNames.addAll(row.keySet());
	}

	/** addRow 와 같다. */
	public void add(ValueRow row) {
		addRow(row);
	}

	/** 맵의 값을 복사한 행을 끝에 더한다. */
	public void addRow(Map<String, Object> row) {
		addRow(new ValueRow(row));
	}

	/** 맵의 값을 지정한 행에 쓴다. 행이 모자라면 만든다. */
	public void addRow(int row, Map<String, Object> values) {
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			set(row, entry.getKey(), entry.getValue());
		}
	}

	/** 행 목록을 끝에 더한다. */
	public void addTable(List<ValueRow> rows) {
		for (ValueRow row : rows) {
			addRow(row);
		}
	}

	/** 컬럼 머리 정보를 더한다. */
	public void addColumnHeader(String name, TypeValue type, int length, int sqlType, String sqlTypeName, int precision, int scale, int nullable) {
		headers.add(new ColumnHeader(name, type, length, sqlType, sqlTypeName, precision, scale, nullable));
	}

	/** 컬럼 머리 정보 목록. 없으면 빈 배열. */
	public ColumnHeader[] getColumns() {
		return headers.toArray(new ColumnHeader[headers.size()]);
	}

	/**
	 * 컬럼명 목록. 컬럼 머리 정보의 이름을 먼저, 그 다음 행에 쓰인 컬럼명을 처음 쓰인 순서로 돌려준다.
	 */
	public String[] getColumnNames() {
		Set<String> names = new LinkedHashSet<String>();
		for (ColumnHeader header : headers) {
			names.add(header.getName());
		}
		names.addAll(columnNames);
		return names.toArray(new String[names.size()]);
	}

	/** JDBC 메타 정보를 설정한다. */
	public void setVOMetaData(ValueObjectMetaData md) {
		this.metaData = md;
	}

	/** JDBC 메타 정보 */
	public ValueObjectMetaData getVOMetaData() {
		return metaData;
	}

	/** 모든 행을 debug 로그로 남긴다. */
	public void dumpTable(Logger log) {
		dumpTable(log, table.size());
	}

	/** 앞에서부터 maxRows 개 행을 debug 로그로 남긴다. */
	public void dumpTable(Logger log, int maxRows) {
		if (!log.isDebugEnabled()) return;
		int count = Math.min(maxRows, table.size());
		log.debug("ValueObject[{}] rows={}, columns={}", name, table.size(), columnNames);
		for (int i = 0; i < count; i++) {
			log.debug("[{}] {}", i, table.get(i));
		}
	}
}
