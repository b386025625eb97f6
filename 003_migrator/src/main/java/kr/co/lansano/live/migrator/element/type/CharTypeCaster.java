package kr.co.lansano.live.migrator.element.type;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * char[] type으로 변환해주는 type caster
 * @see   kr.co.lansano.live.migrator.element.type.TypeCaster
 */
public class CharTypeCaster implements TypeCaster {

	@Override
	public Object parse(Object value, DecimalFormat nformat, SimpleDateFormat dformat) throws ParseException {
		if (value == null) {
			return new char[0];
		} else if (value instanceof String) {
			return ((String)value).toCharArray();
		} else if (value instanceof char[]) {
			return value;
		} else if (value instanceof byte[]) {
			// Bytes are decoded with the platform default charset.
			return (new String((byte[])value)).toCharArray();
		} else if (value instanceof Number) {
			if (nformat != null) {
				return nformat.format(value).toCharArray();
			} else {
				return String.valueOf(((Number)value)).toCharArray();
			}
		} else if (value instanceof Date) {
			if (dformat != null) {
				return dformat.format(value).toCharArray();
			} else {
				return String.valueOf(((Date)value)).toCharArray();
			}
		} else {
			return String.valueOf(value).toCharArray();
		}
	}

}
