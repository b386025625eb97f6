/*
 * Runs four legacy doclets through the JDK javadoc tool, via LegacyDocletAdapter, over package
 * sample.order in the doclet-example test resource, and checks what they produce. The javadoc
 * helper builds the argument list: the adapter and its class path, the legacy doclet named in this
 * package, any extra options, and then the source path and package. Each doclet runs in only one
 * test, because the doclets keep static state. Written files are decoded with the default charset
 * and parsed as XML before their text is searched.
 */
package kr.co.lansano.live.tools.publisher.doclet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

import kr.co.lansano.live.tools.publisher.doclet.adapter.LegacyDocletAdapter;

/** 네 doclet을 JDK javadoc(어댑터 경유)으로 예제 패키지 doclet-example/sample.order 에 돌려 본다. doclet마다 한 번씩만 돈다(정적 상태). */
class DocletPublisherTest {

	/** javadoc 을 돌리고 종료 코드를 돌려준다. 문서는 기본 문자셋으로 쓰인다. */
	private static int javadoc(String doclet, String... options) throws Exception {
		// The adapter is located through its code source, so javadoc loads it and the legacy
		// doclets from the same classes directory.
		File classes = new File(LegacyDocletAdapter.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File source = new File(DocletPublisherTest.class.getResource("/doclet-example").toURI());
		// The legacy doclet is named relative to this test's package, so callers pass only the
		// simple class name.
		List<String> args = new ArrayList<String>(Arrays.asList("-quiet", "-encoding", "UTF-8",
				"-docletpath", classes.getPath(), "-doclet", LegacyDocletAdapter.class.getName(),
				"-legacydoclet", DocletPublisherTest.class.getPackageName() + "." + doclet));
		args.addAll(Arrays.asList(options));
		// Extra options go in before the source path and the package name.
		args.addAll(Arrays.asList("-sourcepath", source.getPath(), "sample.order"));
		// Null streams mean the standard console streams; the return value is javadoc's exit code,
		// and 0 means success.
		return ToolProvider.getSystemDocumentationTool().run(null, null, null, args.toArray(new String[0]));
	}

	/** 쓰인 파일을 읽고 XML 로 읽히는지 본다. */
	private static String read(Path file) throws Exception {
		// The doclets write in the default charset, so decoding with any other charset would
		// garble the Korean text the Word tests look for.
		String text = new String(Files.readAllBytes(file), Charset.defaultCharset());
		// Parsing only proves the output is well-formed XML; the parsed document is dropped and
		// the raw text is returned.
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
		return text;
	}

	@Test
	void emxModel() throws Exception {
		// This doclet writes <module>.emx into the working directory, so the file is removed in
		// finally even when an assertion fails.
		Path emx = Path.of("docletexample.emx");
		try {
			assertEquals(0, javadoc("EMXDocletPublisher", "-module", "docletexample", "-packagename", "sample.order"));
			String text = read(emx);
			assertTrue(text.contains("<uml:Model name=\"docletexample\">"));
			assertTrue(text.contains("xmi:type=\"uml:Class\" xmi:id=\"C.sample.order.OrderMgtImpl\""));
			assertTrue(text.contains("xmi:type=\"uml:Interface\" xmi:id=\"I.sample.order.OrderMgt\""));
			// Attributes and associations refer to classes by their C.-prefixed IDs. The
			// realization edge ID joins the class ID and the interface ID.
			assertTrue(text.contains("<ownedAttribute name=\"last\" visibility=\"protected\" type=\"C.sample.order.Order\">"));
			assertTrue(text.contains("<ownedOperation name=\"find\" visibility=\"public\">"));
			assertTrue(text.contains("<interfaceRealization xmi:id=\"E.C.sample.order.OrderMgtImpl_I.sample.order.OrderMgt\""));
			assertTrue(text.contains("xmi:type=\"uml:Association\""));
			// private 필드는 javadoc 기본 범위 밖이다
			assertFalse(text.contains("name=\"orders\""));
		} finally {
			Files.deleteIfExists(emx);
		}
	}

	@Test
	void togetherPrintsModel() throws Exception {
		PrintStream saved = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is swapped for a buffer because this doclet prints the model instead of
		// writing a file. The original stream is restored in finally.
		System.setOut(new PrintStream(buf, true));
		try {
			assertEquals(0, javadoc("TogetherDocletPublisher", "-module", "docletexample", "-packagename", "sample.order"));
		} finally {
			System.setOut(saved);
		}
		String printed = buf.toString();
		assertTrue(printed.contains("<Model> docletexample"));
		assertTrue(printed.contains("<Class> C.sample.order.OrderMgtImpl"));
		assertTrue(printed.contains("<Interface> I.sample.order.OrderMgt"));
		assertTrue(printed.contains("<Attribute> last"));
		assertTrue(printed.contains("<Operation> register"));
		assertTrue(printed.contains("<Realization> E.C.sample.order.OrderMgtImpl_I.sample.order.OrderMgt"));
		// 파일 이름만 정하고 쓰지는 않는다
		assertFalse(new File("docletexample.emx").exists());
	}

	@Test
	void wordSpecs(@TempDir Path out) throws Exception {
		// The output files are named after -module and written into -output, and -hngname appears
		// next to the module name in the text.
		assertEquals(0, javadoc("WordDocletPublisher", "-module", "ordermgr", "-hngname", "주문관리", "-output", out.toString()));

		String inf = read(out.resolve("ordermgr_infspec.doc"));
		assertTrue(inf.contains("<w:t>Interface list: 주문관리_ordermgr</w:t>"));
		assertTrue(inf.contains("<w:t>ordermgr (주문관리), 비즈니스 컴포넌트</w:t>"));
		// Table rows are matched as adjacent Word XML cells, so the name and its description must
		// sit in neighbouring cells.
		assertTrue(inf.contains("<w:t>OrderMgt</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>주문 관리 인터페이스.</w:t>"));
		assertTrue(inf.contains("<w:t>find</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>주문을 찾는다.</w:t>"));

		String cls = read(out.resolve("ordermgr_classspec.doc"));
		assertTrue(cls.contains("<w:t>OrderMgtImpl (business_base_impl)</w:t>"));
		assertTrue(cls.contains("<w:t>last : Order</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>마지막에 등록한 주문</w:t>"));
		// 설명은 인터페이스 메소드에서, 로직은 구현 메소드 주석에서, </p> 는 줄바꿈이 된다
		assertTrue(cls.contains("같은 번호가 있으면 덮어쓴다.<w:br/>"));
		// A parameter row holds the type, the name and the @param text; the return row holds the
		// type and the @return text.
		assertTrue(cls.contains("<w:t>boolean</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>force</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>덮어쓰기 여부</w:t>"));
		assertTrue(cls.contains("<w:t>int</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>등록 건수</w:t>"));
		assertTrue(cls.contains("<w:t>번호로 보관한다.</w:t>"));
	}

	@Test
	void wordV1Specs(@TempDir Path out) throws Exception {
		assertEquals(0, javadoc("WordDocletPublisherV1", "-module", "ordermgr", "-hngname", "주문관리", "-output", out.toString()));

		String list = read(out.resolve("ordermgr_classlistv1.doc"));
		// The V1 list puts the class name in one cell and business_base_impl in the next.
		assertTrue(list.contains("<w:t>OrderMgtImpl</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>business_base_impl</w:t>"));
		// 인터페이스는 싣지 않는다
		assertFalse(list.contains("<w:t>OrderMgt</w:t>"));

		String desc = read(out.resolve("ordermgr_classdescv1.doc"));
		assertTrue(desc.contains("<w:t>ordermgr (주문관리)</w:t>"));
		assertTrue(desc.contains("<w:t>find</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>주문을 찾는다.</w:t>"));

		// 주석 없는 find 는 인터페이스의 주석과 태그를 쓴다
		String op = read(out.resolve("ordermgr_opdescv1.doc"));
		assertTrue(op.contains("<w:t>String</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>id</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>주문 번호</w:t>"));
		assertTrue(op.contains("<w:t>주문, 없으면 null</w:t>"));
		// Operation descriptions are separated by Word page breaks.
		assertTrue(op.contains("<w:br w:type=\"page\"/>"));
	}
}
