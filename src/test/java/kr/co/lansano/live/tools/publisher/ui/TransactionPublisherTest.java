/*
 * Runs TransactionPublisher.main on a temporary map directory, then parses the Word 2003 XML it
 * writes and checks its tables and headings as plain text. The directory holds a copied example
 * map, a small hand-written map and a text file that is not a map. The headings and rows helpers
 * flatten the namespace-aware DOM into strings, so each assertion compares joined cell text. The
 * expected counts show one table and one heading per map file, and nothing for the text file.
 */
package kr.co.lansano.live.tools.publisher.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** map 파일 디렉토리(예제 map 과 작은 map)로 트랜잭션 설계서(Word XML)를 쓰는 시험. */
class TransactionPublisherTest {

	/**
	 * WordprocessingML 2003 namespace URI; both helpers look up elements by it, which only works
	 * because the factory below is made namespace aware.
	 */
	private static final String W = "http://schemas.microsoft.com/office/word/2003/wordml";

	@TempDir
	Path dir;

	@Test
	void writesTransactionDocument() throws Exception {
		Path maps = Files.createDirectories(dir.resolve("maps"));
		// Relative path, so the test must run from the directory that contains 002_live.
		Files.copy(Path.of("002_live/src/main/webapp/live/WEB-INF/maps/example/order.xml"), maps.resolve("order.xml"));
		Files.writeString(maps.resolve("stock.xml"), String.join("\n",
				"<submit name=\"stock\">",
				"	<action url=\"local://\" target=\"stockService\" method=\"find\" />",
				"	<input><table id=\"cond\" count_value=\"1\">",
				"		<column id=\"item\" ref=\"item\" desc=\"item code\" />",
				"		<column id=\"kind\" value=\"A\" desc=\"kind\" />",
				"	</table></input>",
				"	<output type=\"xml\"><table id=\"stock\" count_ref=\"stock\">",
				"		<column id=\"qty\" ref=\"stock.qty\" type=\"int\" desc=\"quantity\" />",
				"	</table></output>",
				"</submit>", ""));
		// Not a map; the expected count of two tables shows it adds nothing to the document.
		Files.writeString(maps.resolve("notes.txt"), "not a map");
		Path out = dir.resolve("tr.doc");

		TransactionPublisher.main(new String[] { maps.toString(), out.toString() });

		// Decoded with the platform default charset.
		String text = new String(Files.readAllBytes(out), Charset.defaultCharset());
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness getElementsByTagNameNS finds nothing and getLocalName
		// returns null, which would break the check in headings.
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
		NodeList tables = doc.getElementsByTagNameNS(W, "tbl");
		assertEquals(2, tables.getLength());
		assertEquals(List.of("Transaction: order", "Transaction: stock"), headings(doc));

		// map 파일 이름순: order.xml 표는 입력 5 컬럼, 출력 7 컬럼
		List<String> order = rows((Element) tables.item(0));
		// 15 rows are 3 label rows (service, input header, output header) plus 5 input and 7
		// output columns: index 0 is service, 1 the input header, 2 to 6 the inputs, 7 the output
		// header and 8 to 14 the outputs.
		assertEquals(15, order.size());
		assertEquals("|order.no|order_no|string", order.get(2));
		assertEquals("|items.price|items.price|long", order.get(6));
		assertEquals("|items.amount|items/item/amount|number", order.get(14));

		// For stock: a ref column shows the ref name, a value column shows the quoted literal "A",
		// a column with no type attribute shows string, and the output row shows table.column and
		// then the slash path.
		assertEquals(List.of("Service|stockService|Method|find", "Input|Table.column|Request value|Type",
				"item code|cond.item|item|string", "kind|cond.kind|\"A\"|string",
				"Output|Result value|Table/column|Type", "quantity|stock.qty|stock/qty|int"),
				rows((Element) tables.item(1)));
	}

	private static List<String> headings(Document doc) {
		List<String> found = new ArrayList<String>();
		NodeList paras = doc.getElementsByTagNameNS(W, "p");
		for (int i = 0; i < paras.getLength(); i++) {
			Element p = (Element) paras.item(i);
			// Only non-empty paragraphs directly under body count as headings; paragraphs inside
			// table cells have a tc parent and are skipped.
			if (p.getParentNode().getLocalName().equals("body") && !p.getTextContent().isEmpty()) {
				found.add(p.getTextContent());
			}
		}
		return found;
	}

	/** 표의 행마다 칸 글자를 | 로 이어 돌려준다. */
	private static List<String> rows(Element tbl) {
		List<String> found = new ArrayList<String>();
		NodeList trs = tbl.getElementsByTagNameNS(W, "tr");
		for (int i = 0; i < trs.getLength(); i++) {
			// getElementsByTagNameNS searches all descendants, so cells of a table nested in this
			// row would also be joined into it.
			NodeList tcs = ((Element) trs.item(i)).getElementsByTagNameNS(W, "tc");
			List<String> cells = new ArrayList<String>();
			for (int j = 0; j < tcs.getLength(); j++) {
				cells.add(tcs.item(j).getTextContent());
			}
			// Cells Service, stockService, Method, find become "Service|stockService|Method|find";
			// an empty first cell gives a leading "|", as in "|order.no|order_no|string".
			found.add(String.join("|", cells));
		}
		return found;
	}
}
