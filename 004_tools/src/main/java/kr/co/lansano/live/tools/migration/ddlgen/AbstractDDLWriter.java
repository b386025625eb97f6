package kr.co.lansano.live.tools.migration.ddlgen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kr.co.lansano.live.tools.publisher.Templater;
import kr.co.lansano.live.util.PropertyHelper;
import kr.co.lansano.live.util.StringHelper;

/**
 * Shared base for DDL writers: JDBC type names, vendor-specific column type mapping, and $key$
 * pattern substitution for table, LOB and index text.
 */
public abstract class AbstractDDLWriter implements DDLWriter {

	public static final String NEWLINE = System.getProperty("line.separator");
	public static final String TABSTR = "    ";
	public static final String TEMPLATE_DIRECTORY = "ddlgen";
	public static final String COLUMN_MAPPING = "column.mapping";
	public static final String TABLE_PATTERNS = "table.patterns";
	public static final String LOB_PATTERNS = "lob.patterns";
	public static final String INDEX_PATTERNS = "index.patterns";
	public static final String LOB_COLUMNS_PATTERN = "$lobcolumns$";
	
	/**
	 * Keys are java.sql.Types codes. The map and the property helpers are static, filled once when
	 * the class loads, and shared by every writer instance.
	 */
	private static Map<Integer, String> typeStrMap = new HashMap<Integer, String>();
    private static PropertyHelper typeProps = null;
    private static Templater tmpltr = null;
    private static PropertyHelper tblPatternProps = null;
    private static PropertyHelper lobPatternProps = null;
    private static PropertyHelper idxPatternProps = null;

	static {
		//    		BINARY   -2                                                                                          
		//    		BIT      -7                                                                                          
		//    		TINYINT  -6                                                                                          
		//    		BIGINT   -5                                                                                          
		//    		LONGVARBINARY -4
		//    		VARBINARY -3                                                                                          
		//    		CHAR     1                                                                                           
		//    		NUMERIC  2                                                                                           
		//    		DECIMAL  3                                                                                           
		//    		INTEGER  4
		//    		SMALLINT 5                                                                                           
		//    		FLOAT    6                                                                                           
		//    		REAL     7                                                                                           
		//    		DOUBLE   8                                                                                           
		//    		VARCHAR  12                                                                                          
		//    		DATE     91                                                                                          
		//    		TIME     92                                                                                          
		//    		TIMESTAMP 93 
		//    		OTHER   1111 
		//    		JAVA_OBJECT  2000
		//    		DISTINCT  2001                                                                           
		//    		STRUCT    2002                                                                           
		//    		ARRAY     2003                                                                           
		//    		BLOB      2004                                                                           
		//    		CLOB      2005                                                                           
		//    		REF    2006                                                                                   
		//    		DATALINK  70                                                                             

		
		typeStrMap.put(-5, "BIGINT");		
		typeStrMap.put(2004, "BLOB");		
		typeStrMap.put(1, "CHAR");			
		typeStrMap.put(2005, "CLOB");		
		typeStrMap.put(91, "DATE");			
		typeStrMap.put(3, "DECIMAL");		
		typeStrMap.put(8, "DOUBLE");		
		typeStrMap.put(4, "INTEGER");		
		typeStrMap.put(-1, "LONGVARCHAR");	
		typeStrMap.put(5, "SMALLINT");		
		typeStrMap.put(93, "TIMESTAMP");	
		typeStrMap.put(12, "VARCHAR");		
		typeStrMap.put(6, "FLOAT");			
		typeStrMap.put(7, "REAL");			
		typeStrMap.put(1111, "OTHER");		
		typeStrMap.put(2003, "ARRAY");		
		typeStrMap.put(-2, "BINARY");		
		typeStrMap.put(-7, "BIT");			
		typeStrMap.put(16, "BOOLEAN");		
		typeStrMap.put(92, "TIME");			
		typeStrMap.put(-6, "TINYINT");		
		typeStrMap.put(-3, "VARBINARY");	

		// Templater must exist first, because each property file name below is resolved through it
		// under the ddlgen directory.
		tmpltr = new Templater(TEMPLATE_DIRECTORY);
		typeProps = new PropertyHelper(COLUMN_MAPPING, TEMPLATE_DIRECTORY + "/" + tmpltr.getTemplateName(COLUMN_MAPPING));
		tblPatternProps = new PropertyHelper(TABLE_PATTERNS, TEMPLATE_DIRECTORY + "/" + tmpltr.getTemplateName(TABLE_PATTERNS));
		lobPatternProps = new PropertyHelper(LOB_PATTERNS, TEMPLATE_DIRECTORY + "/" + tmpltr.getTemplateName(LOB_PATTERNS));
		idxPatternProps = new PropertyHelper(INDEX_PATTERNS, TEMPLATE_DIRECTORY + "/" + tmpltr.getTemplateName(INDEX_PATTERNS));
	}
	
	private Properties typeMap = null;
	private Properties tblPatternMap  = null;
	private Properties idxPatternMap = null;
	private Properties lobPatternMap = null;
	
	/**
	 * vendor에 따른 type mapping 정보와 template 정보를 속성으로 읽은 생성자.
	 * @param vendor DBMS별 vendor string
	 */
	protected AbstractDDLWriter(String vendor) {
		// Each instance keeps only the vendor's section of every property file, so one writer
		// serves exactly one target DBMS.
		typeMap = typeProps.getProperties(vendor);
		tblPatternMap = tblPatternProps.getProperties(vendor);
		lobPatternMap = lobPatternProps.getProperties(vendor);
		idxPatternMap = idxPatternProps.getProperties(vendor);
	}
	
	/**
	 * JDBC:Type 의 숫자를 문자열로 변환함.
	 * @param typeValue JDBC:Type 의 숫자 값
	 * @return JDBC Type 이름 예: CHAR (정의되지 않은 경우 "Undefined")
	 */
	protected String getTypeString(int typeValue) {
		
		// Codes missing from the map, for example Types.NCHAR, give "Undefined", never null.
		String typeStr = typeStrMap.get(typeValue);
		if (typeStr == null) {
			typeStr = "Undefined";
		}
		
		return typeStr;
	}
	
	/**
	 * Template 객체를 넘김.
	 * @return Templater 객체
	 */
	protected Templater getTemplater() {
		return tmpltr;
	}

	/**
	 * column type 을 column mapping 정보에 의거하여 대상DBMS이 식별할 수 있는 이름으로 
	 * 변환함.
	 * 변환정보를 order 조건으로 찾음
	 * 1. schema이름+"."+tableName+"."+colName 
	 * 2. schema이름+"."+colName 
	 * 3. colName 
	 * 4. colTypeName
	 * 
	 * @param schemaName 스키마 이름
	 * @param tableName 테이블이름
	 * @param colName 칼럼이름
	 * @param colTypeName 칼럼의 타입 이름
	 * @return 변환된 이름(column mapping 정보에 정의된 이름)
	 */
	protected String getConvertedTypeString(String schemaName, String tableName, String colName, String colTypeName) {
		
		// The most specific key wins. Example: for HR.EMP.NAME the lookup tries "HR.EMP.NAME",
		// then "HR.NAME", then "NAME", then the type name such as "VARCHAR".
		String searchName = schemaName+"."+tableName+"." + colName;
		String convertedName = typeMap.getProperty(searchName);
		if (convertedName == null) {
			searchName = schemaName+"."+colName;
			convertedName = typeMap.getProperty(searchName);
			if (convertedName == null) {
				convertedName = typeMap.getProperty(colName);
			}
		}
		// Returns null when neither the column keys nor the type name are mapped, so callers must
		// handle an unmapped type.
		if (convertedName == null) {
			convertedName = typeMap.getProperty(colTypeName);
		}
		return convertedName;
	}
	
	/**
	 * 원문에 Table Pattern을 검색 치환하여 리턴함.
	 * @param orgStr 원문 
	 * @param schemaName 스키마 이름
	 * @param tableName 테이블이름
	 * @return table pattern 정보로 치환된 문자열
	 */
	protected String getParsedTableText(String orgStr, String schemaName, String tableName) {
		return getParsedText(orgStr, tblPatternMap, schemaName, tableName);
	}

	/**
	 * 원문에 LOB Pattern을 검색 치환하여 리턴함.
	 * @param orgStr 원문 
	 * @param schemaName 스키마 이름
	 * @param tableName 테이블이름
	 * @return lob pattern 정보로 치환된 문자열
	 */
	protected String getParsedLOBText(String orgStr, String schemaName, String tableName) {
		return getParsedText(orgStr, lobPatternMap, schemaName, tableName);
	}
	
	/**
	 * 원문에 Index Pattern을 검색 치환하여 리턴함.
	 * @param orgStr 원문 
	 * @param schemaName 스키마 이름
	 * @param tableName 테이블이름
	 * @return index pattern 정보로 치환된 문자열
	 */
	protected String getParsedIndexText(String orgStr, String schemaName, String tableName) {
		return getParsedText(orgStr, idxPatternMap, schemaName, tableName);
	}

	/**
	 * 원문에 Pattern을 검색 치환하여 리턴함.
	 * @param orgStr 원문 
	 * @param patternMap 치환할 패턴 정보
	 * @param schemaName 스키마 이름
	 * @param tableName 테이블이름
	 * @return 패턴이 치환된 문자열
	 */
	private String getParsedText(String orgStr, Properties patternMap, String schemaName, String tableName) {
		
		// Splits on $, and the loop reads the pieces alternately: literal text first, then a
		// pattern key, then literal text again. Example: "TABLESPACE $ts$" gives the literal
		// "TABLESPACE " followed by the key "ts".
		List<String> tokens = StringHelper.tokenize(orgStr, "$", false);
		boolean isToken = false;
		String text = null;

		String pattern = null;
		String parsedText = null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tokens.size(); i++) {
			text = tokens.get(i);
			// A key is looked up as schema.table.key, then schema.default.key, then default.key;
			// the first value that is not null or empty by StringHelper.isNull is used.
			if (isToken) {
				pattern = schemaName+"."+tableName+"." + text;
				parsedText = patternMap.getProperty(pattern);
				if (StringHelper.isNull(parsedText)) {
					parsedText = patternMap.getProperty(schemaName+".default." + text);
					if (StringHelper.isNull(parsedText)) {
						parsedText = patternMap.getProperty("default." + text);
					}
				}
				// A key with no value anywhere is dropped from the output instead of being left as
				// $key$.
				sb.append(StringHelper.null2void(parsedText));
			} else {
				sb.append(text);
			}
			// The toggle relies on pieces strictly alternating. An odd number of $ signs makes the
			// text after the last $ be treated as a key.
			isToken = !isToken;
		}
		return sb.toString();
	}
}
