/*
 * Describes one table of a mapping: an id split on "/" into path segments, how many rows to
 * produce, a list of type tags and its Columns. The row count comes either from a fixed countValue
 * or from the size of the data named by countRef, and is raised to minCount when lower. The id,
 * countRef and columns can contain ${repeat_ref}; getAllReplacedTables picks the refs matching the
 * repeatRefs regex and builds one substituted Table per ref. A static typeMap maps type names to
 * shared ColumnTypeCaster instances, used both for the table as a whole and for each added column.
 */
package kr.co.lansano.live.web.mapper.element;

import java.text.Format;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.vo.ValueObject;
import kr.co.lansano.live.vo.ValueObjectAssembler;
import kr.co.lansano.live.web.mapper.input.RequestData;
import kr.co.lansano.live.web.mapper.input.RequestDataMap;
import kr.co.lansano.live.web.mapper.type.ByteColumnTypeCaster;
import kr.co.lansano.live.web.mapper.type.CDataColumnTypeCaster;
import kr.co.lansano.live.web.mapper.type.CharColumnTypeCaster;
import kr.co.lansano.live.web.mapper.type.ColumnTypeCaster;
import kr.co.lansano.live.web.mapper.type.DateColumnTypeCaster;
import kr.co.lansano.live.web.mapper.type.DefaultColumnTypeCaster;
import kr.co.lansano.live.web.mapper.type.DoubleColumnTypeCaster;
import kr.co.lansano.live.web.mapper.type.FloatColumnTypeCaster;
import kr.co.lansano.live.web.mapper.type.IntegerColumnTypeCaster;
import kr.co.lansano.live.web.mapper.type.LongColumnTypeCaster;
import kr.co.lansano.live.web.mapper.type.NumberColumnTypeCaster;
import kr.co.lansano.live.web.mapper.type.StringColumnTypeCaster;

public class Table
{
	public static final String COLUMN_TYPE_NUMBER = "number";
	public static final String COLUMN_TYPE_INT = "int";
	public static final String COLUMN_TYPE_LONG = "long";
	public static final String COLUMN_TYPE_DOUBLE = "double";
	public static final String COLUMN_TYPE_FLOAT = "float";
	public static final String COLUMN_TYPE_STRING = "string";
	public static final String COLUMN_TYPE_BYTE = "byte";
	public static final String COLUMN_TYPE_CHAR = "char";
	public static final String COLUMN_TYPE_CDATA = "cdata";
	public static final String COLUMN_TYPE_DATE = "date";
	
	public static final String COLUMN_TYPE_DEFAULT= "default";
	/**
	 * Casters are shared by every Table and Column; the map is filled once in the static block and
	 * only read afterwards.
	 */
	private static HashMap<String, ColumnTypeCaster> typeMap = null;
	private static Pattern patternRepeatRef;
	private String tableId = null;
	private List<String> tableIds = null;
	private String countRef = null;
	private int countValue = 0;
	private int minCount = 0;
	private List<String> types = null;
	private String repeatRefs = null;
	/**
	 * True when the id, countRef or any column added through addColumn contains ${repeat_ref};
	 * when false, replaceTable returns this table unchanged.
	 */
	private boolean replaceRepeatRefFlag = false;
	static
	{
		typeMap = new HashMap<String, ColumnTypeCaster>();
		typeMap.put(COLUMN_TYPE_NUMBER, new NumberColumnTypeCaster());
		typeMap.put(COLUMN_TYPE_INT, new IntegerColumnTypeCaster());
		typeMap.put(COLUMN_TYPE_LONG, new LongColumnTypeCaster());
		typeMap.put(COLUMN_TYPE_DOUBLE, new DoubleColumnTypeCaster());
		typeMap.put(COLUMN_TYPE_FLOAT, new FloatColumnTypeCaster());
		typeMap.put(COLUMN_TYPE_STRING, new StringColumnTypeCaster());
		typeMap.put(COLUMN_TYPE_BYTE, new ByteColumnTypeCaster());
		typeMap.put(COLUMN_TYPE_CHAR, new CharColumnTypeCaster());
		typeMap.put(COLUMN_TYPE_CDATA, new CDataColumnTypeCaster());
		typeMap.put(COLUMN_TYPE_DATE, new DateColumnTypeCaster());
		typeMap.put(COLUMN_TYPE_DEFAULT, new DefaultColumnTypeCaster());
		patternRepeatRef = Pattern.compile("\\$\\{repeat_ref\\}");
	}
	private List<Column> columns = new ArrayList<Column>();
	public Table(String id, String cntref, int mincnt, List<String> type, String repeatRefs)
	{
		this(id, 0, cntref, mincnt, type, repeatRefs, null);
	}
	public Table(String id, int countValue, int minCount, List<String> type, String repeatRefs)
	{
		this(id, countValue, null, minCount, type, repeatRefs, null);
	}
	/**
	 * cols, when given, becomes the column list directly, bypassing addColumn, so no type caster
	 * is assigned to those columns here and the flag is computed from id and countRef only.
	 */
	public Table(String id, int cntval, String cntref, int mincnt, List<String> type, String repeatRefs, List<Column> cols)
	{
		tableId = id;
		tableIds = StringHelper.split(id, "/");
		countRef = cntref;
		countValue = cntval;
		minCount = mincnt;
		types = type;
		this.repeatRefs = repeatRefs;
		columns = null == cols ? new ArrayList<Column>() : cols;
		replaceRepeatRefFlag = checkRepeatRef();
	}
	private boolean checkRepeatRef()
	{
		if(false == checkRepeatRef(tableId) && false == checkRepeatRef(countRef))
			return false;
		return true;
	}
	public void addType(String type){
		if(types == null){
			types = new ArrayList<String>();
		}
		if(type != null){
			types.add(type);
		}
	}
	public String toString()
	{
		return "<table "+tableId+","+countRef+","+types+","+columns+">";
	}
	public int getCountValue()
	{
		return countValue;
	}
	public String getCountRef()
	{
		return countRef;
	}
	/**
	 * Example: repeatRefs "item\\d+" with refs {"item1","item2","other"} yields two tables,
	 * ${repeat_ref} replaced by "item1" and "item2". A null refs gives an empty list, while a
	 * blank repeatRefs gives one table substituted with "".
	 */
	public Collection<Table> getAllReplacedTables(Collection<String> refs)
	{
		ArrayList<Table> listTbls = new ArrayList<Table>();
		if(null != refs)
		{
			Collection<String> repeatRefs = selectRepeatRefs(refs);
			for(String repeatRef : repeatRefs)
				listTbls.add(replaceTable(repeatRef));
		}
		return listTbls;
	}
	public Table replaceTable(String repeatRef)
	{
		if(false == replaceRepeatRefFlag)
			return this;
		String tableId = getId(repeatRef);
		String replacedCountRef = replaceRepeatRef(countRef, repeatRef);
		List<Column> columns = replaceColumns(repeatRef);
		// repeatRefs is passed as null so the replaced table does not expand again; countValue,
		// minCount and the same types list object are shared with this table.
		Table replacedTable = new Table(tableId, this.countValue, replacedCountRef, this.minCount, this.types, null, columns);
		return replacedTable;
	}
	/**
	 * Example: countRef set, its ValueObject holding 2 rows and minCount 5 gives 5; a countRef
	 * absent from the assembler gives 0, which is then raised to minCount.
	 */
	public int makeCountValue(ValueObjectAssembler voa)
	{
		int count = 0;
		if(countRef != null)
		{
			ValueObject vo = voa.get(countRef);
			if(vo != null)
				count = vo.size();
		}
		else
			count = getCountValue();
		if(count < minCount)
			count = minCount;
		return count;
	}
	/**
	 * Same rule as above, using the row count of the RequestData held under countRef.
	 */
	public int makeCountValue(RequestDataMap reqMap)
	{
		int count = 0;
		if(countRef != null)
		{
			RequestData holder = reqMap.get(countRef);
			if(holder != null)
				count = holder.rowCount();
		}
		else
			count = getCountValue();
		if(count < minCount)
			count = minCount;
		return count;
	}
	/**
	 * repeatRefs is a regular expression that must match a whole ref, as String.matches requires;
	 * null refs are skipped.
	 */
	public Collection<String> selectRepeatRefs(Collection<String> allRefs)
	{
		ArrayList<String> refs = new ArrayList<String>();
		if(StringHelper.isNull(repeatRefs))
			refs.add("");
		else for(String checkRef : allRefs)
		{
			if(checkRef != null && checkRef.matches(repeatRefs))
			{
				refs.add(checkRef);
			}
		}
		return refs;
	}
	public String getId() {
		return tableId;
	}
	public List<String> getIds() {
		return tableIds;
	}
	public String getLastId() {
		if(tableIds != null && tableIds.size() > 0)
			return tableIds.get(tableIds.size()-1);
		return null;
	}
	public String getId(String repeatRef)
	{
		return replaceRepeatRef(tableId, repeatRef);
	}
	public boolean hasTypeOf(String type)
	{
		if(type == null || types == null  || types.size() <= 0)
			return false;
		return types.contains(type);
	}
	/**
	 * The first type tag naming a known caster wins, in list order, and with "huge" also present
	 * cdata is treated as string. Example: types ["huge","cdata"] gives the string caster, because
	 * "huge" itself has no caster. With no match the default caster is returned.
	 */
	public ColumnTypeCaster getTypeCaster()
	{
		ColumnTypeCaster tc = null;;
		boolean isHuge = hasTypeOf("huge");
		if(types != null && types.size() > 0)
		{
			for(int i = 0; i < types.size(); i++)
			{
				String type = (String)types.get(i);
				if(isHuge==true&&COLUMN_TYPE_CDATA.equals(type))
					type = COLUMN_TYPE_STRING;
				if((tc = (ColumnTypeCaster)typeMap.get(type))!=null)
					return tc;
			}
		}
		return typeMap.get(COLUMN_TYPE_DEFAULT);
	}
	public Column getColumn(int idx)
	{
		return (Column)columns.get(idx);
	}
	public List<Column> getColumns()
	{
		return columns;
	}
	public List<Column> replaceColumns(String repeatRef)
	{
		ArrayList<Column> list = new ArrayList<Column>(columnCount());
		Column col = null;
		for(int i = 0; i < columnCount(); i++)
		{
			col = (Column)this.getColumn(i).replaceRepeatRef(repeatRef);
			list.add(col);
		}
		return list;
	}
	public int columnCount()
	{
		return columns.size();
	}
	/**
	 * A null column type means default, and an unknown type also falls back to the default caster.
	 * A column containing ${repeat_ref} turns replaceRepeatRefFlag on even after construction.
	 */
	public void addColumn(Column col)
	{
		String typeName = StringHelper.null2string(col.getType(), COLUMN_TYPE_DEFAULT);
		ColumnTypeCaster tc = (ColumnTypeCaster)typeMap.get(typeName);
		if(tc == null)
			tc = typeMap.get(COLUMN_TYPE_DEFAULT);
		col.setTypeCaster(tc);
		columns.add(col);
		if(true == col.hasRepeatRef())
			replaceRepeatRefFlag = true;
	}
	/**
	 * Formats are cached by their pattern string, so the first column using a pattern decides the
	 * Format instance for all later ones, including those of other tables sharing formatMap. A
	 * null from getFormatInstance leaves no entry.
	 */
	public void buildFormat(Map<String, Format> formatMap)
	{
		for(int i = 0; i < columns.size(); i++)
		{
			Column col = columns.get(i);
			String formatString = col.getFormat();
			if(formatString != null)
			{
				Format format = null;
				if(formatMap.containsKey(formatString) == false)
					format = col.getTypeCaster().getFormatInstance(formatString);
				if(format != null)
					formatMap.put(formatString, format);
			}
		}
	}
	/**
	 * repeatRef is used as a Matcher replacement string, so a $ or backslash in it is read as a
	 * group reference or escape rather than as plain text.
	 */
	public static String replaceRepeatRef(String source, String repeatRef)
	{
		if(null == source)
			return null;
		return (String)patternRepeatRef.matcher(source).replaceAll(repeatRef);
		
	}
	public static boolean checkRepeatRef(String source)
	{
		if(null == source)
			return false;
		Matcher matcher = patternRepeatRef.matcher(source);
		if(matcher.find())
			return true;
		else
			return false;
		
	}
}
