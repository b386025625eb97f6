package kr.co.lansano.live.web.xframe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import kr.co.lansano.live.web.ExampleWebApp;

/**
 * 예제 웹 앱의 xframe.live 로 exampleService.order 를 XDataSet 글(TAB으로 나눈 H/D/R 줄)로 부르고 답을 글로 본다.
 */
class XFrameWebActionTest {

	@RegisterExtension
	static final ExampleWebApp app = new ExampleWebApp();

	/** 주문 한 행과 삽입(I) 상태, 레코드 키 k1 인 품목 한 행을 보내고 답의 글을 돌려준다. */
	private static String call(String method) throws Exception {
		String body = """
				H\tscrnno\tSCR0000001
				D\torder\tno
				R\t\t\tA-1
				D\titems\tname\tqty\tprice
				R\tI\tk1\tpen\t2\t1000
				""";
		return HttpClient.newHttpClient().send(
				HttpRequest.newBuilder(URI.create(app.base() + "xframe.live?target=exampleService&method=" + method))
						.header("Content-Type", "text/plain; charset=UTF-8")
						.POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)).build(),
				HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
	}

	/**
	 * usrheader carries today's date, so it is removed before comparing. The status comes back as
	 * lowercase i, and amount is 2 × 1000 = 2000.
	 */
	@Test
	void datasetsInServiceCalledDatasetsOrErrorOut() throws Exception {
		// usrheader(오늘 날짜)를 뺀 답 전체: errcode 없이 msg, 계산된 order 와 items(status i, 레코드 키 k1)
		assertEquals("""
				H\tmsgcode\t
				H\tmsg\tThe request has been processed.
				D\torder\tno\tcount\ttotal
				R\t\t\tA-1\t1\t2000
				D\titems\tstatus\tname\tqty\tprice\tamount
				R\t\tk1\ti\tpen\t2\t1000\t2000
				""", call("order").replaceFirst("H\tusrheader\t[^\n]*\n", ""));

		// 오류면 errcode, errmsg 만 있고 데이터셋은 없다
		assertEquals("H\terrcode\tlive.error.09003\nH\terrmsg\tService call failed: exampleService\n", call("nothing"));
	}
}
