package kr.co.lansano.live.web.mapper.type;

import java.text.Format;

import kr.co.lansano.live.security.codec.Base64Helper;

/**
 * byte[] 타입을 사용할때 Xml 과의 변환이 필요한 컬럼 유형을 처리하는 Caster <br>
 * Xml 입력은 Base64 로 인코딩된 문자열타입으로 입력 받아서 디코딩하여 byte[] 객체로 반환한다. <br>
 * Xml 출력은 byte[] 객체를 Base64 로 인코딩한 문자열타입으로 출력 하며, byte[] 가 아닌 경우는 toString() 메소드와 동일하게 처리한다.<br>
 * 
 */
public class ByteColumnTypeCaster extends DefaultColumnTypeCaster {

    @Override
    public Object parseInput(Object value, String id, Format format) {
        // Null becomes an empty array rather than null, so callers always receive a byte[].
        if (value == null) return new byte[0];
        if (value instanceof byte[]) return value;
        // A String is treated as Base64 text, and its bytes are decoded back to the raw data.
        if (value instanceof String) return Base64Helper.decode(((String) value).getBytes());
        throw new IllegalArgumentException(
                new StringBuilder("cannot convert column[").append(id).append("] data into byte[].").toString());
    }

    @Override
    public Object parseOutput(Object value, String id, Format format, boolean cdata) {
        if (value == null) {
            return EMPTY_STRING;
        } else if (value instanceof byte[]) {
            // The bytes are written as Base64 text so that binary data can sit inside XML.
            return new String(Base64Helper.encode((byte[]) value));
        }
        return toString(value);
    }

    @Override
    public int type() {
        return 9;
    }
}
