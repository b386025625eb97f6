package kr.co.lansano.live.web.mapper.type;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.lansano.live.util.StringHelper;

/**
 * Date 타입을 처리하는 Caster <br>
 * Xml 입력은 기본 형식인 문자열타입으로 입력 받아서 미리 정의한 포맷명이 있으면 해당 포맷으로 파싱하여 Date 객체로 반환한다.<br>
 * Xml 출력은 Date 객체를 기본 형식인 문자열타입으로 출력 하며, 날짜형식이 없는 경우는 기본포맷(yyyyMMddHHmmssSSS) 적용 한다.<br>
 * 포맷 명은 SimpleDateFormat 에서 사용하는 포맷 문자열을 사용한다.<br>
 * 
 */
public class DateColumnTypeCaster extends DefaultColumnTypeCaster {
    /**
     * 날짜 정보 파싱을 위한 기본 포맷<br>
     * 
     */
    private final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmssSSS");

    @Override
    public Object parseInput(Object value, String id, Format format) {
        // Null or a blank string yields the current time, never null.
        if (value == null) return new Date();
        // A copy is returned so that changing the result leaves the caller's Date untouched.
        if (value instanceof Date) return new Date(((Date) value).getTime());
        
        String str = toString(value);
        if (StringHelper.isNull(str)) return new Date();
        
        SimpleDateFormat sdf = null;
        if (format == null) {
            // With no format, input must match yyyyMMddHHmmssSSS, which is 17 digits with no
            // separators.
            sdf = DEFAULT_DATE_FORMAT;
        } else {
            // The format must be a SimpleDateFormat, as getFormatInstance builds; any other Format
            // throws ClassCastException.
            sdf = (SimpleDateFormat) format;
        }
        
        Date dt = null;
        try {
            dt = sdf.parse(str);
            return dt;
        } catch (ParseException e) {
            throw new IllegalArgumentException(
                    new StringBuilder("cannot convert column[").append(id).append("] data into Date:").append(str).toString(), e);
        }
    }

    @Override
    public Object parseOutput(Object value, String id, Format format, boolean cdata) {
        // Null is output as the current time in the chosen format.
        if (value == null) value = new Date();
        
        SimpleDateFormat sdf = null;
        if (format == null) {
            sdf = DEFAULT_DATE_FORMAT;
        } else {
            sdf = (SimpleDateFormat) format;
        }
        
        if (value instanceof Date)  return sdf.format((Date) value);
        if (value instanceof java.sql.Date) return sdf.format((Date) value);
        if (value instanceof Time) return sdf.format((Date) value);
        if (value instanceof Timestamp) return sdf.format((Date) value);

        return toString(value);
    }

    @Override
    public Format getFormatInstance(String format) {
        // A blank pattern returns null, so the default pattern applies.
        if (StringHelper.isNull(format)) return null;
        return new SimpleDateFormat(format);
    }

    @Override
    public int type() {
        return 7;
    }
}
