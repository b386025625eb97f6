package kr.co.lansano.live.web.mapper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kr.co.lansano.live.vo.ValueObject;
import kr.co.lansano.live.web.upload.FormFile;
import kr.co.lansano.live.web.upload.MultipartRequestWrapper;

/**
 * map 파일(src/test/resources/mapper/input.xml)의 &lt;input&gt; 대로 요청 파라미터와 올린 파일을 table 로 읽는다.
 */
class MapInputTest {

	@Test
	void requestParametersAndFilesBecomeTables() throws Exception {
		// A null group reads input.xml straight from this folder.
		ActionMap map = new CachedMapReader("src/test/resources/mapper").getMap(null, "input");
		Map<String, String[]> params = Map.of(
				"order_no", new String[] { "A-1" },
				"items", new String[] { "name,qty,price;pen,2,1000;book,,15000;" },
				"tag", new String[] { "new", "sale" });
		// Wrapping the request in MultipartRequestWrapper is what lets the Part reach the reader
		// as an uploaded file.
		ValueObject[] vos = map.getRequestReader().read(new MultipartRequestWrapper(FakeHttp.request(params,
				FakeHttp.part("file", "a.txt", "text/plain", "abc".getBytes(StandardCharsets.UTF_8)))));

		// Four tables: order, items, the tag values and the uploaded file.
		assertEquals(4, vos.length);
		// 한 값 파라미터, 없는 파라미터는 default, value 는 고정 값
		assertEquals("order", vos[0].getName());
		assertEquals(Map.of("no", "A-1", "customer", "guest", "channel", "web"), vos[0].getRow(0));
		// 머리 행이 컬럼명인 표: 끝의 행 구분자는 버리고, type 으로 바꾸며, 빈 값은 default, min_count 까지 행을 채운다
		ValueObject items = vos[1];
		assertEquals(3, items.size());
		assertEquals(Map.of("line", "1", "name", "pen", "qty", 2, "price", 1000L), items.getRow(0));
		// The empty qty of book takes its default of 1. line stays text while qty is Integer and
		// price is Long.
		assertEquals(Map.of("line", "2", "name", "book", "qty", 1, "price", 15000L), items.getRow(1));
		assertEquals("3", items.get(2, "line"));
		assertEquals(1, items.get(2, "qty"));
		// The third row exists only to reach min_count. It gets line "3", the default qty and no
		// price.
		assertEquals(null, items.get(2, "price"));
		// 같은 이름의 여러 값은 머리 행 없는 행들이다
		assertArrayEquals(new Object[] { "new", "sale" }, new Object[] { vos[2].get(0, "tag"), vos[2].get(1, "tag") });
		// 올린 파일: 파일 하나가 한 행, 컬럼은 파일 속성이거나 파일 자체
		assertEquals(1, vos[3].size());
		assertEquals("a.txt", vos[3].get(0, "name"));
		// 3 is the byte count of "abc".
		assertEquals(3, vos[3].get(0, "size"));
		assertTrue(vos[3].get(0, "file") instanceof FormFile);
	}
}
