package kr.co.lansano.live.util;

/**
 * URL 이나 이름을 wildcard 패턴(* 는 임의의 문자열, ? 는 한 문자)으로 비교한다.
 */
public final class UrlPatternMatcher {

	private UrlPatternMatcher() {
	}

	/** * 나 ? 를 포함한 패턴인지 검사한다. */
	public static boolean isPattern(String s) {
		return s != null && (s.indexOf('*') >= 0 || s.indexOf('?') >= 0);
	}

	/** value 가 pattern 에 맞는지 검사한다. 둘 중 하나가 null 이면 false 이다. */
	public static boolean match(String value, String pattern) {
		if (value == null || pattern == null) {
			return false;
		}
		int v = 0;
		int p = 0;
		int starP = -1;
		int starV = 0;
		while (v < value.length()) {
			if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == value.charAt(v))) {
				v++;
				p++;
			} else if (p < pattern.length() && pattern.charAt(p) == '*') {
				starP = p++;
				starV = v;
			} else if (starP >= 0) {
				p = starP + 1;
				v = ++starV;
			} else {
				return false;
			}
		}
		while (p < pattern.length() && pattern.charAt(p) == '*') {
			p++;
		}
		return p == pattern.length();
	}
}
