package kr.co.lansano.live.web.mapper.type;

import java.text.Format;

/**
 * char[] 타입을 사용할때 Xml 과의 변환이 필요한 컬럼 유형을 처리하는 Caster <br>
 * Xml 입력은 기본 형식인 문자열타입으로 입력 받아서 char[] 객체로 반환한다. <br> 
 * Xml 출력은 char[] 객체를 기본 형식인 문자열타입으로 출력 하며, toString() 메소드와 동일하게 처리한다.<br>
 * 
 */
public class CharColumnTypeCaster extends DefaultColumnTypeCaster {

    @Override
    public Object parseInput(Object value, String id, Format format) {
        // Null becomes an empty array rather than null.
        if (value == null) return new char[0];
        if (value instanceof char[]) return value;
        if (value instanceof String) {
            final String strValue = (String) value;
            final char[] chars = new char[strValue.length()];
            // An empty string skips the copy and yields a zero-length array.
            if (strValue.length() > 0) strValue.getChars(0, strValue.length(), chars, 0);
            return chars;
        }
        // Any type other than null, char[] or String is rejected.
        throw new IllegalArgumentException(
                new StringBuilder("cannot convert column[").append(id).append("] data into char[].").toString());
    }

    @Override
    public int type() {
        return 8;
    }
}
