package kr.co.lansano.live.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 문자열 처리 유틸리티이다.
 */
public final class StringHelper {

	private StringHelper() {
	}

	/** null 이거나 공백뿐인 문자열인지 검사한다. */
	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** null 이면 빈 문자열을 반환한다. */
	public static String null2void(String s) {
		return (s == null) ? "" : s;
	}

	/** null 이거나 공백뿐이면 def 를 반환한다. */
	public static String null2string(String s, String def) {
		return isNull(s) ? def : s;
	}

	/** 문자열을 long 으로 바꾼다. null 이거나 공백뿐이면 0 이다. 숫자가 아니면 NumberFormatException 이다. */
	public static long null2long(String s) {
		return isNull(s) ? 0L : Long.parseLong(s.trim());
	}

	/** null 을 고려해 두 문자열이 같은지 비교한다. */
	public static boolean strEquals(String a, String b) {
		return (a == null) ? b == null : a.equals(b);
	}

	/** 왼쪽을 c 로 채워 길이 len 으로 만든다. 이미 길면 그대로이다. */
	public static String lPad(String s, int len, char c) {
		StringBuilder sb = new StringBuilder();
		for (int i = null2void(s).length(); i < len; i++) {
			sb.append(c);
		}
		return sb.append(null2void(s)).toString();
	}

	/** 오른쪽을 c 로 채워 길이 len 으로 만든다. 이미 길면 그대로이다. */
	public static String rPad(String s, int len, char c) {
		StringBuilder sb = new StringBuilder(null2void(s));
		while (sb.length() < len) {
			sb.append(c);
		}
		return sb.toString();
	}

	/** 왼쪽 공백을 제거한다. */
	public static String lTrim(String s) {
		if (s == null) {
			return null;
		}
		int i = 0;
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
		return s.substring(i);
	}

	/** 오른쪽 공백을 제거한다. */
	public static String rTrim(String s) {
		if (s == null) {
			return null;
		}
		int i = s.length();
		while (i > 0 && Character.isWhitespace(s.charAt(i - 1))) {
			i--;
		}
		return s.substring(0, i);
	}

	/** delim 의 각 문자를 구분자로 하여 나눈다. 빈 항목도 유지한다. null 이면 빈 목록이다. */
	public static List<String> split(String s, String delim) {
		List<String> list = new ArrayList<String>();
		if (s == null) {
			return list;
		}
		int from = 0;
		for (int i = 0; i < s.length(); i++) {
			if (delim.indexOf(s.charAt(i)) >= 0) {
				list.add(s.substring(from, i));
				from = i + 1;
			}
		}
		list.add(s.substring(from));
		return list;
	}

	/**
	 * 구분자로 나누어 정확히 count 개의 항목을 반환한다.<br>
	 * 모자라면 def 로 채우고, 넘치면 나머지는 마지막 항목에 그대로 남긴다.
	 */
	public static List<String> split(String s, String delim, int count, String def) {
		List<String> list = new ArrayList<String>();
		int from = 0;
		int idx;
		while (s != null && list.size() < count - 1 && (idx = s.indexOf(delim, from)) >= 0) {
			list.add(s.substring(from, idx));
			from = idx + delim.length();
		}
		if (s != null && list.size() < count) {
			list.add(s.substring(from));
		}
		while (list.size() < count) {
			list.add(def);
		}
		return list;
	}

	/** 구분자로 나누어 out 배열을 채운다. 모자란 칸은 def 이다. */
	public static void split(String s, String delim, String[] out, String def) {
		List<String> list = split(s, delim, out.length, def);
		for (int i = 0; i < out.length; i++) {
			out[i] = list.get(i);
		}
	}

	/** 구분자로 나눈 토큰 목록을 반환한다. returnDelims 이면 구분자도 항목으로 넣는다. */
	public static List<String> tokenize(String s, String delim, boolean returnDelims) {
		List<String> list = new ArrayList<String>();
		List<String> parts = split(s, delim);
		for (int i = 0; i < parts.size(); i++) {
			if (i > 0 && returnDelims) {
				list.add(delim);
			}
			list.add(parts.get(i));
		}
		return list;
	}

	/** \\uXXXX 형식의 유니코드 escape 를 문자로 바꾼다. */
	public static String unescapeUnicode(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == '\\' && i + 5 < s.length() && s.charAt(i + 1) == 'u' && isHex(s, i + 2)) {
				sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String s, int from) {
		for (int i = from; i < from + 4; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
