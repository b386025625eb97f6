package kr.co.lansano.live.web.mapper.type;

import java.text.Format;

/**
 * 특별한 포맷이 지정되거나 별도의 처리가 필요없는 컬럼 유형 및 정의되지 않은 컬럼 유형을 위한 기본 Caster <br>
 * Input 일때는 입력값을 그대로 반환하고, Output 일때는 byte[] 는 그대로, 그 외에는 toString() 메소드 문자열로 반환한다.<br>
 * 
 */
public class DefaultColumnTypeCaster implements ColumnTypeCaster {
    protected static final String EMPTY_STRING = "";

    public Object parseInput(Object value, String id, Format format) {
        // Input passes through unchanged, including null.
        return value;
    }

    public Object parseOutput(Object value, String id, Format format, boolean cdata) {
    	// A byte[] is returned as is, not as text.
    	if( value instanceof byte[] ){
    		return value;
    	}
    	else{
    		return toString(value);
    	}
    }

    public Format getFormatInstance(String format) {
        return null;
    }

    public int type() {
        return 0;
    }

    /**
     * 전달된 객체를 문자열로 변환하여 반환 한다.<br>
     * 
     * @param obj 문자열로 변환할 객체
     * @return 문자열
     */
    protected String toString(Object obj) {
        // Null maps to the empty string, never to "null".
        if (obj == null) return EMPTY_STRING;
        if (obj instanceof String) return (String)obj;
        // A char[] becomes its characters; String.valueOf(Object) would give the array's type and
        // hash instead.
        if (obj instanceof char[]) return String.valueOf((char[])obj);
        return String.valueOf(obj);
    }
}
