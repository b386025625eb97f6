/*
 * Runs the example web app in embedded Jetty through a JUnit extension and sends real HTTP
 * requests to it with one shared java.net.http client. Paths are appended to app.base(), so none
 * begins with a slash. The tests cover filter commands, JSON service calls, resource views, file
 * downloads with conditional GET, multipart upload and the admin and call log pages. The app runs
 * once for the whole class, so filter modes switched in one test stay in effect for requests made
 * afterwards.
 */
package kr.co.lansano.live.web.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.fasterxml.jackson.databind.ObjectMapper;

import kr.co.lansano.live.web.ExampleWebApp;

/**
 * 예제 웹 앱(002_live/src/main/webapp/live, 설정 live-web/live-config.properties)을 내장 Jetty 로 띄워
 * HttpFilter 와 WebActionServlet 을 거쳐 각 web action 을 부른다.
 */
class WebActionServletTest {

	/**
	 * Static, so one server instance serves every test method in the class.
	 */
	@RegisterExtension
	static final ExampleWebApp app = new ExampleWebApp();
	private static HttpClient client = HttpClient.newHttpClient();

	private static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
		// Bodies are decoded as UTF-8, which the Korean text checked in resourceViewByKey needs.
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
	}

	private static HttpResponse<String> get(String path) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(app.base() + path)));
	}

	/**
	 * The query string picks the target service and method; the JSON body carries the argument.
	 */
	private static HttpResponse<String> postJson(String query, String json) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(app.base() + "json.live?" + query))
				.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)));
	}

	@Test
	void filterCommandsAndRequestsPassingThrough() throws Exception {
		// Filter commands go to ".filter" with the command as the whole query string; replies are
		// trimmed of surrounding whitespace.
		assertEquals("## reloaded!!", get(".filter?reload").body().trim());
		assertEquals("## block mode off!!", get(".filter?blockoff").body().trim());
		assertEquals("## block mode on!!", get(".filter?blockon").body().trim());
		assertEquals("## unknown command : nothing", get(".filter?nothing").body().trim());

		assertEquals("## dump mode on!!", get(".filter?dumpon").body().trim());
		// Sent while dump mode is on, so its parameters reach the app log; dump is switched off
		// right after.
		HttpResponse<String> res = get("svc.live?dumped=yes");
		assertEquals("## dump mode off!!", get(".filter?dumpoff").body().trim());
		assertEquals(200, res.statusCode());
		assertTrue(res.body().contains("exampleService"));
		// The app log file is named live-app.<yyyyMMdd>.log for the current day.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String appLog = Files.readString(new File("target/live-logs/live-app." + today + ".log").toPath());
		assertTrue(appLog.contains("parameter=dumped=yes"));

		// An action name the app does not know answers 404.
		assertEquals(404, get("nothing.live").statusCode());
	}

	@Test
	void jsonCallReturnsDataOrErrorMessage() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		// echo returns the posted object as the one element of data, with message code
		// live.info.00001 and a numeric svrtime.
		HttpResponse<String> ok = postJson("target=exampleService&method=echo", "{\"name\":\"live\"}");
		assertTrue(ok.headers().firstValue("Content-Type").orElse("").startsWith("application/json"));
		Map<?, ?> body = mapper.readValue(ok.body(), Map.class);
		assertEquals(List.of(Map.of("name", "live")), body.get("data"));
		assertEquals("live.info.00001", ((Map<?, ?>) body.get("message")).get("code"));
		assertTrue(body.get("svrtime") instanceof Number);

		// An unknown method still yields a JSON body, with data null and a message of type error
		// carrying the stack trace.
		Map<?, ?> error = mapper.readValue(postJson("target=exampleService&method=nothing", "{}").body(), Map.class);
		assertNull(error.get("data"));
		Map<?, ?> message = (Map<?, ?>) error.get("message");
		assertEquals("error", message.get("type"));
		assertTrue(((String) message.get("stacktrace")).startsWith("java.lang.NoSuchMethodException"));
	}

	@Test
	void resourceViewByKey() throws Exception {
		// The parameter name chooses the view: xml, prop or raw.
		HttpResponse<String> xml = get("res.live?xml=message");
		assertTrue(xml.headers().firstValue("Content-Type").orElse("").startsWith("text/xml"));
		assertTrue(xml.body().contains("<entry key=\"live.info.00001\"><![CDATA[The request has been processed.]]></entry>"));
		HttpResponse<String> prop = get("res.live?prop=live.web.resources.client");
		assertTrue(prop.body().contains("app.title=live example"));
		// The prop view drops comment lines, while the raw view returns the file as written,
		// starting with its '#' comment.
		assertTrue(!prop.body().contains("#"));
		HttpResponse<String> raw = get("res.live?raw=live.web.resources.client.raw");
		assertTrue(raw.body().startsWith("# 예제 클라이언트 자원"));
		// 클라이언트 자원 키(live.web.resources.*)가 아닌 설정 키의 파일은 내주지 않는다
		assertEquals(403, get("res.live?raw=live.logback.config").statusCode());
		// The prop view refuses the same key with 403 too.
		assertEquals(403, get("res.live?prop=live.logback.config").statusCode());
	}

	@Test
	void downloadsWithContentTypeAndNotModified() throws Exception {
		HttpResponse<String> uri = get("doc/guide.xrw");
		assertEquals(200, uri.statusCode());
		// .xrw files are served as text/xml with charset utf-8.
		assertEquals("text/xml;charset=utf-8", uri.headers().firstValue("Content-Type").orElse(""));
		assertTrue(uri.body().contains("<screen id=\"guide\""));
		assertTrue(get("scr/SCR0000001.xrw").body().contains("<screen id=\"SCR0000001\""));
		// A missing file yields an XML error element in the body.
		assertTrue(get("doc/none.xrw").body().contains("<error message=\"file not found\""));

		// The current UTC time in RFC 1123 form is later than the file's last change, so the
		// server answers 304 without a body.
		String now = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
		HttpResponse<String> unchanged = send(HttpRequest.newBuilder(URI.create(app.base() + "doc/guide.xrw")).header("If-Modified-Since", now));
		assertEquals(304, unchanged.statusCode());
	}

	@Test
	void uploadedFilesReachTheServiceAsMapperFileRows() throws Exception {
		String boundary = "liveboundary";
		// Two parts both named file; each part ends with CRLF, and the closing boundary carries a
		// trailing "--".
		String body = "--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\nabcde\r\n"
				+ "--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"b.xml\"\r\nContent-Type: text/xml\r\n\r\n<b/>\r\n"
				+ "--" + boundary + "--\r\n";
		HttpResponse<String> res = send(HttpRequest.newBuilder(URI.create(app.base() + "mapper.live?group=example&submit_id=upload"))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofString(body)));
		// CSV with quoted fields and a header row; sizes 5 and 4 are the byte lengths of "abcde"
		// and "<b/>".
		assertEquals("\"name\",\"type\",\"size\"\n\"a.txt\",\"text/plain\",\"5\"\n\"b.xml\",\"text/xml\",\"4\"\n", res.body());
	}

	@Test
	void adminPagesShowServicesAndTheServiceCallLog() throws Exception {
		// nanoTime makes the mark unique, so finding it in the call log proves the log shows this
		// call and not an earlier echo.
		String mark = "admin-" + System.nanoTime();
		postJson("target=exampleService&method=echo", "{\"name\":\"" + mark + "\"}");

		String operations = get("svc_opr.live").body();
		assertTrue(operations.contains("<a href=\"/live/svc.live?name=exampleService\">exampleService</a>"));
		assertTrue(operations.contains("public ValueObject echo(java.util.Map)"));
		assertTrue(get("svc_opr.live?type=local").body().contains(">local.svc.dlgtr</a>"));
		String service = get("svc.live?name=exampleService").body();
		assertTrue(service.contains("<td>kr.co.lansano.live.example.ExampleService</td>"));

		String calls = get("smon.live?svc_name=exampleService&op_name=echo").body();
		// The smon page links each call as lmon("<20-digit id>"); the first match is taken.
		Matcher trid = Pattern.compile("lmon\\(\"(\\d{20})\"").matcher(calls);
		assertTrue(trid.find());
		String callLog = get("lmon.live?trid=" + trid.group(1)).body();
		// Each call log line begins with the transaction id followed by '|'.
		assertTrue(callLog.contains(trid.group(1) + "|"));
		assertTrue(callLog.contains(mark));
	}
}
