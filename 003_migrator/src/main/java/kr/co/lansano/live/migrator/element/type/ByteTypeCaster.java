/*
 * Converts a value to a byte array. Null becomes an empty array and a byte array is returned as
 * is. String or char[] text is turned into its default-charset bytes and passed to
 * Base64Helper.decode. Any other type throws a ParseException, and the number and date formats are
 * never used.
 */
package kr.co.lansano.live.migrator.element.type;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import kr.co.lansano.live.security.codec.Base64Helper;

/**
 * byte[] type으로 변환해주는 type caster
 * @see   kr.co.lansano.live.migrator.element.type.TypeCaster
 */
public class ByteTypeCaster implements TypeCaster {

	@Override
	public Object parse(Object value, DecimalFormat nformat, SimpleDateFormat dformat) throws ParseException {
		if (value == null) {
			return new byte[0];
		} else if (value instanceof byte[]) {
			return value;
		} else if (value instanceof String) {
			return Base64Helper.decode(((String)value).getBytes());
		} else if (value instanceof char[]) {
			return Base64Helper.decode(String.valueOf((char[])value).getBytes());
		} else {
			throw new ParseException("unparseable type: " + value.getClass().getName(), 0);
		}
	}

}
