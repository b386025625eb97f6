package kr.co.lansano.live.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 날짜 처리 유틸리티이다.
 */
public final class DateHelper {

	private DateHelper() {
	}

	/** 현재 날짜를 yyyyMMdd 로 반환한다. */
	public static String getCurrentDateAsString() {
		return format(new Date(), "yyyyMMdd");
	}

	/** 현재 일시를 yyyyMMddHHmmss 로 반환한다. */
	public static String getCurrentDateTimeAsString() {
		return format(new Date(), "yyyyMMddHHmmss");
	}

	/** 현재 일시를 yyyyMMddHHmmssSSS 로 반환한다. */
	public static String getCurrentDateTimeMilliSecondAsString() {
		return format(new Date(), "yyyyMMddHHmmssSSS");
	}

	/** yyyyMMdd 날짜에 days 일을 더한 날짜를 yyyyMMdd 로 반환한다. 형식이 틀리면 IllegalArgumentException 이다. */
	public static String addDays(String yyyyMMdd, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(parse(yyyyMMdd, "yyyyMMdd"));
		cal.add(Calendar.DATE, days);
		return format(cal.getTime(), "yyyyMMdd");
	}

	/** pattern 형식의 두 일시 사이의 시간(밀리초, to - from)을 반환한다. 형식이 틀리면 IllegalArgumentException 이다. */
	public static long getTimeCount(String from, String to, String pattern) {
		return parse(to, pattern).getTime() - parse(from, pattern).getTime();
	}

	/** 올바른 yyyyMMdd 날짜인지 검사한다. */
	public static boolean isValidDate(String yyyyMMdd) {
		if (yyyyMMdd == null || yyyyMMdd.length() != 8) {
			return false;
		}
		try {
			parse(yyyyMMdd, "yyyyMMdd");
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * 날짜 문자열을 Date 로 바꾼다. 숫자가 아닌 문자는 무시하고,
	 * 숫자 길이로 yyyyMMdd, yyyyMMddHH, yyyyMMddHHmm, yyyyMMddHHmmss, yyyyMMddHHmmssSSS 형식을 고른다.
	 */
	public static Date stringToDate(String s) throws ParseException {
		String digits = (s == null) ? "" : s.replaceAll("[^0-9]", "");
		String pattern = null;
		switch (digits.length()) {
		case 8: pattern = "yyyyMMdd"; break;
		case 10: pattern = "yyyyMMddHH"; break;
		case 12: pattern = "yyyyMMddHHmm"; break;
		case 14: pattern = "yyyyMMddHHmmss"; break;
		case 17: pattern = "yyyyMMddHHmmssSSS"; break;
		default: throw new ParseException("Unparseable date: " + s, 0);
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setLenient(false);
		return sdf.parse(digits);
	}

	/** Date 를 pattern 형식 문자열로 바꾼다. */
	public static String toString(Date d, String pattern, Locale l) {
		return new SimpleDateFormat(pattern, l).format(d);
	}

	private static String format(Date d, String pattern) {
		return new SimpleDateFormat(pattern).format(d);
	}

	private static Date parse(String s, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date d = (s == null) ? null : sdf.parse(s, pos);
		if (d == null || pos.getIndex() != s.length()) {
			throw new IllegalArgumentException("Unparseable date: " + s + " (" + pattern + ")");
		}
		return d;
	}
}
