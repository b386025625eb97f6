package kr.co.lansano.live.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

import kr.co.lansano.live.vo.ColumnHeader;
import kr.co.lansano.live.vo.ValueObject;
import kr.co.lansano.live.vo.ValueRow;

/**
 * ValueObject 를 다루는 유틸리티.
 */
public final class ValueObjectUtil {

	/** 단일 값을 한 행으로 만들 때 쓰는 컬럼명 */
	private static final String VALUE_COLUMN = "value";

	private ValueObjectUtil() {
	}

	/** 행을 복사한 새 ValueObject 를 만든다. 값 객체 자체는 공유한다. */
	public static ValueObject clone(ValueObject vo) {
		if (vo == null) return null;
		ValueObject copy = new ValueObject(vo.getName());
		for (ValueRow row : vo) {
			copy.addRow(new ValueRow(row));
		}
		for (ColumnHeader h : vo.getColumns()) {
			copy.addColumnHeader(h.getName(), h.getType(), h.getLength(), h.getSqlType(), h.getSqlTypeName(), h.getPrecision(), h.getScale(), h.getNullable());
		}
		copy.setVOMetaData(vo.getVOMetaData());
		return copy;
	}

	/**
	 * 서비스 결과를 ValueObject 로 만든다.
	 * Map 과 bean 은 한 행, Collection 과 배열은 원소마다 한 행, 단일 값은 "value" 컬럼 한 행이 된다.
	 */
	public static ValueObject build(Object o) {
		if (o == null) return null;
		if (o instanceof ValueObject) return (ValueObject) o;
		ValueObject vo = new ValueObject();
		if (o instanceof Collection) {
			for (Object item : (Collection<?>) o) {
				vo.addRow(toRow(item));
			}
		} else if (o.getClass().isArray() && !(o instanceof byte[]) && !(o instanceof char[])) {
			for (int i = 0; i < Array.getLength(o); i++) {
				vo.addRow(toRow(Array.get(o, i)));
			}
		} else {
			vo.addRow(toRow(o));
		}
		return vo;
	}

	/** Map, bean, 단일 값을 한 행으로 만든다. */
	private static ValueRow toRow(Object o) {
		ValueRow row = new ValueRow();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
				row.put(String.valueOf(entry.getKey()), entry.getValue());
			}
		} else if (o == null || o instanceof CharSequence || o instanceof Number || o instanceof Boolean
				|| o instanceof Character || o instanceof Date || o instanceof Enum || o.getClass().isArray()) {
			row.put(VALUE_COLUMN, o);
		} else {
			try {
				BeanInfo info = Introspector.getBeanInfo(o.getClass(), Object.class);
				for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
					Method getter = pd.getReadMethod();
					if (getter != null) {
						row.put(pd.getName(), getter.invoke(o));
					}
				}
			} catch (IntrospectionException | IllegalAccessException | InvocationTargetException ex) {
				throw new IllegalArgumentException("cannot read bean properties of " + o.getClass().getName(), ex);
			}
		}
		return row;
	}

	/**
	 * 명령행 인자 "이름=값" 들을 한 행짜리 ValueObject 로 만든다.
	 * '=' 가 없거나 이름이 빈 인자는 건너뛴다. 값에 든 '=' 는 그대로 둔다.
	 */
	public static ValueObject buildFromArgs(String[] args) {
		ValueObject vo = new ValueObject();
		if (args == null) return vo;
		for (String arg : args) {
			if (arg == null) continue;
			int idx = arg.indexOf('=');
			if (idx <= 0) continue;
			String name = arg.substring(0, idx).trim();
			if (name.isEmpty()) continue;
			vo.set(name, arg.substring(idx + 1));
		}
		return vo;
	}

	/** 컬럼명 목록 (컬럼 머리 정보, 그 다음 행에 쓰인 순서). */
	public static String[] getColumnNames(ValueObject vo) {
		return vo.getColumnNames();
	}

	/** 컬럼 값으로 행을 정렬한다. null 은 앞에 온다. */
	public static void sort(ValueObject vo, final String col, final boolean ascending) {
		Collections.sort(vo.getTable(), new Comparator<ValueRow>() {
			public int compare(ValueRow r1, ValueRow r2) {
				int c = compareValue(r1.get(col), r2.get(col));
				return ascending ? c : -c;
			}
		});
	}

	/** 같은 유형의 Comparable 은 그대로, 그 밖에는 문자열로 비교한다. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compareValue(Object v1, Object v2) {
		if (v1 == v2) return 0;
		if (v1 == null) return -1;
		if (v2 == null) return 1;
		if (v1 instanceof Comparable && v1.getClass() == v2.getClass()) {
			return ((Comparable) v1).compareTo(v2);
		}
		return String.valueOf(v1).compareTo(String.valueOf(v2));
	}
}
