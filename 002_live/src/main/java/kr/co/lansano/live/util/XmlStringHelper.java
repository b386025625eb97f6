/*
 * Two null-preserving filters for XML text: one replaces the five markup characters with entity
 * references, the other drops characters that XML 1.0 does not allow.
 */
package kr.co.lansano.live.util;

/**
 * XML 문자열 처리 유틸리티이다.
 */
public final class XmlStringHelper {

	private XmlStringHelper() {
	}

	/** &amp; &lt; &gt; &quot; &apos; 를 entity 로 바꾼다. */
	public static String escapeEntity(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** XML 1.0 에서 쓸 수 없는 문자를 뺀다. */
	public static String stripInvalidXMLCharacter(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			int c = s.codePointAt(i);
			// An unpaired surrogate comes back as a value in D800–DFFF, which no range admits, so
			// it is dropped.
			if (c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
					|| (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF)) {
				sb.appendCodePoint(c);
			}
			// A supplementary code point spans two chars, so this extra step skips its low
			// surrogate; for example, U+1F600 at index 3 makes the next read start at index 5.
			if (c >= 0x10000) {
				i++;
			}
		}
		return sb.toString();
	}
}
