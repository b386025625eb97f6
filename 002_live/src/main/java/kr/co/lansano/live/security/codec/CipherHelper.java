package kr.co.lansano.live.security.codec;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 암호문 복호화 유틸리티이다 (라이선스 키 검증용).<br>
 * 암호문은 Base64 문자열이고, 알고리즘은 AES/ECB/PKCS5Padding, 키는 key 문자열(UTF-8)의 MD5 128 비트이다.
 */
public final class CipherHelper {

	private CipherHelper() {
	}

	/**
	 * 암호문을 복호화한다.
	 * @param encrypted Base64 암호문
	 * @param key 복호화 키 문자열
	 * @return 복호화한 바이트
	 * @throws IllegalArgumentException 암호문이 Base64 가 아니거나 복호화할 수 없을 때
	 */
	public static byte[] decode(String encrypted, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE,
					new SecretKeySpec(DigesterHelper.md5(key.getBytes(StandardCharsets.UTF_8)), "AES"));
			return cipher.doFinal(Base64Helper.decode(encrypted.getBytes(StandardCharsets.US_ASCII)));
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("encrypted text can not be decoded.", e);
		}
	}
}
