/*
 * Defines one repeating block of data: its id (split on "/" into segments), how many rows it has,
 * its type tags, an optional regex for the refs it repeats over, and its columns. The id, the
 * count reference and the columns may contain the literal placeholder "${repeat_ref}".
 * getAllReplacedTables expands one definition into one Table per matching ref, substituting that
 * ref for the placeholder. makeCountValue resolves the row count from either a
 * ValueObjectAssembler or a RequestDataMap. Type names are turned into shared ColumnTypeCaster
 * instances through a static map, which is filled once when the class loads.
 */
package kr.co.lansano.live.web.mapper.element;

import java.text.Format;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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

public class Table {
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
    public static final String COLUMN_TYPE_DEFAULT = "default";
    
    /**
     * Every Table and Column shares the caster instances in this map; "default" is the fallback
     * whenever a name is missing or unknown.
     */
    private static HashMap<String, ColumnTypeCaster> typeMap = null;
    private static Pattern patternRepeatRef = null;
    
    static {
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
        // Matches only the literal text ${repeat_ref}; the $, braces and name are all escaped.
        patternRepeatRef = Pattern.compile("\\$\\{repeat_ref\\}");
    }
    
    private String tableId = null;
    private List<String> tableIds = null;
    private String countRef = null;
    private int countValue = 0;
    private int minCount = 0;
    private List<String> types = null;
    private String repeatRefs = null;
    /**
     * True when the id, the count reference or any added column contains the placeholder;
     * replaceTable returns this Table unchanged when it is false.
     */
    private boolean replaceRepeatRefFlag = false;
    private List<Column> columns = new ArrayList<Column>();
    
    public Table(String id, String cntref, int mincnt, List<String> type, String repeatRefs) {
        // The count comes from countRef, so the fixed countValue is left at 0.
        this(id, 0, cntref, mincnt, type, repeatRefs, null);
    }
    
    public Table(String id, int countValue, int minCount, List<String> type, String repeatRefs) {
        this(id, countValue, null, minCount, type, repeatRefs, null);
    }
    
    /**
     * A non-null cols list is stored as given, not copied, so later addColumn calls change the
     * caller's list. The flag is computed from the id and the count reference only; addColumn sets
     * it later for columns.
     */
    public Table(String id, int cntval, String cntref, int mincnt, List<String> type, String repeatRefs, List<Column> cols) {
        this.tableId = id;
        this.tableIds = StringHelper.split(id, "/");
        this.countRef = cntref;
        this.countValue = cntval;
        this.minCount = mincnt;
        this.types = type;
        this.repeatRefs = repeatRefs;
        if(cols == null) {
            this.columns = new ArrayList<Column>();
        } else {
            this.columns = cols;
        }
        replaceRepeatRefFlag = checkRepeatRef();
    }
    
    private boolean checkRepeatRef() {
        if(checkRepeatRef(tableId) || checkRepeatRef(countRef)) {
            return true;
        } else {
            return false;
        }
    }
    
    public void addType(String type) {
        if(this.types == null) {
            this.types = new ArrayList<String>();
        }
        if(type != null) {
            this.types.add(type);
        }
    }
    
    public String toString() {
        return new StringBuilder("<table ").append(tableId).append(",")
            .append(countRef).append(",").append(types).append(",").append(columns).append(">").toString();
    }
    
    public int getCountValue() {
        return countValue;
    }
    
    public String getCountRef() {
        return countRef;
    }
    
    /**
     * A null refs gives an empty list. Otherwise, each ref chosen by selectRepeatRefs yields one
     * table, in iteration order. With no repeatRefs regex, the single ref "" yields one table with
     * the placeholder removed.
     */
    public Collection<Table> getAllReplacedTables(Collection<String> refs) {
        ArrayList<Table> listTbls = new ArrayList<Table>();
        if(refs != null) {
            Collection<String> repeatRefs = selectRepeatRefs(refs);
            Iterator<String> itor = repeatRefs.iterator();
            while(itor.hasNext()) {
                String repeatRef = itor.next();
                listTbls.add(replaceTable(repeatRef));
            }
            
            return listTbls;
        } else {
            return listTbls;
        }
    }
    
    public Table replaceTable(String repeatRef) {
        if(!replaceRepeatRefFlag) {
            return this;
        }
        String tableId = getId(repeatRef);
        String replacedCountRef = replaceRepeatRef(countRef, repeatRef);
        List<Column> columns = replaceColumns(repeatRef);
        // The new table shares this table's types list, so addType on either table affects both.
        // Its repeatRefs is null because it is already expanded.
        Table replacedTable = new Table(tableId, countValue
            , replacedCountRef, minCount, types, null, columns);
        return replacedTable;
    }
    
    /**
     * countRef wins over the fixed countValue, and a missing object counts as 0. The result is
     * then raised to minCount; for example, a referenced object of size 2 with minCount 5 gives 5.
     */
    public int makeCountValue(ValueObjectAssembler voa) {
        int count = 0;
        if(this.countRef != null) {
            ValueObject vo = voa.get(this.countRef);
            if(vo != null) {
                count = vo.size();
            } else {
                count = 0;
            }
        } else {
            count = getCountValue();
        }
        
        if(count < minCount) {
            count = minCount;
        }
        
        return count;
    }
    
    /**
     * Follows the same rules as the assembler overload but counts the rows of the request entry;
     * for example, a missing entry with minCount 1 gives 1.
     */
    public int makeCountValue(RequestDataMap reqMap) {
        int count = 0;
        if(this.countRef != null) {
            RequestData holder = reqMap.get(this.countRef);
            if(holder != null) {
                count = holder.rowCount();
            } else {
                count = 0;
            }
        } else {
            count = getCountValue();
        }
        
        if(count < minCount) {
            count = minCount;
        }
        
        return count;
    }
    
    /**
     * String.matches requires the whole ref to match the repeatRefs regex, and null refs are
     * skipped. When repeatRefs counts as empty by StringHelper.isNull, allRefs is ignored and [""]
     * is returned, so the table expands exactly once.
     */
    public Collection<String> selectRepeatRefs(Collection<String> allRefs) {
        Collection<String> refs = new ArrayList<String>();
        if(!StringHelper.isNull(this.repeatRefs)) {
            Iterator<String> itor = allRefs.iterator();
            while(itor.hasNext()) {
                String checkRef = itor.next();
                if(checkRef!=null && checkRef.matches(this.repeatRefs)) {
                    refs.add(checkRef);
                }
            }
        } else {
            refs.add("");
        }
        
        return refs;
    }
    
    public String getId() {
        return tableId;
    }
    
    public List<String> getIds() {
        return tableIds;
    }
    
    /**
     * For an id of "a/b/c" split on "/", this returns "c"; it returns null when there are no
     * segments.
     */
    public String getLastId() {
        if(tableIds != null && tableIds.size() > 0) {
            return tableIds.get(tableIds.size()-1);
        } else {
            return null;
        }
    }
    
    public String getId(String repeatRef) {
        return replaceRepeatRef(tableId, repeatRef);
    }
    
    public boolean hasTypeOf(String type) {
        if(type != null && types != null && types.size() > 0) {
            return types.contains(type);
        } else {
            return false;
        }
    }
    
    /**
     * The first type in list order that has a caster wins, and types without one, such as "huge",
     * are skipped. When "huge" is present, "cdata" maps to the string caster; for example,
     * ["huge","cdata"] gives StringColumnTypeCaster. If nothing matches, the default caster is
     * used.
     */
    public ColumnTypeCaster getTypeCaster() {
        ColumnTypeCaster tc = null;
        boolean isHuge = hasTypeOf("huge"); 
        if(types!=null && types.size()>0) {
            for(int i = 0; i < types.size(); i++) {
                String type = types.get(i);
                if(isHuge && "cdata".equals(type)) {
                    type = "string";
                }
                tc = typeMap.get(type);
                if(tc != null) {
                    return tc;
                }
            }
        }
        return typeMap.get(COLUMN_TYPE_DEFAULT);
    }
    
    public Column getColumn(int idx) {
        return this.columns.get(idx);
    }
    
    public List<Column> getColumns() {
        return this.columns;
    }
    
    /**
     * Builds a new list in column order from each column's own placeholder replacement; the cast
     * assumes Column.replaceRepeatRef returns a Column.
     */
    public List<Column> replaceColumns(String repeatRef) {
        List<Column> list = new ArrayList<Column>(columnCount());
        Column col = null;
        for(int i = 0; i < columnCount(); i++) {
            col = (Column)getColumn(i).replaceRepeatRef(repeatRef);
            list.add(col);
        }
        
        return list;
    }
    
    public int columnCount() {
        return this.columns.size();
    }
    
    public void addColumn(Column col) {
        // Resolves the caster before storing the column, because buildFormat later calls
        // getTypeCaster on every column. A null or unknown type name falls back to the default
        // caster.
        String typeName = StringHelper.null2string(col.getType(), COLUMN_TYPE_DEFAULT);
        ColumnTypeCaster tc = typeMap.get(typeName);
        if(tc == null) {
            tc = typeMap.get(COLUMN_TYPE_DEFAULT);
        }
        col.setTypeCaster(tc);
        columns.add(col);
        
        if(col.hasRepeatRef()) {
            replaceRepeatRefFlag = true;
        }
    }
    
    /**
     * Skips columns without a format and any format string already in the map, so the first column
     * to supply a format keeps it. A null Format from the caster is not stored.
     */
    public void buildFormat(Map<String, Format> formatMap) {
        for(int i = 0; i < columns.size(); i++) {
            String formatString = columns.get(i).getFormat();
            if(formatString != null) {
                Format format = null;
                if(!formatMap.containsKey(formatString)) {
                    format = columns.get(i).getTypeCaster().getFormatInstance(formatString);
                }
                if(format != null) {
                    formatMap.put(formatString, format);
                }
            }
        }
    }
    
    public static String replaceRepeatRef(String source, String repeatRef) {
        if(source == null) {
            return null;
        }
        // The whole repeatRef is used as Matcher.replaceAll replacement text, so any "$" or "\" in
        // it is read as a group reference or an escape.
        return patternRepeatRef.matcher(source).replaceAll(repeatRef);
    }
    
    public static boolean checkRepeatRef(String source) {
        if(source == null) {
            return false;
        }
        return patternRepeatRef.matcher(source).find();
    }
}
