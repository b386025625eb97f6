/*
 * Compiles small in-memory sources with the system Java compiler and one of two annotation
 * processors, then parses the XML service definitions they write and checks their attributes and
 * property elements. compile runs javac into the temporary directory, source wraps a string as a
 * compilation unit, parse reads an output file and checks its doctype, and properties flattens
 * property elements into one string that can be compared. The service processor test reads one
 * file per service from the package set by svc.conf.pkg. The module processor test reads the
 * single file named by outfile.
 */
package kr.co.lansano.live.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import kr.co.lansano.live.annotation.service.Service;

/**
 * 두 annotation processor 를 javac(JavaCompiler)로 작은 소스에 돌려 쓰여진 &lt;services&gt; XML 을 읽는다.
 */
class ServiceAnnotationProcessorTest {

	/**
	 * Each test gets a fresh directory; compile writes classes and generated files under its
	 * classes subdirectory, so paths such as classes/svcdefs resolve there.
	 */
	@TempDir
	Path dir;

	@Test
	void serviceProcessorWritesOneFilePerService() throws Exception {
		// svc.conf.pkg sets the output package, so each generated file lands under classes/svcdefs
		// and is named after its service name.
		compile("kr.co.lansano.live.annotation.service.processor.ServiceAnnotationProcessor",
				List.of("-Asvc.conf.pkg=svcdefs"),
				source("sample.OrderService", "package sample; public interface OrderService { String order(String item); }"),
				source("sample.OrderServiceImpl", "package sample;\n"
						+ "import kr.co.lansano.live.annotation.service.*;\n"
						+ "@Service(name = \"sample.orderService\")\n"
						+ "public class OrderServiceImpl implements OrderService {\n"
						+ "	@Property(\"10\") public void setLimit(int limit) {}\n"
						+ "	@Property(ref = \"sample.orderDAO\") public void setOrderDAO(Object dao) {}\n"
						+ "	public String order(String item) { return item; }\n"
						+ "	public void save(@SqlDao(name = \"sample.orderDAO\", sql = \"sqls/order_sqls.xml\", dsn = \"live\") Object dao) {}\n"
						+ "}"),
				source("sample.ItemDAO", "package sample;\n"
						+ "import kr.co.lansano.live.annotation.service.*;\n"
						+ "@JdbcDao(dsn = \"live\", sql = \"sqls/item_sqls.xml\")\n"
						+ "public class ItemDAO {}"));
		// factory 를 쓰는 서비스는 따로 컴파일한다 (위 컴파일은 @Factory, @Arg 를 소스에 쓰지 않는 경우)
		compile("kr.co.lansano.live.annotation.service.processor.ServiceAnnotationProcessor",
				List.of("-Asvc.conf.pkg=svcdefs"),
				source("sample.Clock", "package sample;\n"
						+ "import kr.co.lansano.live.annotation.service.*;\n"
						+ "@Service(name = \"sample.clock\", singleton = false, factory = @Factory(clazz = \"java.time.Clock\", method = \"system\",\n"
						+ "		args = { @Arg(type = \"java.time.ZoneId\", ref = \"sample.zone\") }))\n"
						+ "public class Clock {}"));

		// The interface attribute comes from the interface the class implements, and singleton
		// reads true although the annotation does not set it.
		Element svc = service(dir.resolve("classes/svcdefs/sample.orderService.xml").toFile());
		assertEquals("sample.OrderServiceImpl", svc.getAttribute("class"));
		assertEquals("sample.OrderService", svc.getAttribute("interface"));
		assertEquals("true", svc.getAttribute("singleton"));
		// @Property("10") on setLimit gives limit=10 and the ref form on setOrderDAO gives
		// orderDAO->sample.orderDAO, each named after its setter without the set prefix.
		assertEquals("limit=10,orderDAO->sample.orderDAO", properties(svc));

		// A @SqlDao on a method parameter yields its own file named by its name attribute, with
		// SqlQueryDAO as class and dsn written as a datasource reference.
		svc = service(dir.resolve("classes/svcdefs/sample.orderDAO.xml").toFile());
		assertEquals("kr.co.lansano.live.dao.SqlQueryDAO", svc.getAttribute("class"));
		assertEquals("datasource->live,sql=sqls/order_sqls.xml", properties(svc));

		// A @JdbcDao class with no name is stored under its fully qualified class name and keeps
		// its own class.
		svc = service(dir.resolve("classes/svcdefs/sample.ItemDAO.xml").toFile());
		assertEquals("sample.ItemDAO", svc.getAttribute("class"));
		assertEquals("datasource->live,sql=sqls/item_sqls.xml", properties(svc));

		// singleton = false is written through, and the nested @Factory and @Arg become a factory
		// element with one arg child.
		svc = service(dir.resolve("classes/svcdefs/sample.clock.xml").toFile());
		assertEquals("false", svc.getAttribute("singleton"));
		Element factory = (Element) svc.getElementsByTagName("factory").item(0);
		assertEquals("java.time.Clock", factory.getAttribute("class"));
		assertEquals("system", factory.getAttribute("method"));
		Element arg = (Element) factory.getElementsByTagName("arg").item(0);
		assertEquals("java.time.ZoneId", arg.getAttribute("type"));
		assertEquals("sample.zone", arg.getAttribute("ref"));
	}

	@Test
	void moduleProcessorWritesOneServicesFile() throws Exception {
		// The module processor writes every service into this one file, placed directly in the
		// temporary directory rather than under classes.
		File outFile = dir.resolve("sample-services.xml").toFile();
		// module=sample becomes the root element's module attribute and prefixes local references,
		// as the agencyDAO->sample.agencyDAO check shows.
		compile("kr.co.lansano.live.annotation.ServiceAnnotationProcessor",
				List.of("-Amodule=sample", "-Aoutfile=" + outFile.getPath()),
				source("sample2.AgencyService", "package sample2; public interface AgencyService {}"),
				source("sample2.AgencyManager", "package sample2;\n"
						+ "import kr.co.lansano.live.annotation.service.*;\n"
						+ "@ServiceDef(name = \"agencyManager\")\n"
						+ "@DaoDef(name = \"agencyDAO\", sql = \"sqls/agency_sqls.xml\", datasource = \"live\")\n"
						+ "public class AgencyManager implements AgencyService {\n"
						+ "	@LocalRef(\"agencyDAO\") public void setAgencyDAO(Object dao) {}\n"
						+ "}"),
				source("sample2.Plain", "package sample2; @kr.co.lansano.live.annotation.service.ServiceDef(name = \"plain\") public class Plain {}"));

		Document doc = parse(outFile);
		assertEquals("sample", doc.getDocumentElement().getAttribute("module"));
		NodeList services = doc.getElementsByTagName("service");
		// Three services: the two @ServiceDef classes and the DAO declared by @DaoDef.
		assertEquals(3, services.getLength());
		// Keying by name keeps the checks independent of the order in which the processor writes
		// the services.
		Map<String, Element> byName = new HashMap<String, Element>();
		for (int i = 0; i < services.getLength(); i++) {
			byName.put(((Element) services.item(i)).getAttribute("name"), (Element) services.item(i));
		}
		Element manager = byName.get("agencyManager");
		Element dao = byName.get("agencyDAO");
		assertEquals("sample2.AgencyManager", manager.getAttribute("class"));
		assertEquals("sample2.AgencyService", manager.getAttribute("interface"));
		assertEquals("agencyDAO->sample.agencyDAO", properties(manager));
		// @ServiceDef 와 @DaoDef 가 같은 클래스에 있어도 DAO 속성은 한 번만 쓴다
		assertEquals("kr.co.lansano.live.dao.SqlQueryDAO", dao.getAttribute("class"));
		// Here sql precedes the datasource reference, the reverse of the other processor's DAO
		// files; properties keeps document order, so the order is checked too.
		assertEquals("sql=sqls/agency_sqls.xml,datasource->live", properties(dao));
		// @LocalRef 도 @DaoDef 도 없는 @ServiceDef 클래스
		assertEquals("sample2.Plain", byName.get("plain").getAttribute("class"));
	}

	/** 소스를 processor 와 함께 컴파일한다. */
	private void compile(String processor, List<String> processorOptions, JavaFileObject... sources) throws Exception {
		// Both compile calls in one test share this directory, so the second adds to the output of
		// the first.
		File classes = dir.resolve("classes").toFile();
		classes.mkdirs();
		// The classpath is where the Service annotation was loaded from, so the sources compile
		// against the annotations and the named processor is found on it.
		String classpath = new File(Service.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		List<String> options = new ArrayList<String>(List.of("-d", classes.getPath(), "-classpath", classpath, "-processor", processor));
		options.addAll(processorOptions);
		List<String> errors = new ArrayList<String>();
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		// Null writer and file manager mean javac defaults; the listener keeps only error
		// messages, so a failed compile shows them in the assertion message.
		boolean ok = javac.getTask(null, null, d -> {
			if (d.getKind() == javax.tools.Diagnostic.Kind.ERROR) {
				errors.add(d.getMessage(null));
			}
		}, options, null, List.of(sources)).call();
		// call() returns false on any compile error, including errors the processor reports.
		assertTrue(ok, errors.toString());
	}

	/**
	 * The URI path mirrors the class name with a .java suffix, since javac requires a public class
	 * to sit in a file of the same name.
	 */
	private static JavaFileObject source(String className, String code) {
		return new SimpleJavaFileObject(URI.create("string:///" + className.replace('.', '/') + ".java"), JavaFileObject.Kind.SOURCE) {
			@Override
			public CharSequence getCharContent(boolean ignoreEncodingErrors) {
				return code;
			}
		};
	}

	/**
	 * Fails unless the file exists and its doctype system id matches the expected DTD.
	 */
	private static Document parse(File file) throws Exception {
		assertTrue(file.isFile(), file.getPath());
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Stops the parser from loading the external DTD named in the doctype, so parsing needs
		// neither network access nor a local DTD file.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = factory.newDocumentBuilder().parse(file);
		assertEquals("http://www.vendor.example/dtds/live-service-config.dtd", doc.getDoctype().getSystemId());
		return doc;
	}

	/** 파일의 유일한 service 요소를 돌려준다. */
	private static Element service(File file) throws Exception {
		NodeList services = parse(file).getElementsByTagName("service");
		assertEquals(1, services.getLength());
		return (Element) services.item(0);
	}

	/** property 요소들을 "이름=값" 또는 "이름->참조" 로 이어 붙인다. */
	private static String properties(Element svc) {
		NodeList props = svc.getElementsByTagName("property");
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < props.getLength(); i++) {
			Element p = (Element) props.item(i);
			// A ref attribute wins over value: name limit with value 10 gives limit=10, and name
			// orderDAO with ref sample.orderDAO gives orderDAO->sample.orderDAO.
			list.add(p.getAttribute("name") + (p.hasAttribute("ref") ? "->" + p.getAttribute("ref") : "=" + p.getAttribute("value")));
		}
		// Joined with commas in document order.
		return String.join(",", list);
	}
}
