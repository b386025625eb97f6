package kr.co.lansano.live.web.xplatform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.tx.PlatformRequest;
import com.tobesoft.xplatform.tx.PlatformResponse;

import kr.co.lansano.live.web.ExampleWebApp;

/**
 * 예제 웹 앱의 xplatform.live 로 exampleService.order 를 PlatformData(PlatformXml)로 부른다.
 */
class XPlatformWebActionTest {

	@RegisterExtension
	static final ExampleWebApp app = new ExampleWebApp();

	private static PlatformData call(String method) throws Exception {
		PlatformData data = new PlatformData();
		DataSet order = new DataSet("order");
		order.addColumn("no", DataSet.STRING);
		order.set(order.newRow(), "no", "A-1");
		DataSet items = new DataSet("items");
		items.addColumn("name", DataSet.STRING);
		items.addColumn("qty", DataSet.INT);
		items.addColumn("price", DataSet.INT);
		int row = items.newRow();
		items.set(row, "name", "pen");
		items.set(row, "qty", 2);
		items.set(row, "price", 1000);
		items.setRowType(row, DataSet.ROW_TYPE_INSERTED);
		row = items.newRow();
		items.set(row, "name", "book");
		items.set(row, "qty", 1);
		items.set(row, "price", 15000);
		data.getDataSetList().add(order);
		data.getDataSetList().add(items);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		PlatformResponse out = new PlatformResponse(body, PlatformResponse.PLATFORM_XML, "UTF-8");
		out.setData(data);
		out.sendData();

		HttpResponse<byte[]> res = HttpClient.newHttpClient().send(
				HttpRequest.newBuilder(URI.create(app.base() + "xplatform.live?target=exampleService&method=" + method))
						.header("Content-Type", "text/xml; charset=UTF-8")
						.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(),
				HttpResponse.BodyHandlers.ofByteArray());
		assertTrue(res.headers().firstValue("Content-Type").orElse("").startsWith("text/xml"));
		PlatformRequest in = new PlatformRequest(new ByteArrayInputStream(res.body()));
		in.receiveData();
		return in.getData();
	}

	@Test
	void platformDataInServiceCalledErrorCodeAndDatasetsOut() throws Exception {
		PlatformData ok = call("order");
		assertEquals("0", ok.getVariableList().get("ErrorCode").getString());
		assertEquals("The request has been processed.", ok.getVariableList().get("ErrorMsg").getString());
		DataSet order = ok.getDataSetList().get("order");
		assertEquals("17000", order.getString(0, "total", ""));
		assertEquals(2, order.getInt(0, "count"));
		DataSet items = ok.getDataSetList().get("items");
		assertEquals(2, items.getRowCount());
		assertEquals("2000", items.getString(0, "amount", ""));
		assertEquals("i", items.getString(0, "status", ""));
		assertEquals("15000", items.getString(1, "amount", ""));

		PlatformData error = call("nothing");
		assertEquals("-1", error.getVariableList().get("ErrorCode").getString());
		assertTrue(error.getVariableList().get("ErrorMsg").getString().contains("NoSuchMethodException"),
				error.getVariableList().get("ErrorMsg").getString());
		assertEquals(0, error.getDataSetList().size());
	}
}
