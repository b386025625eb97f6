/*
 * Posts a form to the running example app's mapper.live for map group example, id order. It checks
 * that the XML answer holds the computed order and items, or an error message when a column value
 * cannot be converted.
 */
package kr.co.lansano.live.web.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import kr.co.lansano.live.web.ExampleWebApp;

/**
 * 예제 웹 앱의 mapper.live 로 map 파일 WEB-INF/maps/example/order.xml 을 부른다.
 */
class WebMapperActionTest {

	/**
	 * Starts the example web app for this class; app.base() gives its URL.
	 */
	@RegisterExtension
	static final ExampleWebApp app = new ExampleWebApp();

	private static HttpResponse<String> post(String items) throws Exception {
		// items is URL-encoded so that & and the separator characters arrive intact.
		String form = "order_no=A-1&items=" + URLEncoder.encode(items, StandardCharsets.UTF_8);
		return HttpClient.newHttpClient().send(
				HttpRequest.newBuilder(URI.create(app.base() + "mapper.live?group=example&submit_id=order"))
						.header("Content-Type", "application/x-www-form-urlencoded")
						.POST(HttpRequest.BodyPublishers.ofString(form)).build(),
				HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
	}

	@Test
	void formCallWritesTheServiceResultOrTheErrorAsTheMapSays() throws Exception {
		// book has an empty qty that becomes 1 in the output. amount is qty times price
		// (2×1000=2000, 1×15000=15000), total is 17000 and count is 2. The & in the name is
		// written as &amp;.
		HttpResponse<String> res = post("name▦qty▦price▩pen▦2▦1000▩book & co▦▦15000▩");
		assertEquals("text/xml;charset=utf-8", res.headers().firstValue("Content-Type").orElse(""));
		assertEquals("<?xml version='1.0' encoding='utf-8'?>\n<result>"
				+ "<message><type>info</type><code>info</code><msg>The request has been processed.</msg><description></description></message>\n"
				+ "<order><no>A-1</no><customer>guest</customer><count>2</count><total>17,000</total></order>"
				+ "<items><item><name seq=\"1\">pen</name><qty>2</qty><amount>2,000</amount></item>"
				+ "<item><name seq=\"2\">book &amp; co</name><qty>1</qty><amount>15,000</amount></item></items></result>", res.body());

		// "ten" cannot be converted to Long for price, so the answer is the error message instead
		// of data.
		String error = post("name▦qty▦price▩pen▦2▦ten").body();
		assertTrue(error.startsWith("<?xml version='1.0' encoding='utf-8'?>\n<result><message><type>error</type><code><![CDATA[error]]></code>"
				+ "<msg><![CDATA[cannot convert column[price] data into Long:ten]]></msg>"), error);
		assertTrue(error.endsWith("</message>\n</result>"), error);
	}
}
