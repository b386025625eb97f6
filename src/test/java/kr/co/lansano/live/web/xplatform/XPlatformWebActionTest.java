/*
 * Posts two datasets as XML to the example app's xplatform.live and checks the XML answer. Call
 * order gives ErrorCode 0, the processed message, and order and items rows with computed values.
 * Call nothing gives ErrorCode -1, a message mentioning NoSuchMethodException, and no datasets.
 */
package kr.co.lansano.live.web.xplatform;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import kr.co.lansano.live.web.ExampleWebApp;

/**
 * 예제 웹 앱의 xplatform.live 로 exampleService.order 를 PlatformXml 글로 부르고 답을 글로 본다.
 */
class XPlatformWebActionTest {

	@RegisterExtension
	static final ExampleWebApp app = new ExampleWebApp();

	/** 주문 한 행과 품목 두 행(첫 행은 insert)을 보내고 답의 글을 돌려준다. */
	private static String call(String method) throws Exception {
		// Only the first items row is marked insert, so only that row gets status i in the answer.
		String body = """
				<Root xmlns="http://www.tobesoft.com/platform/Dataset">
				<Dataset id="order"><ColumnInfo><Column id="no" type="string"/></ColumnInfo>
				<Rows><Row><Col id="no">A-1</Col></Row></Rows></Dataset>
				<Dataset id="items"><ColumnInfo><Column id="name" type="string"/><Column id="qty" type="int"/><Column id="price" type="int"/></ColumnInfo>
				<Rows><Row type="insert"><Col id="name">pen</Col><Col id="qty">2</Col><Col id="price">1000</Col></Row>
				<Row><Col id="name">book</Col><Col id="qty">1</Col><Col id="price">15000</Col></Row></Rows></Dataset>
				</Root>""";
		HttpResponse<String> res = HttpClient.newHttpClient().send(
				HttpRequest.newBuilder(URI.create(app.base() + "xplatform.live?target=exampleService&method=" + method))
						.header("Content-Type", "text/xml; charset=UTF-8")
						.POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)).build(),
				HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		// Only the prefix is checked because a charset may follow text/xml.
		assertTrue(res.headers().firstValue("Content-Type").orElse("").startsWith("text/xml"));
		return res.body();
	}

	@Test
	void platformDataInServiceCalledErrorCodeAndDatasetsOut() throws Exception {
		String ok = call("order");
		// Each fragment must appear as is. count 2 and total 17000 come from the two rows, and
		// amount is qty times price for each row.
		for (String part : new String[] {
				"<Parameter id=\"ErrorCode\" type=\"int\">0</Parameter>"
						+ "<Parameter id=\"ErrorMsg\" type=\"string\">The request has been processed.</Parameter>",
				"<Rows><Row><Col id=\"no\">A-1</Col><Col id=\"count\">2</Col><Col id=\"total\">17000</Col></Row></Rows>",
				"<Rows><Row><Col id=\"name\">pen</Col><Col id=\"qty\">2</Col><Col id=\"price\">1000</Col>"
						+ "<Col id=\"status\">i</Col><Col id=\"amount\">2000</Col></Row>"
						+ "<Row><Col id=\"name\">book</Col><Col id=\"qty\">1</Col><Col id=\"price\">15000</Col>"
						+ "<Col id=\"amount\">15000</Col></Row></Rows>" }) {
			assertTrue(ok.contains(part), ok);
		}

		// 오류면 ErrorCode -1, NoSuchMethodException 을 담은 ErrorMsg 만 있고 데이터셋은 없다
		String error = call("nothing");
		// matches spans the whole body, so Parameters must be the last element before </Root>,
		// with no datasets.
		assertTrue(error.matches(".*<Parameters><Parameter id=\"ErrorCode\" type=\"int\">-1</Parameter>"
				+ "<Parameter id=\"ErrorMsg\" type=\"string\">[^<]*NoSuchMethodException[^<]*</Parameter></Parameters></Root>"), error);
	}
}
