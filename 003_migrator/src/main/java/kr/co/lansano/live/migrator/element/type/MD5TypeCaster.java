package kr.co.lansano.live.migrator.element.type;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.lansano.live.security.codec.DigesterHelper;

/**
 * 문자열에 대한 MD5 해쉬 결과값을 구해주는 TypeCaster
 * @see   kr.co.lansano.live.migrator.element.type.TypeCaster
 */
public class MD5TypeCaster implements TypeCaster {
	private static final String EMPTYP_STR = "";

	@Override
	public Object parse(Object value, DecimalFormat nformat, SimpleDateFormat dformat) throws ParseException {
		// Every branch below assigns retStr, so it is never null when hashed.
		String retStr = null;
		
		if (value == null) {
			retStr = EMPTYP_STR;
		} else if (value instanceof String) {
			retStr = (String) value;
		} else if (value instanceof char[]) {
			retStr = String.valueOf((char[]) value);
		} else if (value instanceof byte[]) {
			retStr = (new String((byte[]) value));
		} else if (value instanceof Number) {
			if (nformat != null) {
				retStr = nformat.format(value);
			} else {
				retStr = String.valueOf(((Number) value));
			}
		} else if (value instanceof Date) {
			if (dformat != null) {
				retStr = dformat.format(value);
			} else {
				retStr = String.valueOf(((Date) value));
			}
		} else {
			// Numbers and dates use the given formats, so the format changes the hash. For
			// example, 1234 formatted as "1,234" hashes differently from "1234".
			retStr = String.valueOf(value);
		}

		return DigesterHelper.md5Hex(retStr);
	}

}
