/*
 * Builds in-memory HttpServletRequest, Part and HttpServletResponse objects with
 * java.lang.reflect.Proxy, so map readers and writers run without a servlet container. Each proxy
 * dispatches on the method name alone and returns null for any method it does not handle. Response
 * records headers in a map, collects text through a PrintWriter over a StringWriter, and collects
 * bytes through a ServletOutputStream over a ByteArrayOutputStream. Tests read headers, body() or
 * bytes after the writer returns.
 */
package kr.co.lansano.live.web.mapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * map 의 reader 와 writer 를 서블릿 컨테이너 없이 부르기 위한 요청과 응답이다.
 */
final class FakeHttp {

	/**
	 * Only the static factories and the nested Response are meant to be used.
	 */
	private FakeHttp() {
	}

	/** 파라미터와 올린 파일(Part)을 가진 요청 */
	static HttpServletRequest request(Map<String, String[]> params, Part... parts) {
		// Parameter name order follows params.keySet(), so a Map.of argument gives no fixed order.
		// Each getParts call builds a new List.of(parts), which throws NullPointerException if any
		// Part is null.
		return (HttpServletRequest) Proxy.newProxyInstance(FakeHttp.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> {
					// Overloads share one case because only the name is checked, never the
					// argument types.
					switch (method.getName()) {
					case "getParameterNames":
						return Collections.enumeration(params.keySet());
					case "getParameterValues":
						return params.get(args[0]);
					case "getParts":
						return List.of(parts);
					default:
						return null;
					}
				});
	}

	/** 올린 파일 */
	static Part part(String name, String fileName, String contentType, byte[] data) {
		// getSize casts to long so the proxy returns a Long for Part.getSize's long return type. A
		// boxed Integer would fail with ClassCastException. getInputStream returns a new stream on
		// each call, so the data can be read again.
		return (Part) Proxy.newProxyInstance(FakeHttp.class.getClassLoader(), new Class<?>[] { Part.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getName":
						return name;
					case "getSubmittedFileName":
						return fileName;
					case "getContentType":
						return contentType;
					case "getSize":
						return (long) data.length;
					case "getInputStream":
						return new ByteArrayInputStream(data);
					default:
						return null;
					}
				});
	}

	/** 헤더와 본문(글 또는 바이트)을 모으는 응답 */
	static final class Response {
		/**
		 * Later puts with the same key overwrite earlier ones. Tests compare against Map.of with
		 * equals, so insertion order does not matter there.
		 */
		final Map<String, String> headers = new LinkedHashMap<>();
		final StringWriter text = new StringWriter();
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private final PrintWriter writer = new PrintWriter(text);
		/**
		 * Each byte goes straight into bytes. isReady is always true and the listener is ignored,
		 * so writers see a plain blocking stream.
		 */
		private final ServletOutputStream stream = new ServletOutputStream() {
			@Override
			public void write(int b) {
				bytes.write(b);
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setWriteListener(WriteListener listener) {
			}
		};
		/**
		 * setCharacterEncoding is kept under its own "charset" key and not merged into
		 * Content-Type. setContentLength stores the int as text, for example 4 becomes "4".
		 */
		final HttpServletResponse servlet = (HttpServletResponse) Proxy.newProxyInstance(FakeHttp.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "setContentType":
						headers.put("Content-Type", (String) args[0]);
						return null;
					case "setCharacterEncoding":
						headers.put("charset", (String) args[0]);
						return null;
					case "setHeader":
						headers.put((String) args[0], (String) args[1]);
						return null;
					case "setContentLength":
						headers.put("Content-Length", String.valueOf(args[0]));
						return null;
					case "getWriter":
						return writer;
					case "getOutputStream":
						return stream;
					default:
						return null;
					}
				});

		/** 쓴 글 */
		String body() {
			// Flushing first makes sure everything printed through getWriter is in text. Bytes
			// written through getOutputStream are read from bytes instead.
			writer.flush();
			return text.toString();
		}
	}
}
