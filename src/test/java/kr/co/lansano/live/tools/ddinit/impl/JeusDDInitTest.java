/*
 * Checks that JeusDDInit.main reads compiled EJB 2.x classes and writes both a standard
 * ejb-jar.xml and a vendor descriptor named after the module. The test writes a remote interface,
 * a home interface and a session bean for package shop, then compiles them with the system Java
 * compiler against the jar that holds javax.ejb. It then runs main with the package name, class
 * directory and output directory in that order. Finally it checks single elements of the two XML
 * files.
 */
package kr.co.lansano.live.tools.ddinit.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.ejb.EJBHome;
import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/** 컴파일한 EJB 2.x 클래스에서 ejb-jar.xml 과 JEUS 디스크립터를 만드는 시험. */
class JeusDDInitTest {

	@TempDir
	Path dir;

	@Test
	void buildsDescriptorsFromClasses() throws Exception {
		Path src = Files.createDirectories(dir.resolve("src/shop"));
		Files.writeString(src.resolve("Order.java"), "package shop; public interface Order extends javax.ejb.EJBObject {"
				+ " String place(String item) throws java.rmi.RemoteException; }");
		Files.writeString(src.resolve("OrderHome.java"), "package shop; public interface OrderHome extends javax.ejb.EJBHome {"
				+ " Order create() throws javax.ejb.CreateException, java.rmi.RemoteException; }");
		Files.writeString(src.resolve("OrderBean.java"), "package shop; public class OrderBean implements javax.ejb.SessionBean {"
				+ " public String place(String item) { return item; } public void ejbCreate() {}"
				+ " public void setSessionContext(javax.ejb.SessionContext c) {} public void ejbRemove() {}"
				+ " public void ejbActivate() {} public void ejbPassivate() {} }");
		Path classes = Files.createDirectories(dir.resolve("classes"));
		// Finds the jar that holds the javax.ejb types through EJBHome's code source, so the
		// classes compile against the same EJB API the test classpath has.
		String ejbJar = new File(EJBHome.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", ejbJar, "-d", classes.toString(),
				src.resolve("Order.java").toString(), src.resolve("OrderHome.java").toString(), src.resolve("OrderBean.java").toString());
		// A nonzero code means compilation failed, and main would then find no classes to
		// describe.
		assertEquals(0, rc);
		Path dest = Files.createDirectories(dir.resolve("dd"));

		JeusDDInit.main(new String[] { "shop", classes.toString(), dest.toString() });

		Document ejb = parse(dest.resolve("ejb-jar.xml"));
		assertEquals("shop", text(ejb, "display-name"));
		assertEquals("OrderBean", text(ejb, "ejb-name"));
		assertEquals("shop.OrderHome", text(ejb, "home"));
		assertEquals("shop.Order", text(ejb, "remote"));
		assertEquals("shop.OrderBean", text(ejb, "ejb-class"));
		// These are the expected defaults for the session bean: a Stateless session type and the
		// Required transaction attribute. The vendor file below also gets a pool-max of 100.
		assertEquals("Stateless", text(ejb, "session-type"));
		assertEquals("Required", text(ejb, "trans-attribute"));

		Document jeus = parse(dest.resolve("jeus-ejb-dd_shop.xml"));
		assertEquals("shop", text(jeus, "module-name"));
		assertEquals("OrderBean", text(jeus, "ejb-name"));
		// The export name is the remote interface's simple name. The test declares no local
		// interface, and no local-export-name appears.
		assertEquals("Order", text(jeus, "export-name"));
		assertEquals(0, jeus.getElementsByTagName("local-export-name").getLength());
		assertEquals("100", text(jeus, "pool-max"));
	}

	private static Document parse(Path f) throws Exception {
		DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// Resolves every external entity, such as a DTD, to empty text, so parsing needs neither a
		// network nor a DTD file.
		db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		return db.parse(f.toFile());
	}

	private static String text(Document doc, String tag) {
		// Returns the text of the first element with this tag. A missing tag makes item(0) null,
		// and the call on it then throws.
		return doc.getElementsByTagName(tag).item(0).getTextContent();
	}
}
