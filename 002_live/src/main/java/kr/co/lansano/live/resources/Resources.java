package kr.co.lansano.live.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Properties;

import kr.co.lansano.live.util.SystemHelper;

/**
 * properties 형식(UTF-8)의 메시지 자원 파일이다.
 */
public class Resources {

	/** 자원 값 */
	private Properties props = new Properties();

	/** 자원 파일의 수정 시각 */
	private long lastModified = 0L;

	/**
	 * 자원 파일을 읽는다. 파일이 없으면 빈 자원이 된다.
	 * @param name 자원 이름 (classpath 또는 파일 경로)
	 */
	public Resources(String name) {
		try {
			URL url = SystemHelper.getResourceURL(name);
			URLConnection con = url.openConnection();
			lastModified = con.getLastModified();
			InputStream is = con.getInputStream();
			try {
				props.load(new InputStreamReader(is, StandardCharsets.UTF_8));
			} finally {
				is.close();
			}
		} catch (IOException e) {
			props.clear();
		}
	}

	/** 자원 키 목록을 반환한다. */
	public Iterator<Object> getKeys() {
		return props.keySet().iterator();
	}

	/**
	 * 자원 값을 읽는다.
	 * @param key 자원 키
	 * @param arg 값의 {0} 에 넣을 인자 (null 이면 값 그대로)
	 * @param def 키가 없을 때의 값
	 */
	public String getString(String key, String arg, String def) {
		return getFormatted(key, (arg == null) ? null : new Object[] { arg }, def);
	}

	/** 자원 값을 읽어 인자 배열로 채운다. args 가 null 이면 값 그대로이다. */
	String getFormatted(String key, Object[] args, String def) {
		String value = props.getProperty(key);
		if (value == null) {
			return def;
		}
		return (args == null) ? value : MessageFormat.format(value, args);
	}

	/** 자원 파일의 수정 시각을 반환한다. */
	public long lastModified() {
		return lastModified;
	}
}
