package kr.co.lansano.live.util.xml;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 커서 방식으로 XML 문서를 만든다.
 * insertElement 는 현재 노드에 자식 요소를 더하고 그 요소를 현재 노드로 삼으며,
 * getParentNode 는 현재 노드를 부모로 옮긴다.
 */
public class XmlDocument {

	private final Document document;
	private Node current;
	private String publicId = null;
	private String systemId = null;

	/** 빈 문서를 만든다. */
	public XmlDocument() {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException ex) {
			throw new IllegalStateException(ex);
		}
		current = document;
	}

	/** DOCTYPE 의 PUBLIC 식별자를 설정한다. */
	public void setPublicId(String id) {
		this.publicId = id;
	}

	/** DOCTYPE 의 SYSTEM 식별자를 설정한다. */
	public void setSystemId(String id) {
		this.systemId = id;
	}

	/** 현재 노드에 요소를 더하고 현재 노드로 삼는다. */
	public Element insertElement(String name) {
		Element e = document.createElement(name);
		current.appendChild(e);
		current = e;
		return e;
	}

	/** 현재 노드에 텍스트를 가진 요소를 더하고 현재 노드로 삼는다. */
	public Element insertElement(String name, String text) {
		Element e = insertElement(name);
		if (text != null) {
			e.appendChild(document.createTextNode(text));
		}
		return e;
	}

	/** 현재 노드를 부모로 옮기고 그 노드를 돌려준다. */
	public Node getParentNode() {
		if (current.getParentNode() != null) {
			current = current.getParentNode();
		}
		return current;
	}

	/** 문서의 텍스트 노드를 정리한다. */
	public void normalize() {
		document.normalizeDocument();
	}

	/** 문서를 UTF-8 로 파일에 쓴다. 실패하면 IllegalStateException. */
	public void write(File f) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			if (publicId != null) t.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, publicId);
			if (systemId != null) t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemId);
			t.transform(new DOMSource(document), new StreamResult(f));
		} catch (TransformerException ex) {
			throw new IllegalStateException("cannot write " + f, ex);
		}
	}
}
