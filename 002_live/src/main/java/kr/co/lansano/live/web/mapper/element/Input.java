/*
 * Describes how incoming data is split, by row and column separators and a type, and holds the
 * ordered Tables that lay out its content. buildFormatMap walks the tables in order, letting each
 * add its columns' formats to one shared map keyed by format string, so later tables reuse a
 * Format already built by an earlier one.
 */
package kr.co.lansano.live.web.mapper.element;

import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Input {
	private String rowSep = null;
	private String colSep = null;
	private String type = null;
	private List<Table> tables = new ArrayList<Table>();
	public Input(String rowsep, String colsep, String type)
	{
		rowSep = rowsep;
		colSep = colsep;
		this.type = type;
	}
	public void addTable(Table tbl)
	{
		tables.add(tbl);
	}
	public String getColumnSeperator()
	{
		return colSep;
	}
	public String getRowSeperator()
	{
		return rowSep;
	}
	public String getType()
	{
		return type;
	}
	public int getTableCount()
	{
		return tables.size();
	}
	public Table getTable(int idx)
	{
		return (Table)tables.get(idx);
	}
	public Map<String, Format> buildFormatMap()
	{
		HashMap<String, Format> formatMap = new HashMap<String, Format>();
		for(int i = 0; i < tables.size(); i++)
		{
			Table tbl = (Table)tables.get(i);
			tbl.buildFormat(formatMap);
		}
		return formatMap;
	}
	public String toString()
	{
		return "<input "+rowSep+","+colSep+","+tables+">";
	}
}
