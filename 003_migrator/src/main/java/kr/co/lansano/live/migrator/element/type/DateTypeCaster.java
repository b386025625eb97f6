package kr.co.lansano.live.migrator.element.type;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date type으로 변환해주는 type caster
 * @see   kr.co.lansano.live.migrator.element.type.TypeCaster
 */
public class DateTypeCaster implements TypeCaster {
	/**
	 * Default pattern is 17 digits, from year to milliseconds, with no separators. It is shared by
	 * all calls on this instance.
	 */
	private SimpleDateFormat defaultDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

	@Override
	public Object parse(Object value, DecimalFormat nformat, SimpleDateFormat dformat) throws ParseException {
		if (value == null) {			
			// A null value yields the current time, not null.
			return new Date();
		} else if (value instanceof String) {
			return this.toDate((String)value, dformat);
		} else if (value instanceof char[]) {
			return this.toDate(String.valueOf((char[])value), dformat);
		} else if (value instanceof Number) {
			// For example, 0 becomes the epoch instant and 1500L becomes 1.5 seconds after it.
			return new Date(((Number)value).longValue());
		} else if (value instanceof Date) {
			return value;
		} else if (value instanceof byte[]) {
			throw new ParseException("unparseable type: byte[]", 0);
		} else {
			return this.toDate(String.valueOf(value), dformat);
		}
	}
	
	private Date toDate(String val, SimpleDateFormat dformat) throws ParseException {
		if (dformat != null) {
			return dformat.parse(val);
		} else {
			return defaultDateFormat.parse(val);
		}
	}

}
