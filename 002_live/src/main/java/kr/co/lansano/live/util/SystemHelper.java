package kr.co.lansano.live.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * 시스템 속성과 자원(classpath, 파일) 처리 유틸리티이다.<br>
 * 자원은 classpath 에서 먼저 찾고, 없으면 파일 시스템 경로로 찾는다.
 */
public final class SystemHelper {

	private SystemHelper() {
	}

	/** 시스템 속성을 읽는다. 없으면 def 이다. */
	public static String getSystemProperty(String key, String def) {
		return System.getProperty(key, def);
	}

	/** 시스템 속성을 설정한다. */
	public static void setSystemProperty(String key, String value) {
		System.setProperty(key, value);
	}

	/** 자원을 파일로 찾는다. 없거나 파일이 아니면 FileNotFoundException 이다. */
	public static File getResourceAsFile(String name) throws IOException {
		URL url = getClassLoader().getResource(name);
		File file = toFile(url);
		if (file != null) {
			return file;
		}
		file = new File(name);
		if (file.exists()) {
			return file.getAbsoluteFile();
		}
		throw new FileNotFoundException(name + " is not found in classpath or file system.");
	}

	/** 같은 이름의 자원을 모든 classpath 에서 파일로 찾는다. 하나도 없으면 FileNotFoundException 이다. */
	public static File[] getResourcesAsFile(String name) throws IOException {
		List<File> files = new ArrayList<File>();
		Enumeration<URL> urls = getClassLoader().getResources(name);
		while (urls.hasMoreElements()) {
			File file = toFile(urls.nextElement());
			if (file != null) {
				files.add(file);
			}
		}
		if (files.isEmpty() && new File(name).exists()) {
			files.add(new File(name).getAbsoluteFile());
		}
		if (files.isEmpty()) {
			throw new FileNotFoundException(name + " is not found in classpath or file system.");
		}
		return files.toArray(new File[files.size()]);
	}

	/** 자원의 입력 스트림을 연다. 없으면 FileNotFoundException 이다. */
	public static InputStream getResourceAsStream(String name) throws IOException {
		return getResourceURL(name).openStream();
	}

	/** 자원의 URL 을 찾는다. 없으면 FileNotFoundException 이다. */
	public static URL getResourceURL(String name) throws IOException {
		URL url = getClassLoader().getResource(name);
		if (url != null) {
			return url;
		}
		File file = new File(name);
		if (file.exists()) {
			return file.toURI().toURL();
		}
		throw new FileNotFoundException(name + " is not found in classpath or file system.");
	}

	/** 로컬 호스트 이름을 반환한다. */
	public static String getHostname() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}

	private static ClassLoader getClassLoader() {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		return (cl != null) ? cl : SystemHelper.class.getClassLoader();
	}

	private static File toFile(URL url) {
		if (url == null || !"file".equals(url.getProtocol())) {
			return null;
		}
		try {
			return new File(url.toURI());
		} catch (URISyntaxException e) {
			return new File(url.getPath());
		}
	}
}
