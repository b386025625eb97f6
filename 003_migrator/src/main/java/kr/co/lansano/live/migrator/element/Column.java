/*
 * Describes one column of a migration mapping: its output name, where its value comes from (a
 * source reference or a fixed value), its type, an optional format, a length and a key flag. The
 * constructor resolves the given type name through the shared lowercase table typeMap into a type
 * code, picks a TypeCaster for that code, and builds both a date and a number formatter from the
 * format string. getOutputValue then puts the fixed value in place of the input when one is set
 * and hands the value and both formatters to the caster. getTypeName, toString and equals report
 * or compare that resolved state.
 */
package kr.co.lansano.live.migrator.element;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import kr.co.lansano.live.migrator.element.type.ByteTypeCaster;
import kr.co.lansano.live.migrator.element.type.CharTypeCaster;
import kr.co.lansano.live.migrator.element.type.DateTypeCaster;
import kr.co.lansano.live.migrator.element.type.MD5TypeCaster;
import kr.co.lansano.live.migrator.element.type.NumberTypeCaster;
import kr.co.lansano.live.migrator.element.type.StringTypeCaster;
import kr.co.lansano.live.migrator.element.type.TypeCaster;
import kr.co.lansano.live.util.StringHelper;

/**
 * 
 * <PRE>
 * 
 * 열 하나에 대한 정보를 기록한다.
 * 
 * </PRE>
 *
 */
public class Column {
    /**
     * Type codes stored in type; LITERAL_TYPE and INVALID_TYPE lie outside 0 to 5, so the caster
     * switch in the constructor sends both to its default string caster.
     */
    public static final int STRING_TYPE = 0;
	public static final int NUMBER_TYPE = 1;
	public static final int DATE_TYPE = 2;
	public static final int BYTE_TYPE = 3;
	public static final int CHAR_TYPE = 4;
	public static final int MD5_TYPE = 5;
	public static final int LITERAL_TYPE = 9;
	public static final int DEFAULT_TYPE = STRING_TYPE;
	public static final int INVALID_TYPE = -1;
	
	/**
	 * Maps lowercase type names, short names and JDBC names alike, to type codes; a later put of
	 * the same key replaces the earlier one, so "date" is simply put twice with the same code.
	 */
	protected static Map<String,Integer> typeMap = new HashMap<String, Integer>();
	static {
	    //기본 타입 이름
        typeMap.put("string", STRING_TYPE);
        typeMap.put("number", NUMBER_TYPE);
        typeMap.put("date", DATE_TYPE);
        typeMap.put("byte", BYTE_TYPE);
        typeMap.put("char", CHAR_TYPE);
        typeMap.put("literal", LITERAL_TYPE);
        typeMap.put("md5", MD5_TYPE);
	    //JDBC 타입 이름. 중복되는 이름은 이 값으로 덮어쓴다.
        typeMap.put("bigint", NUMBER_TYPE);
        typeMap.put("decimal", NUMBER_TYPE);
        typeMap.put("double", NUMBER_TYPE);
        typeMap.put("float", NUMBER_TYPE);
        typeMap.put("integer", NUMBER_TYPE);
        typeMap.put("numeric", NUMBER_TYPE);
        typeMap.put("real", NUMBER_TYPE);
        typeMap.put("smallint", NUMBER_TYPE);
        typeMap.put("tinyint", NUMBER_TYPE);
        
        typeMap.put("binary", BYTE_TYPE);
        typeMap.put("longvarbinary", BYTE_TYPE);
        typeMap.put("varbinary", BYTE_TYPE);
        typeMap.put("blob", BYTE_TYPE);
        
        typeMap.put("clob", CHAR_TYPE);
        
        typeMap.put("date", DATE_TYPE);
        typeMap.put("time", DATE_TYPE);
        typeMap.put("timestamp", DATE_TYPE);
        
        typeMap.put("varchar", STRING_TYPE);
        typeMap.put("varchar2", STRING_TYPE);
        // Replaces the earlier "char" entry, so a column typed char gets STRING_TYPE and a
        // StringTypeCaster; after this table is built only "clob" maps to CHAR_TYPE.
        typeMap.put("char", STRING_TYPE);
        typeMap.put("longvarchar", STRING_TYPE);
	}
	
	/**
	 * Case-insensitive lookup in typeMap; typeStr must not be null because toLowerCase is called
	 * on it.
	 */
	public static boolean hasTypeOf(String typeStr){
	    return typeMap.containsKey(typeStr.toLowerCase());
	}

	/** 컬럼이름 */
	private String name = null;
    /** 데이터 출처 */
    private String ref = null;
    /** 고정 데이터 */
    private String value = null;
    /** 값 타입. 1: number, 2: date, 3: byte, 4: char, 5: md5, 9: literal, 0: string */
    private int type = STRING_TYPE;
    /**
     * Lowercased type name as given, kept even when it is unknown so getTypeName can show it;
     * stays null when no type name was passed.
     */
    private String typeName = null;
    
    /** 데이터 출력 포맷 */
    private String format = null;
    /** 일련 숫자 포맷 인스턴스 */
    private DecimalFormat numf = null;
    /** 일련 날자 포맷 인스턴스 */
    private SimpleDateFormat sdf = null;
    
    /**
     * Converter chosen from type in the constructor; every branch of that switch assigns one.
     */
    private TypeCaster tc = null;

    private int length = 0;
    /** 키 컬럼 여부 */
    private boolean key = false;
    
	/**
	 * name must be non-null since it is trimmed. When both ref and value are null, ref falls back
	 * to the trimmed name, so a column with neither reads a source field of its own name; a fixed
	 * value without a ref leaves ref null.
	 */
	public Column(String name, String ref, String value, String typeName, String format, int length, boolean key){
		this.name = name.trim();
		if (ref != null){
            this.ref = ref.trim();
		}else{
            this.ref = ref;
		}
		this.value = value;
        if (ref == null){
            if (value == null){
                this.ref = this.name;
            }
        }
        
        // No type name gives STRING_TYPE; a name missing from typeMap gives INVALID_TYPE, which
        // still receives a string caster below.
        if (typeName == null){
            this.type = DEFAULT_TYPE;
	    }else{
            this.typeName = typeName.toLowerCase();
	        if (typeMap.containsKey(this.typeName)){
	            this.type = typeMap.get(this.typeName);
	        }else{
	            this.type = INVALID_TYPE;
	        }
	    }
        
        //Type Caster 지정하기
        switch (this.type) {
            case STRING_TYPE:
                this.tc = new StringTypeCaster();
                break;
            case NUMBER_TYPE:
                this.tc = new NumberTypeCaster();
                break;
            case DATE_TYPE:
                this.tc = new DateTypeCaster();
                break;
            case BYTE_TYPE:
                this.tc = new ByteTypeCaster();
                break;
            case CHAR_TYPE:
                this.tc = new CharTypeCaster();
                break;
            case MD5_TYPE:
                this.tc = new MD5TypeCaster();
                break;
            //LITERAL_TYPE과 알 수 없는 타입은 문자열로 처리
            default:
                this.tc = new StringTypeCaster();
                break;
        }
        
        this.format = format;
        // One format string feeds both formatters and the caster picks which one to use; if either
        // class rejects the pattern, its constructor throws and no Column is built. With no format
        // both stay null.
        if (format != null){
	        this.sdf = new SimpleDateFormat(format);
	        this.numf = new DecimalFormat(format);
	    }
        
        this.length = length;
        this.key = key;
	}

	/**
	 * 컬럼이름 게터
	 * @return 컬럼이름
	 */
	public String getName(){ return this.name; }

	public int getLength(){ return this.length; }
	
	/**
	 * 열의 타입 게터
	 * @return
	 */
	public int getType() {
        return type;
    }

	/**
	 * 열의 타입 이름을 반환한다.
	 * 알 수 없는 타입은 "?타입명?" 형태로 반환한다.
	 * @return
	 */
    public String getTypeName() {
        String tname = null;
        switch (this.type) {
            case STRING_TYPE:
                tname = "string";
                break;
            case NUMBER_TYPE:
                tname = "number";
                break;
            case DATE_TYPE:
                tname = "date";
                break;
            case BYTE_TYPE:
                tname = "byte";
                break;
            case CHAR_TYPE:
                tname = "char";
                break;
            case MD5_TYPE:
                tname = "md5";
                break;
            case LITERAL_TYPE:
                tname = "literal";
                break;
            default:
                // Reached only for INVALID_TYPE; for example, a type name "uuid" is shown as
                // "?uuid?".
                tname = "?" + this.typeName + "?";
                break;
        }
        return tname;
    }

	/**
	 * 출력 포맷 게터
	 * @return 출력포맷
	 */
	public String getFormat(){ return this.format; }

	/**
	 * 데이터 출처 반환
	 * @return
	 * 
	 */
    public String getReference() { return this.ref; }

    /**
     * 지정된 값 반환
     * @return
     * 
     */
    public String getValue() { return this.value; }

    public boolean isKey(){ return this.key; }

    /**
     * A non-empty fixed value replaces inputVal entirely, so the source value is ignored; the
     * chosen value then goes through the caster with both formatters, which are null when no
     * format was given. Any ParseException comes from the caster.
     */
    public Object getOutputValue(Object inputVal) throws ParseException{
        Object retVal = inputVal;
        if (!StringHelper.isNull(this.value)){
            retVal = this.value;
        }
        if (this.tc != null){
            return tc.parse(retVal, numf, sdf);
        }else{
            return retVal;
        }
    }
    
	/**
	 * Renders an XML-like column element; a null ref prints as "null", while a null value prints
	 * as empty.
	 */
	public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("<column name=\"").append(this.name);
        sb.append("\" ref=\"").append(this.ref);
        sb.append("\" value=\"").append(StringHelper.null2void(this.value));
        sb.append("\" type=\"").append(this.getTypeName());
        sb.append("\" key=\"").append(this.key);
        sb.append("\"/>");
		return sb.toString();
	}

    public boolean equals(Object o) {
        if (this == o)
            return true;
        
        if (o == null) { 
            return false;
        }
        else if (o.getClass() != this.getClass()) { 
            return false;
        }
        
        Column castedObj = (Column)o;

        // typeName is not compared, so two columns with different unknown type names still match
        // when every listed field matches, since both carry INVALID_TYPE.
        if (
                (this.name==null?castedObj.name==null:this.name.equals(castedObj.name))&&
                (this.ref==null?castedObj.ref==null:this.ref.equals(castedObj.ref))&&
                (this.value==null?castedObj.value==null:this.value.equals(castedObj.value))&&
                this.type==castedObj.type&&
                (this.format==null?castedObj.format==null:this.format.equals(castedObj.format))&&
                this.length==castedObj.length&&
                this.key==castedObj.key
           ) {    
            return true;
        }
        
        return false;
    }

}
