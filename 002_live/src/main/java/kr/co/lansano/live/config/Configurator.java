package kr.co.lansano.live.config;

import java.io.InputStream;

/**
 * 환경설정 값을 읽는 인터페이스이다.
 */
public interface Configurator {

	/** 입력 스트림에서 설정을 읽는다. */
	void doConfigure(InputStream is) throws ConfiguratorException;

	/** 읽은 설정을 비운다. */
	void clear();

	/** 필수 설정 값을 읽는다. 없으면 ConfiguratorException 을 던진다. */
	String getString(String key) throws ConfiguratorException;

	/** 설정 값을 읽는다. 없으면 def 를 반환한다. */
	String getString(String key, String def);

	/** boolean 설정 값을 읽는다. */
	boolean getBoolean(String key, boolean def);

	/** int 설정 값을 읽는다. */
	int getInt(String key, int def);

	/** long 설정 값을 읽는다. */
	long getLong(String key, long def);

	/** 주어진 검증기로 설정을 검증한다. */
	void validate(ConfigurationValidator validator) throws ConfiguratorException;
}
