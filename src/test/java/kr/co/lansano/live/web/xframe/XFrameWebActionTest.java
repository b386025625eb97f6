package kr.co.lansano.live.web.xframe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import kr.co.lansano.live.web.ExampleWebApp;
import xdataset.XDataSet;

/**
 * 예제 웹 앱의 xframe.live 로 exampleService.order 를 XDataSet 으로 부른다.
 */
class XFrameWebActionTest {

	@RegisterExtension
	static final ExampleWebApp app = new ExampleWebApp();

	private static XDataSet call(String method) throws Exception {
		XDataSet req = new XDataSet();
		req.setHeader("scrnno", "SCR0000001");
		req.setData("order", "no", 0, "A-1");
		req.setData("items", "name", 0, "pen");
		req.setData("items", "qty", 0, "2");
		req.setData("items", "price", 0, "1000");
		req.setRecordStatus("items", 0, "I");
		req.setRecordKey("items", 0, "k1");
		HttpResponse<String> res = HttpClient.newHttpClient().send(
				HttpRequest.newBuilder(URI.create(app.base() + "xframe.live?target=exampleService&method=" + method))
						.header("Content-Type", "text/plain; charset=UTF-8")
						.POST(HttpRequest.BodyPublishers.ofString(req.returnStringData(), StandardCharsets.UTF_8)).build(),
				HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		return new XDataSet(new StringReader(res.body()));
	}

	@Test
	void datasetsInServiceCalledDatasetsOrErrorOut() throws Exception {
		XDataSet ok = call("order");
		assertEquals("The request has been processed.", ok.getHeader("msg"));
		assertNull(ok.getHeader("errcode"));
		assertEquals("2000", ok.getData("order", "total", 0));
		assertEquals("1", ok.getData("order", "count", 0));
		assertEquals("2000", ok.getData("items", "amount", 0));
		assertEquals("i", ok.getData("items", "status", 0));
		assertEquals("k1", ok.getRecordKey("items", 0));

		XDataSet error = call("nothing");
		assertEquals("live.error.09003", error.getHeader("errcode"));
		assertEquals("Service call failed: exampleService", error.getHeader("errmsg"));
		assertEquals(0, error.getDataSetNamesArray().length);
	}
}
