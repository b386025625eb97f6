package kr.co.lansano.live.web.mapper.type;

import java.text.DecimalFormat;
import java.text.Format;

import kr.co.lansano.live.util.StringHelper;

/**
 * Number 타입을 처리하는 Caster <br>
 * Xml 입력은 기본 형식인 문자열타입으로 입력 받아서 미리 정의한 포맷명이 있으면 해당 포맷으로 파싱하여 Number 객체로 반환한다.<br>
 * Xml 출력은 Number 객체를 기본 형식인 문자열타입으로 출력 하며, 포맷명이 없는 경우는 toString() 메소드와 동일하게 처리한다.<br>
 * 포맷 명은 DecimalFormat 에서 사용하는 포맷 문자열을 사용한다.<br>
 * 
 */
public class NumberColumnTypeCaster extends DefaultColumnTypeCaster {

    @Override
    public Object parseInput(Object value, String id, Format format) {
        Number numValue = null;
        final String strValue =  toString(value);

        try {
            // An empty string, including null input, yields null rather than zero.
            if ("".equals(strValue)){
                numValue = null;
            } else if (value instanceof Number) {
                // The Number is kept as is, so its concrete type survives.
                numValue = (Number) value;
            } else if (format != null) {
                DecimalFormat df = (DecimalFormat) format;
                // DecimalFormat.parse gives a Long for whole values and a Double otherwise: "12"
                // gives Long 12, while "12.5" gives Double 12.5.
                numValue = df.parse(strValue);
            } else {
                // With no format, text always becomes a Double.
                numValue = Double.valueOf(strValue);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(
                   new StringBuilder("cannot convert column[").append(id).append("] data into Number:").append(strValue).toString(), e);
        }

        return numValue;
    }

    @Override
    public Object parseOutput(Object value, String id, Format format, boolean cdata) {
        String str = null;
        
        if (value == null) {
            str = "";
        } else if (value instanceof Number) {
            if (format != null) {
                DecimalFormat df = (DecimalFormat) format;
                str = df.format(value);
            } else {
                // With no format, toString is used, so Double 3.0 prints as "3.0".
                str = toString(value);
            }
        } else {
             str = toString(value);
             if( !"".equals(str) ){
             	try{
             		Double doubleValue = Double.parseDouble(str);
             		if (format != null) {
             			DecimalFormat df = (DecimalFormat) format;
             			str = df.format(doubleValue);
             		} else if (doubleValue % 1 == 0) {
             			str = String.valueOf(doubleValue.intValue());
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
    public Format getFormatInstance(String format) {
        if (StringHelper.isNull(format)) return null;
        // This builds the DecimalFormat that both parseInput and parseOutput cast the format to.
        return new DecimalFormat(format);
    }

    @Override
    public int type() {
        return 5;
    }
}
