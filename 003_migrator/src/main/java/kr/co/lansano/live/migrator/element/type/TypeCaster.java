package kr.co.lansano.live.migrator.element.type;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 값에 대한 형변환을 담당한다.
 */
public interface TypeCaster {

	/**
	 * 값에 대해 format을 적용하고 형변환을 처리한다.
	 * @param  value   형변환할 값.
	 * @param  nformat "숫자 - 문자열" 간의 형변환시 적용할 format obj.
	 * @param  dformat "날짜 - 문자열" 간의 형변환시 적용할 format obj.
	 * @return parsing된 값.
	 * @throws java.text.ParseException
	 */
	Object parse(Object value, DecimalFormat nformat, SimpleDateFormat dformat) throws ParseException;
}
