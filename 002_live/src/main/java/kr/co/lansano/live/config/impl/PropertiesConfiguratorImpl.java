package kr.co.lansano.live.config.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import kr.co.lansano.live.config.ConfigurationValidator;
import kr.co.lansano.live.config.Configurator;
import kr.co.lansano.live.config.ConfiguratorException;

/**
 * properties 형식(key=value)의 환경설정 파일을 읽는 Configurator 이다.
 */
public class PropertiesConfiguratorImpl implements Configurator {

	/** 읽은 설정 값 */
	protected Properties props = new Properties();

	/** properties 형식으로 설정을 읽는다. */
	public void doConfigure(InputStream is) throws ConfiguratorException {
		try {
			props.load(is);
		} catch (IOException e) {
			throw new ConfiguratorException("Configuration file can not be read.", e);
		}
	}

	/** 읽은 설정을 비운다. */
	public void clear() {
		props.clear();
	}

	/** 필수 설정 값을 읽는다. */
	public String getString(String key) throws ConfiguratorException {
		String value = getString(key, null);
		if (value == null) {
			throw new ConfiguratorException("Configuration key not found : " + key);
		}
		return value;
	}

	/** 설정 값을 읽는다. 앞뒤 공백은 제거한다. */
	public String getString(String key, String def) {
		String value = props.getProperty(key);
		return (value == null) ? def : value.trim();
	}

	/** boolean 설정 값을 읽는다. 값이 없으면 def 이다. */
	public boolean getBoolean(String key, boolean def) {
		String value = getString(key, null);
		if (value == null || value.length() == 0) {
			return def;
		}
		return Boolean.parseBoolean(value);
	}

	/** int 설정 값을 읽는다. 값이 없거나 숫자가 아니면 def 이다. */
	public int getInt(String key, int def) {
		try {
			return Integer.parseInt(getString(key, null));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** long 설정 값을 읽는다. 값이 없거나 숫자가 아니면 def 이다. */
	public long getLong(String key, long def) {
		try {
			return Long.parseLong(getString(key, null));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 주어진 검증기로 설정을 검증한다. */
	public void validate(ConfigurationValidator validator) throws ConfiguratorException {
		validator.validate(this);
	}
}
