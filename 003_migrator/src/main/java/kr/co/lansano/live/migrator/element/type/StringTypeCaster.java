package kr.co.lansano.live.migrator.element.type;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 문자열 type으로 변환해주는 TypeCaster
 * @see   kr.co.lansano.live.migrator.element.type.TypeCaster
 */
public class StringTypeCaster implements TypeCaster {
	private static final String EMPTYP_STR = "";

	@Override
	public Object parse(Object value, DecimalFormat nformat, SimpleDateFormat dformat) throws ParseException {
		if (value == null) {
			return EMPTYP_STR;
		} else if (value instanceof String) {
			return value;
		} else if (value instanceof char[]) {
			return String.valueOf((char[])value);
		} else if (value instanceof byte[]) {
			// Bytes are decoded with the platform default charset.
			return (new String((byte[])value));
		} else if (value instanceof Number) {
			if (nformat != null) {
				return nformat.format(value);
			} else {
				return String.valueOf(((Number)value));
			}
		} else if (value instanceof Date) {
			if (dformat != null) {
				return dformat.format(value);
			} else {
				// Without a format, the text is Date.toString output, which depends on the default
				// time zone.
				return String.valueOf(((Date)value));
			}
		} else {
			return String.valueOf(value);
		}
	}

}
