// Part of the TOBESOFT XPlatform X-API stand-in (no registry serves the SDK): the PlatformXml codec used by
// PlatformRequest/PlatformResponse. Form:
//   <Root xmlns="http://www.tobesoft.com/platform/Dataset" ver="4000">
//     <Parameters><Parameter id="ErrorCode" type="int">0</Parameter>...</Parameters>
//     <Dataset id="ds"><ColumnInfo><Column id="c" type="string" size="255"/>...</ColumnInfo>
//       <Rows><Row [type="insert|update|delete"]><Col id="c">value</Col>...</Row>...</Rows></Dataset>...
//   </Root>
// A missing Col is null. date=yyyyMMdd, time=HHmmssSSS, datetime=yyyyMMddHHmmssSSS, blob=Base64.
package com.tobesoft.xplatform.tx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import com.tobesoft.xplatform.data.ColumnHeader;
import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;
import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.Variable;
import com.tobesoft.xplatform.data.VariableList;

/** PlatformData를 PlatformXml로 읽고 쓴다. */
final class PlatformXml {

	private static final String NAMESPACE = "http://www.tobesoft.com/platform/Dataset";
	/** DataSet 유형 코드 순서의 유형 이름. */
	private static final List<String> TYPES = Arrays.asList("undefined", "null", "string", "int", "boolean", "long",
			"float", "double", "bigdecimal", "date", "time", "datetime", "blob");
	/** DataSet.ROW_TYPE_* 순서의 행 유형 이름. */
	private static final List<String> ROW_TYPES = Arrays.asList("normal", "insert", "update", "delete");

	private PlatformXml() {
	}

	/** 데이터를 쓴다. */
	static void write(PlatformData data, OutputStream out, String charset) throws PlatformException {
		try {
			XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out, charset);
			w.writeStartDocument(charset, "1.0");
			w.writeStartElement("Root");
			w.writeDefaultNamespace(NAMESPACE);
			w.writeAttribute("ver", "4000");
			w.writeStartElement("Parameters");
			VariableList vars = data.getVariableList();
			for (int i = 0; i < vars.size(); i++) {
				Variable var = vars.get(i);
				w.writeStartElement("Parameter");
				w.writeAttribute("id", var.getName());
				w.writeAttribute("type", TYPES.get(var.getDataType()));
				if (var.getString() != null) {
					w.writeCharacters(var.getString());
				}
				w.writeEndElement();
			}
			w.writeEndElement();
			DataSetList sets = data.getDataSetList();
			for (int i = 0; i < sets.size(); i++) {
				writeDataSet(w, sets.get(i));
			}
			w.writeEndElement();
			w.writeEndDocument();
			w.close();
		} catch (XMLStreamException e) {
			throw new PlatformException("Cannot write PlatformXml", e);
		}
	}

	private static void writeDataSet(XMLStreamWriter w, DataSet ds) throws XMLStreamException {
		w.writeStartElement("Dataset");
		w.writeAttribute("id", ds.getName());
		w.writeStartElement("ColumnInfo");
		for (int i = 0; i < ds.getColumnCount(); i++) {
			ColumnHeader col = ds.getColumn(i);
			w.writeEmptyElement("Column");
			w.writeAttribute("id", col.getName());
			w.writeAttribute("type", TYPES.get(col.getDataType()));
			w.writeAttribute("size", String.valueOf(col.getDataSize()));
		}
		w.writeEndElement();
		w.writeStartElement("Rows");
		for (int row = 0; row < ds.getRowCount(); row++) {
			writeRow(w, ds, row, ds.getRowType(row));
		}
		for (int row = 0; row < ds.getRemovedRowCount(); row++) {
			writeRow(w, ds, row, DataSet.ROW_TYPE_DELETED);
		}
		w.writeEndElement();
		w.writeEndElement();
	}

	/** 행을 쓴다. 삭제 행이면 삭제된 행 목록에서 읽는다. */
	private static void writeRow(XMLStreamWriter w, DataSet ds, int row, int rowType) throws XMLStreamException {
		w.writeStartElement("Row");
		if (rowType != DataSet.ROW_TYPE_NORMAL) {
			w.writeAttribute("type", ROW_TYPES.get(rowType));
		}
		for (int i = 0; i < ds.getColumnCount(); i++) {
			ColumnHeader col = ds.getColumn(i);
			Object value = rowType == DataSet.ROW_TYPE_DELETED ? ds.getRemovedData(row, col.getName())
					: ds.getObject(row, col.getName());
			if (value != null) {
				w.writeStartElement("Col");
				w.writeAttribute("id", col.getName());
				w.writeCharacters(text(value, col.getDataType()));
				w.writeEndElement();
			}
		}
		w.writeEndElement();
	}

	/** 값을 글자로 바꾼다. */
	private static String text(Object value, int type) {
		if (value instanceof byte[]) {
			return Base64.getEncoder().encodeToString((byte[]) value);
		}
		if (value instanceof Date) {
			String pattern = type == DataSet.DATE ? "yyyyMMdd" : type == DataSet.TIME ? "HHmmssSSS" : "yyyyMMddHHmmssSSS";
			return new SimpleDateFormat(pattern).format((Date) value);
		}
		return value.toString();
	}

	/** 데이터를 읽는다. */
	static PlatformData read(InputStream in) throws PlatformException {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			PlatformData data = new PlatformData();
			for (Element part : children(root)) {
				if ("Parameters".equals(part.getTagName())) {
					for (Element p : children(part)) {
						int type = type(p.getAttribute("type"));
						data.getVariableList().add(new Variable(p.getAttribute("id"), type, value(p.getTextContent(), type)));
					}
				} else if ("Dataset".equals(part.getTagName())) {
					data.getDataSetList().add(readDataSet(part));
				}
			}
			return data;
		} catch (IOException | ParserConfigurationException | SAXException | IllegalArgumentException e) {
			throw new PlatformException("Cannot read PlatformXml", e);
		}
	}

	private static DataSet readDataSet(Element elem) {
		DataSet ds = new DataSet(elem.getAttribute("id"));
		ds.setChangeStructureWithData(true);
		for (Element part : children(elem)) {
			if ("ColumnInfo".equals(part.getTagName())) {
				for (Element c : children(part)) {
					String size = c.getAttribute("size");
					ds.addColumn(c.getAttribute("id"), type(c.getAttribute("type")), size.isEmpty() ? 255 : Integer.parseInt(size));
				}
			} else if ("Rows".equals(part.getTagName())) {
				for (Element r : children(part)) {
					int row = ds.newRow();
					for (Element c : children(r)) {
						if ("Col".equals(c.getTagName())) {
							ColumnHeader col = ds.getColumn(c.getAttribute("id"));
							ds.set(row, c.getAttribute("id"), value(c.getTextContent(), col == null ? DataSet.STRING : col.getDataType()));
						}
					}
					int rowType = ROW_TYPES.indexOf(r.getAttribute("type"));
					if (rowType == DataSet.ROW_TYPE_DELETED) {
						ds.removeRow(row);
					} else if (rowType > 0) {
						ds.setRowType(row, rowType);
					}
				}
			}
		}
		return ds;
	}

	/** 유형 이름의 코드. 모르는 이름은 string. */
	private static int type(String name) {
		int type = TYPES.indexOf(name.toLowerCase());
		return type < 0 ? DataSet.STRING : type;
	}

	/** 글자를 유형의 값으로 바꾼다. 숫자 유형의 빈 글자는 null. */
	private static Object value(String text, int type) {
		String s = text.trim();
		switch (type) {
		case DataSet.INT:
			return s.isEmpty() ? null : Integer.valueOf(s);
		case DataSet.LONG:
			return s.isEmpty() ? null : Long.valueOf(s);
		case DataSet.FLOAT:
			return s.isEmpty() ? null : Float.valueOf(s);
		case DataSet.DOUBLE:
			return s.isEmpty() ? null : Double.valueOf(s);
		case DataSet.BIG_DECIMAL:
			return s.isEmpty() ? null : new BigDecimal(s);
		case DataSet.BLOB:
			return Base64.getDecoder().decode(s);
		default:
			return text;
		}
	}

	private static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}
}
