package kr.co.lansano.live.migrator.element.type;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Number type으로 변환해주는 type caster
 * @see   kr.co.lansano.live.migrator.element.type.TypeCaster
 */
public class NumberTypeCaster implements TypeCaster {
	private static final Double ZERO_VALUE = new Double(0);

	@Override
	public Object parse(Object value, DecimalFormat nformat, SimpleDateFormat dformat) throws ParseException {
		if (value == null) {
			return ZERO_VALUE;
		} else if (value instanceof String) {
			return this.toNumber((String)value, nformat);
		} else if (value instanceof char[]) {
			return this.toNumber(String.valueOf((char[])value), nformat);
		} else if (value instanceof Number) {
			return value;
		} else if (value instanceof Date) {
			return ((Date) value).getTime();
		} else if (value instanceof byte[]) {
			throw new ParseException("unparseable type: byte[]", 0);
		} else {
			return this.toNumber(String.valueOf(value), nformat);
		}
	}

	/**
	 * With a DecimalFormat, "1,234" under a grouping pattern parses to 1234. Without one,
	 * Double.valueOf needs plain numeric text and reports bad input as NumberFormatException.
	 */
	private Number toNumber(String val, DecimalFormat nformat) throws ParseException {
		if (nformat != null) {
			return nformat.parse(val);
		} else {
			return Double.valueOf(val);
		}
	}

}
