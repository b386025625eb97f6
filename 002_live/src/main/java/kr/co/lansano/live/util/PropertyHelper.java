package kr.co.lansano.live.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import kr.co.lansano.live.config.ConfiguratorException;
import kr.co.lansano.live.config.ConfiguratorFactory;

/**
 * properties 파일을 읽는 도우미이다.<br>
 * 파일 이름은 환경설정(live-config)의 키 값으로 정하고, 키가 없으면 기본 파일 이름을 쓴다.
 * 파일은 SystemHelper.getResourceAsFile 로 찾으며, 없으면 빈 속성이 된다.
 */
public class PropertyHelper {

	/** 읽은 속성 */
	private Properties props = new Properties();

	/** 읽은 파일 */
	private File file = null;

	/**
	 * 환경설정 키 값(없으면 key 자체)을 파일 이름으로 읽는다.
	 * @param key 환경설정 키 또는 파일 이름
	 */
	public PropertyHelper(String key) {
		this(key, key);
	}

	/**
	 * 환경설정 키 값(없으면 defaultFileName)을 파일 이름으로 읽는다.
	 * @param key 환경설정 키
	 * @param defaultFileName 키가 없을 때의 파일 이름
	 */
	public PropertyHelper(String key, String defaultFileName) {
		String fileName = defaultFileName;
		try {
			fileName = ConfiguratorFactory.getInstance().getConfigurator().getString(key, defaultFileName);
		} catch (ConfiguratorException e) {
			fileName = defaultFileName;
		}
		try {
			file = SystemHelper.getResourceAsFile(fileName);
			InputStream is = new FileInputStream(file);
			try {
				props.load(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			props.clear();
		}
	}

	/** 읽은 속성 전체를 반환한다. */
	public Properties getProperties() {
		return props;
	}

	/** prefix 로 시작하는 속성만 prefix. 를 떼고 반환한다. */
	public Properties getProperties(String prefix) {
		return findProperties(prefix, props);
	}

	/** prefix.key 속성 값을 읽는다. 없으면 def 이다. */
	public String getString(String prefix, String key, String def) {
		return props.getProperty(prefix + "." + key, def);
	}

	/** 읽은 파일의 수정 시각을 반환한다. 파일이 없으면 0 이다. */
	public long lastModified() {
		return (file == null) ? 0L : file.lastModified();
	}

	/** props 에서 prefix 로 시작하는 속성만 prefix. 를 떼고 새 Properties 로 반환한다. */
	public static Properties findProperties(String prefix, Properties props) {
		Properties found = new Properties();
		String start = prefix + ".";
		for (Map.Entry<Object, Object> e : props.entrySet()) {
			String key = String.valueOf(e.getKey());
			if (key.startsWith(start)) {
				found.put(key.substring(start.length()), e.getValue());
			}
		}
		return found;
	}
}
