package kr.co.lansano.live.migrator.util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.lansano.live.migrator.element.Column;

/**
 * Column definitions are kept in order. Position i of a value array maps to column i.
 */
public abstract class FileAccessObject {

	/** default encoding */
	public static final String DEFAULT_ENCODING = "euc-kr";
	
	/** column list */
	protected List<Column> columns = new ArrayList<Column>();
	
	/**
	 * column definition add
	 * 
	 * @param col column definition
	 */
	public void addColumn(Column col) {
		this.columns.add(col);
	}
	
	/**
	 * column definition add
	 * @param cols list of column definitions
	 */
	public void addColumn(List<Column> cols) {
		this.columns.addAll(cols);
	}
	
	/**
	 * column definitions
	 * @return column definitions
	 */
	public List<Column> getColumns() {
		return this.columns;
	}
	
	/**
	 * retrieve column lengths
	 * @return column lengths
	 */
	protected int[] getColumnLengths() {
		int[] lens = new int[this.columns.size()];
		for(int i=0; i < lens.length; i++) {
			lens[i] = this.columns.get(i).getLength();
		}
		return lens;
	}
	
	/**
	 * convert value array to HashMap
	 * @param objs value array
	 * @return HashMap
	 * @throws ParseException parse error
	 */
	protected HashMap<String, Object> parseToHashMap(Object[] objs) throws ParseException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Column column = null;
		
		for(int i=0; i < this.columns.size(); i++) {
			column = this.columns.get(i);
			// Missing trailing values get getOutputValue(null), and extra values past the last
			// column are ignored. With 3 columns and 2 values, the third column receives the null
			// output.
			if (i < objs.length) {
				map.put(column.getName(), column.getOutputValue(objs[i]));
			} else {
				map.put(column.getName(), column.getOutputValue(null));
			}
		}
		
		return map;
	}
}
