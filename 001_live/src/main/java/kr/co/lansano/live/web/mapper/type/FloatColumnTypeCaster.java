package kr.co.lansano.live.web.mapper.type;

import java.text.DecimalFormat;
import java.text.Format;

/**
 * float, Float 타입을 처리하는 Caster <br>
 * Xml 입력은 기본 형식인 문자열타입으로 입력 받아서 미리 정의한 포맷명이 있으면 해당 포맷으로 파싱하여 Float 객체로 반환한다.<br>
 * Xml 출력은 Number 객체를 기본 형식인 문자열타입으로 출력 하며, 포맷명이 없는 경우는 toString() 메소드와 동일하게 처리한다.<br>
 * 포맷 명은 DecimalFormat 에서 사용하는 포맷 문자열을 사용한다.<br>
 * 
 */
public class FloatColumnTypeCaster extends NumberColumnTypeCaster {

    @Override
    public Object parseInput(Object value, String id, Format format) {
        Float floatValue = null;

        final String strValue = toString(value);

        try {
            // An empty string, including null input, yields null rather than zero.
            if ("".equals(strValue)){
                floatValue = null;
            } else if (value instanceof Number) {
                // Narrowing to float can lose precision: 16777217 becomes 16777216.
                floatValue = ((Number)value).floatValue();
            } else if (format != null) {
                DecimalFormat df = (DecimalFormat) format;
                // The format must be a DecimalFormat; only the leading number is read, so "2.5x"
                // gives 2.5.
                Number num = df.parse(strValue);
                floatValue = num.floatValue();
            } else {
                floatValue = Float.valueOf(strValue);                
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(
                    new StringBuilder("cannot convert column[").append(id).append("] data into Float:").append(strValue).toString(), e);
        }

        return floatValue;
    }

    @Override
    public Object parseOutput(Object value, String id, Format format, boolean cdata) {
        String str = null;
        
        if (value == null) {
            str = "";
        } else if (value instanceof Number) {
            float floatVal = ((Number)value).floatValue();
            if (format != null) {
                DecimalFormat df = (DecimalFormat) format;
                str = df.format(floatVal);
            } else {
                // With no format, float text is used, so 1 prints as "1.0" and 2.5 prints as
                // "2.5".
                str = String.valueOf(floatVal);
            }
        } else {
            str = toString(value);
            if( !"".equals(str) ){
            	try{
            		// Text is parsed as a double and then narrowed to float, so the output matches
            		// a Number input of the same value.
            		Double doubleValue = Double.parseDouble(str);
            		if (format != null) {
            			DecimalFormat df = (DecimalFormat) format;
            			str = df.format(doubleValue.floatValue());
            		} else {
            			str = String.valueOf(doubleValue.floatValue());
            		}
            	}
            	catch( Exception ex ){
            		// 숫자가 아니면 문자열을 그대로 출력한다.
            	}
            }        	
        }        
        
        return str;
    }

    @Override
    public int type() {
        return 4;
    }
}
