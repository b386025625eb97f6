/*
 * Loads each output-type map from src/test/resources/mapper and runs its response writer on one
 * fixed result, once with no error and once with an exception. It then checks the headers and the
 * text or bytes captured by FakeHttp.Response. The items table holds a name containing a quote,
 * comma, caret and pipe, so each format's escaping becomes visible.
 */
package kr.co.lansano.live.web.mapper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.vo.ValueObject;
import kr.co.lansano.live.vo.ValueObjectAssembler;

/**
 * map 파일(src/test/resources/mapper/&lt;output type&gt;.xml)의 &lt;output&gt; type 별 writer 가 서비스 결과나 예외를 쓴다.
 */
class MapOutputTest {

	/**
	 * Message text that the writers emit when no error is passed.
	 */
	private static final String OK = "The request has been processed.";
	/**
	 * Its code and argument show up in output as live.error.09003 and "Service call failed:
	 * exampleService".
	 */
	private static final LiveException LIVE_ERROR = new LiveException("live.error.09003", "exampleService");
	/**
	 * For a plain exception, writers show the message "stock" and its toString.
	 */
	private static final IllegalStateException ERROR = new IllegalStateException("stock");

	/**
	 * getMap(null, mapId) reads mapId.xml directly under the directory, with no group folder. A
	 * new Response on each call keeps headers and body separate per call.
	 */
	private static FakeHttp.Response write(String mapId, Throwable thr) throws Exception {
		ActionMap map = new CachedMapReader("src/test/resources/mapper").getMap(null, mapId);
		FakeHttp.Response res = new FakeHttp.Response();
		// The writer gets a request with no parameters and must return null.
		assertNull(map.getResponseWriter().write(result(), thr, FakeHttp.request(Map.of()), res.servlet));
		return res;
	}

	/** order(no, total), items(name, qty), blob(data), files(apnd_file_path_nm) */
	private static ValueObjectAssembler result() {
		ValueObject order = new ValueObject();
		order.set("no", "A-1");
		order.set("total", 17000L);
		ValueObject items = new ValueObject();
		items.set(0, "name", "pen");
		items.set(0, "qty", 2);
		// This value checks escaping: XML uses &quot; or CDATA, CSV doubles the quotes, and
		// trustformdelimeter puts a backslash before ^ and |.
		items.set(1, "name", "book \"A\", 1^2|x");
		items.set(1, "qty", 1);
		ValueObject blob = new ValueObject();
		blob.set("data", new byte[] { 1, 2 });
		ValueObject files = new ValueObject();
		files.set("apnd_file_path_nm", "/up/a.txt");
		ValueObjectAssembler voa = new ValueObjectAssembler();
		voa.set("order", order);
		voa.set("items", items);
		voa.set("blob", blob);
		voa.set("files", files);
		return voa;
	}

	@Test
	void xmlWritersWriteMessageAndTablesOrTheError() throws Exception {
		// root path, table path, attribute, format, cdata, column 없는 table (참조 VO 의 컬럼), huge (구분자 글의 CDATA)
		FakeHttp.Response xml = write("xml", null);
		assertEquals("text/xml;charset=utf-8", xml.headers.get("Content-Type"));
		// total 17000 is formatted as 17,000. The items table is written three ways: with a seq
		// attribute and CDATA names, as rows from the referenced VO's columns, and as one
		// delimited CDATA text whose separators are named in rowsep and colsep.
		assertEquals("<?xml version='1.0' encoding='utf-8'?>\n<root><data>"
				+ "<message><type>info</type><code>info</code><msg>" + OK + "</msg><description></description></message>\n"
				+ "<order><no>A-1</no><total>17,000</total></order>"
				+ "<list><item><name seq=\"1\"><![CDATA[pen]]></name><qty>2</qty></item>"
				+ "<item><name seq=\"2\"><![CDATA[book \"A\", 1^2|x]]></name><qty>1</qty></item></list>"
				+ "<row><name>pen</name><qty>2</qty></row><row><name>book &quot;A&quot;, 1^2|x</name><qty>1</qty></row>"
				+ "<huge type=\"_huge_\" rowsep=\"▩\" colsep=\"▦\">\n<![CDATA[name▦qty▩pen▦2▩book \"A\", 1^2|x▦1▩]]></huge>\n"
				+ "</data></root>", xml.body());
		// An error gives only the message: code "error", msg is the exception message, description
		// is its toString, and no tables follow.
		assertEquals("<?xml version='1.0' encoding='utf-8'?>\n<root><data><message><type>error</type><code><![CDATA[error]]></code>"
				+ "<msg><![CDATA[stock]]></msg><description><![CDATA[java.lang.IllegalStateException: stock]]></description></message>\n"
				+ "</data></root>", write("xml", ERROR).body());

		// The source attribute holds digits that differ per run, so it is removed before
		// comparing.
		String source = " source=\"\\d+\"/>";
		assertEquals("<?xml version='1.0' encoding='utf-8'?>\n<root><resultKM error=\"no\" type=\"status\" clear=\"true\" description=\"info||" + OK
				+ "\" updateinstance=\"true\"/>\n<order><no>A-1</no></order></root>", write("trustformxml", null).body().replaceAll(source, "/>"));
		assertEquals("<?xml version='1.0' encoding='utf-8'?>\n<root><resultKM error=\"yes\" type=\"status\" clear=\"true\" "
				+ "description=\"error|live.error.09003|Service call failed: exampleService\" updateinstance=\"false\"/>\n</root>",
				write("trustformxml", LIVE_ERROR).body().replaceAll(source, "/>"));
	}

	@Test
	void delimitedWritersWriteHeaderAndRowsOrTheError() throws Exception {
		// 구분자 ; |, 메시지 행, 컬럼명 행, noheader 인 column 없는 table
		FakeHttp.Response delimeter = write("delimeter", null);
		assertEquals(Map.of("Content-Type", "text/plain", "charset", "utf-8"), delimeter.headers);
		// Fields are joined by | and rows end with ;. The message row comes first, order has a
		// column-name row, and items has none. The | inside the name is written unescaped.
		assertEquals("info|info|" + OK + "|;no|total;A-1|17,000;pen|2;book \"A\", 1^2|x|1;", delimeter.body());
		assertEquals("error|live.error.09003|Service call failed: exampleService|Service call failed: exampleService;",
				write("delimeter", LIVE_ERROR).body());

		FakeHttp.Response csv = write("csv", null);
		assertEquals(Map.of("Content-Type", "text/csv", "charset", "euc-kr"), csv.headers);
		// Every field is quoted and inner quotes are doubled. The charset header is euc-kr.
		assertEquals("\"name\",\"qty\"\n\"pen\",\"2\"\n\"book \"\"A\"\", 1^2|x\",\"1\"\n", csv.body());

		// Here total is written unformatted as 17000. The two numbers after T match each table's
		// row and column counts in this data: items 2 and 2, order 1 and 2.
		assertEquals("T^2^2^name\\^qty\\^||pen^2|book \"A\", 1\\^2\\|x^1|T^1^2^^||A-1^17000|", write("trustformdelimeter", null).body());
		assertEquals("!_errcode:error;errdesc:error|stock|java.lang.IllegalStateException: stock;type:status;source:0;|",
				write("trustformdelimeter", ERROR).body().replaceAll("source:\\d+", "source:0"));
	}

	@Test
	void binaryAndFileControlWritersWriteTheResultOrTheError() throws Exception {
		// 파일 이름은 path 의 ${order.no}, 길이는 모든 행의 바이트 수, byte[] 는 그대로
		FakeHttp.Response binary = write("binary", null);
		// Content-Length 4 is the qty text '2' and '1' (two bytes) plus the blob's two bytes. The
		// file name A-1 comes from order.no.
		assertEquals(Map.of("Content-Type", "application/octet-stream", "Content-Disposition", "attachment;filename=A-1",
				"Content-Length", "4"), binary.headers);
		assertArrayEquals(new byte[] { '2', '1', 1, 2 }, binary.bytes.toByteArray());
		// On error the body is the exception message as UTF-8 bytes.
		assertEquals("Service call failed: exampleService", new String(write("binary", LIVE_ERROR).bytes.toByteArray(), StandardCharsets.UTF_8));

		// The path comes from files.apnd_file_path_nm.
		assertEquals("\u001csuccess\u001aSaveFileName=/up/a.txt\u001f", write("xframewebfilecontrol", null).body());
		assertEquals("\u001cerror\u001astock(java.lang.IllegalStateException: stock)\u001f", write("xframewebfilecontrol", ERROR).body());
	}
}
