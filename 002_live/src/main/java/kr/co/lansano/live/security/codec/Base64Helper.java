package kr.co.lansano.live.security.codec;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 인코딩/디코딩 유틸리티이다.
 */
public final class Base64Helper {

	/** 표준 Base64 문자표 (64 문자와 채움 문자 '=') */
	private static final String STANDARD_ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

	private Base64Helper() {
	}

	/** Base64 문자열을 디코딩해 UTF-8 문자열로 반환한다. */
	public static String decode(String base64) {
		return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
	}

	/** Base64 바이트를 디코딩한다. Base64 문자가 아닌 바이트(줄바꿈 등)는 무시한다. */
	public static byte[] decode(byte[] base64) {
		return Base64.getMimeDecoder().decode(base64);
	}

	/** 데이터를 Base64 로 인코딩한다 (줄바꿈 없음). */
	public static byte[] encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}

	/**
	 * 문자열을 encoding 으로 바이트로 바꿔, key 를 문자표로 쓰는 Base64 로 인코딩한다.<br>
	 * key 는 65 바이트(64 개의 문자표 문자와 채움 문자 하나)이며, 표준 문자표의 각 문자를 같은 위치의 key 문자로 바꾼다.
	 */
	public static String encodeSecure(String data, String encoding, byte[] key) throws UnsupportedEncodingException {
		byte[] encoded = encode(data.getBytes(encoding));
		StringBuilder sb = new StringBuilder(encoded.length);
		for (int i = 0; i < encoded.length; i++) {
			sb.append((char) (key[STANDARD_ALPHABET.indexOf(encoded[i])] & 0xff));
		}
		return sb.toString();
	}
}
