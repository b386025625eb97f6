package kr.co.lansano.live.web.mapper.type;

import java.text.DecimalFormat;
import java.text.Format;

/**
 * long, Long 타입을 처리하는 Caster <br>
 * Xml 입력은 기본 형식인 문자열타입으로 입력 받아서 미리 정의한 포맷명이 있으면 해당 포맷으로 파싱하여 Long 객체로 반환한다.<br>
 * Xml 출력은 Number 객체를 기본 형식인 문자열타입으로 출력 하며, 포맷명이 없는 경우는 toString() 메소드와 동일하게 처리한다.<br>
 * 포맷 명은 DecimalFormat 에서 사용하는 포맷 문자열을 사용한다.<br>
 * 
 */
public class LongColumnTypeCaster extends NumberColumnTypeCaster {

    @Override
    public Object parseInput(Object value, String id, Format format) {
        Long longValue = null;

        final String strValue = toString(value);

        try {
            // An empty string, including null input, yields null rather than zero.
            if ("".equals(strValue)){
                longValue = null;
            } else if (value instanceof Number) {
                // longValue truncates toward zero, so 12.9 becomes 12.
                longValue = ((Number)value).longValue();
            } else if (format != null) {
                DecimalFormat df = (DecimalFormat) format;
                Number num = df.parse(strValue);
                // A parsed fraction is dropped: "12.9" with a format gives 12.
                longValue = num.longValue();
            } else {
                // With no format, only whole numbers are accepted; "12.5" throws
                // IllegalArgumentException.
                longValue = Long.valueOf(strValue);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(
                    new StringBuilder("cannot convert column[").append(id).append("] data into Long:").append(strValue).toString(), e);
        }

        return longValue;
    }

	@Override
    public Object parseOutput(Object value, String id, Format format, boolean cdata) {
        String str = null;
        
        if (value == null) {
            str = "";
        } else if (value instanceof Number) {
            // The fraction is dropped before formatting, so 12.9 prints as "12".
            long longVal = ((Number)value).longValue();
            if (format != null) {
                DecimalFormat df = (DecimalFormat) format;
                str = df.format(longVal);
            } else {
                str = String.valueOf(longVal);
            }
        } else {
            str = toString(value);
            if( !"".equals(str) ){
            	try{
            		// Text goes through a double, so decimals truncate ("12.9" outputs "12") and
            		// digits beyond double precision are lost.
            		Double doubleValue = Double.parseDouble(str);
            		if (format != null) {
            			DecimalFormat df = (DecimalFormat) format;
            			str = df.format(doubleValue.longValue());
            		} else {
            			str = String.valueOf(doubleValue.longValue());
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
        return 2;
    }
}
