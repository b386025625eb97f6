/*
 * Computes MD5 digests. md5 hashes raw bytes and turns a missing MD5 provider into an unchecked
 * exception. md5Hex hashes a string's UTF-8 bytes through md5 and prints them as lowercase hex.
 */
package kr.co.lansano.live.security.codec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 메시지 다이제스트(MD5) 유틸리티이다.
 */
public final class DigesterHelper {

	private DigesterHelper() {
	}

	/** 데이터의 MD5 다이제스트를 반환한다. */
	public static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 is not supported.", e);
		}
	}

	/** 문자열(UTF-8)의 MD5 다이제스트를 소문자 16진수 문자열로 반환한다. */
	public static String md5Hex(String s) {
		byte[] digest = md5(s.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (int i = 0; i < digest.length; i++) {
			// Adding 0x100 forces three hex digits, so substring(1) keeps exactly two: byte -1
			// gives 0x1ff, then "1ff", then "ff", and byte 10 gives 0x10a, then "10a", then "0a".
			sb.append(Integer.toHexString((digest[i] & 0xff) + 0x100).substring(1));
		}
		return sb.toString();
	}
}
