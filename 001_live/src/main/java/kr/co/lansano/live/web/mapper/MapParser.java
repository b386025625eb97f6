/*
 * Reads a mapper XML file with SAX and builds one Submit object from it: a submit holds an action,
 * an input and an output, the input and output hold tables, tables hold columns, and output
 * columns may also carry attribute, value and default children. The parser works as a state
 * machine over the cur fields. Each start handler checks which of them are set to decide whether
 * the element is allowed there, then builds the element's object. The matching end handler
 * attaches that object to its parent and clears the field. The sb buffer collects text only while
 * a default or description element is open. parse sets mapID before parsing starts and returns the
 * submit field.
 */
package kr.co.lansano.live.web.mapper;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.web.mapper.element.Action;
import kr.co.lansano.live.web.mapper.element.Attribute;
import kr.co.lansano.live.web.mapper.element.Column;
import kr.co.lansano.live.web.mapper.element.Input;
import kr.co.lansano.live.web.mapper.element.Output;
import kr.co.lansano.live.web.mapper.element.Submit;
import kr.co.lansano.live.web.mapper.element.Table;
import kr.co.lansano.live.web.mapper.element.Value;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * mapper xml을 읽어들이기위한 클래스
 */
public class MapParser extends DefaultHandler {
	private static final Logger logger = LoggerFactory.getLogger(MapParser.class);
	/**
	 * Row separator used when an input or output element has no 'rowsep' attribute; it is passed
	 * to null2string as the fallback.
	 */
	private static final String DEFAULT_ROWSEP = "▩";
	private static final String DEFAULT_COLSEP = "▦";
	/**
	 * Element and attribute names. Elements are matched ignoring case in startElement and
	 * endElement, while attribute lookups and the validate methods use these strings exactly as
	 * written.
	 */
	private static final String SUBMIT_NODE = "submit";
	private static final String ATTR_SUBMIT_NAME = "name";
	private static final String DESC_NODE = "description";
	private static final String ACTION_NODE = "action";
	private static final String ATTR_ACTION_URL = "url";
	private static final String ATTR_ACTION_TARGET = "target";
	private static final String ATTR_ACTION_INTERFACE = "interface";
	private static final String ATTR_ACTION_METHOD = "method";
	private static final String ATTR_ACTION_TRANSACTION = "transaction";
	private static final String ATTR_ACTION_TIMEOUT = "timeout";
	private static final String INPUT_NODE = "input";
	private static final String ATTR_INPUT_COLSEP = "colsep";
	private static final String ATTR_INPUT_ROWSEP = "rowsep";
	private static final String ATTR_INPUT_TYPE = "type";
	private static final String OUTPUT_NODE = "output";
	private static final String ATTR_OUTPUT_PATH = "path";
	private static final String ATTR_OUTPUT_COLSEP = "colsep";
	private static final String ATTR_OUTPUT_ROWSEP = "rowsep";
	private static final String ATTR_OUTPUT_TYPE = "type";
	private static final String ATTR_OUTPUT_ENCODING = "encoding";
	private static final String ATTR_OUTPUT_CTYPE = "content_type";
	private static final String TABLE_NODE = "table";
	private static final String ATTR_TABLE_ID = "id";
	private static final String ATTR_TABLE_COUNTREF = "count_ref";
	private static final String ATTR_TABLE_COUNTVALUE = "count_value";
	private static final String ATTR_TABLE_MINCOUNT = "min_count";
	private static final String ATTR_TABLE_TYPE = "type";
	private static final String ATTR_TABLE_REPEATREF = "repeat_ref";
	private static final String COLUMN_NODE = "column";
	private static final String ATTR_COLUMN_ID = "id";
	private static final String ATTR_COLUMN_REF = "ref";
	private static final String ATTR_COLUMN_VALUE = "value";
	private static final String ATTR_COLUMN_TYPE = "type";
	private static final String ATTR_COLUMN_FORMAT = "format";
	private static final String ATTR_COLUMN_DEFAULT = "default";
	private static final String ATTR_COLUMN_EXTENDREF = "extend_ref";
	private static final String ATTR_COLUMN_DESC = "desc";
	private static final String ATTRIBUTE_NODE = "attribute";
	private static final String ATTR_ATTRIBUTE_NAME = "name";
	private static final String ATTR_ATTRIBUTE_REF = "ref";
	private static final String ATTR_ATTRIBUTE_VALUE = "value";
	private static final String ATTR_ATTRIBUTE_DEFAULT = "default";
	private static final String ATTR_ATTRIBUTE_DESC = "desc";
	private static final String DEFAULT_NODE = "default";
	private static final String VALUE_NODE = "value";
	private static final String ATTR_VALUE_REF = "ref";
	private static final String ATTR_VALUE_VALUE = "value";
	
	/**
	 * Result returned by parse. Only endSubmitElement sets it, and only after the output, input
	 * and action checks pass.
	 */
	private Submit submit = null;
	/**
	 * Open-element state. Each cur field is non-null only between the start and end of its own
	 * element, and the start handlers test these fields to reject elements that appear in the
	 * wrong place.
	 */
	private Submit curSubmit = null;
	private Action curAction = null;
	private Input curInput = null;
	private Output curOutput = null;
	private Table curTable = null;
	private Column curColumn = null;
	private Attribute curAttribute = null;
	private Value curValue = null;
	/**
	 * Text buffer that is non-null only inside default or description. characters() appends only
	 * while it is set, so text anywhere else is dropped.
	 */
	private StringBuilder sb = null;
	/**
	 * Passed to the Submit constructor and used in the start and end log lines.
	 */
	private String mapID = null;

	/**
	 * mapper 파일을 읽어들여 파싱한 후 {@link Submit}객체를 반환
	 *
	 * @param mapFile mapper 파일 객체
	 * @param id mapper id
	 * @return 매핑정보가 저장된 {@link Submit} 객체
	 * @throws org.xml.sax.SAXException
	 */
	public Submit parse(File mapFile, String id) throws SAXException {
		// A new factory on each call; the features below are set on it before newSAXParser so the
		// parser is created with them.
		SAXParserFactory factory = SAXParserFactory.newInstance();

		try {
			// external entities and DTDs are never resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			// parse the file to extract map data
			SAXParser parser = factory.newSAXParser();
			// Must be assigned before parser.parse, because startSubmitElement reads mapID when it
			// constructs the Submit.
			mapID = id;
			// The callbacks on this object do all the work; this returns once the whole document
			// is read or a handler throws.
			parser.parse(mapFile, this);
		} catch (SAXException e) {
			if(logger.isErrorEnabled()) {
				logger.error("Error while parsing action map file : "+mapFile.getPath(), e);
			}
			// Rethrown unchanged after logging, so errors raised by the element handlers reach the
			// caller with their own messages.
			throw e;
		} catch (IOException e) {
			if(logger.isErrorEnabled()) {
				logger.error("Error while reading action map file : "+mapFile.getPath(), e);
			}
			// IO and configuration failures are wrapped, so callers of parse only need to handle
			// SAXException.
			throw new SAXException(e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			if(logger.isErrorEnabled()) {
				logger.error("serious SAX parser configuration error.", e);
			}
			throw new SAXException(e.getMessage(), e);
		}

		// If the document never closes a submit element, nothing assigns this field during the
		// call, so it keeps whatever it held before: null on a fresh instance.
		return submit;
	}

	/**
	 * startDocument handler
	 */
	@Override
	public void startDocument() throws SAXException {
		if(logger.isDebugEnabled()) logger.debug("parsing a submit map file : "+mapID);
	}

	/**
	 * endDocument handler
	 */
	@Override
	public void endDocument() throws SAXException {
		if(logger.isDebugEnabled()) logger.debug("parsing the submit map has completed : "+mapID);
	}

	/**
	 * startElement handler
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
		// Each branch compares a distinct name, so the order of the checks does not change the
		// result. Any element not listed here aborts the whole parse.
		if(COLUMN_NODE.equalsIgnoreCase(qName)) {
			startColumnElement(attrs);
		} else if(TABLE_NODE.equalsIgnoreCase(qName)) {
			startTableElement(attrs);
		} else if(OUTPUT_NODE.equalsIgnoreCase(qName)) {
			startOutputElement(attrs);
		} else if(INPUT_NODE.equalsIgnoreCase(qName)) {
			startInputElement(attrs);
		} else if(ACTION_NODE.equalsIgnoreCase(qName)) {
			startActionElement(attrs);
		} else if(SUBMIT_NODE.equalsIgnoreCase(qName)) {
			startSubmitElement(attrs);
		} else if(ATTRIBUTE_NODE.equalsIgnoreCase(qName)) {
			startAttributeElement(attrs);
		} else if(VALUE_NODE.equalsIgnoreCase(qName)) {
			startValueElement(attrs);
		} else if(DEFAULT_NODE.equalsIgnoreCase(qName)) {
			startDefaultElement(attrs);
		} else if(DESC_NODE.equalsIgnoreCase(qName)) {
			startDescriptionElement(attrs);
		} else {
			throw new SAXException("unknown element <"+qName+">.");
		}
	}

	/**
	 * endElement handler
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// End tags are routed the same way; the end handlers mostly attach the finished object to
		// its parent and clear its cur field.
		if(COLUMN_NODE.equalsIgnoreCase(qName)) {
			endColumnElement();
		} else if(TABLE_NODE.equalsIgnoreCase(qName)) {
			endTableElement();
		} else if(OUTPUT_NODE.equalsIgnoreCase(qName)) {
			endOutputElement();
		} else if(INPUT_NODE.equalsIgnoreCase(qName)) {
			endInputElement();
		} else if(ACTION_NODE.equalsIgnoreCase(qName)) {
			endActionElement();
		} else if(SUBMIT_NODE.equalsIgnoreCase(qName)) {
			endSubmitElement();
		} else if(ATTRIBUTE_NODE.equalsIgnoreCase(qName)) {
			endAttributeElement();
		} else if(VALUE_NODE.equalsIgnoreCase(qName)) {
			endValueElement();
		} else if(DEFAULT_NODE.equalsIgnoreCase(qName)) {
			endDefaultElement();
		} else if(DESC_NODE.equalsIgnoreCase(qName)) {
			endDescriptionElement();
		} else {
			throw new SAXException("unknown element </"+qName+">");
		}
	}

	/**
	 * characters handler
	 */
	@Override
	public void characters(char[] buf, int offset, int len) throws SAXException {
		// SAX may deliver one text node across several calls, so appending keeps the whole text;
		// for example, "ab" then "cd" yields "abcd".
		if(sb != null) sb.append(buf, offset, len);
	}
	
	private void startSubmitElement(Attributes attrs) throws SAXException {
		String name = attrs.getValue(ATTR_SUBMIT_NAME);
		
		if(logger.isDebugEnabled()) logger.debug("submit [name="+name+"]");
		
		// Action, input, output and description all require curSubmit to be set, so they are only
		// accepted after this runs.
		curSubmit = new Submit(mapID, name);
	}
	
	private void endSubmitElement() throws SAXException {
		// The required children are checked in the order output, input, action. A file that is
		// missing all three therefore reports the output error.
		if(curSubmit.getOutput() == null) throw new SAXException("<output> element is not defined.");
		if(curSubmit.getInput() == null) throw new SAXException("<input> element is not defined.");
		if(curSubmit.getAction() == null) throw new SAXException("<action> element is not defined.");
		// The result is published only at the end tag, so a submit that fails the checks above
		// never becomes the return value of this parse.
		submit = curSubmit;
		curSubmit = null;
	}

	private void startActionElement(Attributes attrs) throws SAXException {
		// Action is accepted only directly inside submit and never while an input or output is
		// open.
		if(curSubmit == null || curOutput != null || curInput != null) throw new SAXException("unexpected <action> element.");
		if(curAction != null) throw new SAXException("nested <action> element.");
		String url = attrs.getValue(ATTR_ACTION_URL);
		String target = attrs.getValue(ATTR_ACTION_TARGET);
		String inf = attrs.getValue(ATTR_ACTION_INTERFACE);
		String method = attrs.getValue(ATTR_ACTION_METHOD);
		String transaction = attrs.getValue(ATTR_ACTION_TRANSACTION);
		String trTimeout = attrs.getValue(ATTR_ACTION_TIMEOUT);
		
		// The transaction value is parsed by Boolean, with "true" as the null2string fallback.
		// Only a case-insensitive "true" yields true, so "yes" gives false.
		Boolean tr = new Boolean(StringHelper.null2string(transaction, "true"));
		int timeout = 0;

		try {
			// timeout falls back to "0". A value like "30s" fails parseInt and is reported as
			// non-numeric.
			timeout = Integer.parseInt(StringHelper.null2string(trTimeout, "0"));
		} catch(Exception ex) {
			throw new SAXException("'transaction_timeout' is not numeric.");
		}

		if(logger.isDebugEnabled()) logger.debug("action [url="+url+", target="+target
				+", interface="+inf+", method="+method+"]");

		// The required attributes are checked after the debug line, so the log shows what was read
		// even for an element that is then rejected. The interface attribute is not checked.
		if(StringHelper.isNull(url)) throw new SAXException("<action> must have 'url' attribute.");
		if(StringHelper.isNull(target)) throw new SAXException("<action> must have 'target' attribute.");
		if(StringHelper.isNull(method)) throw new SAXException("<action> must have 'method' attribute.");

		curAction = new Action(url, target, inf, method, tr, timeout);
	}
	
	private void endActionElement() throws SAXException {
		if(curAction == null) throw new SAXException("unexpected </action> element.");
		curSubmit.setAction(curAction);
		// Clearing curAction matters: startInputElement and startOutputElement reject their
		// element while it is still set.
		curAction = null;
	}

	private void startInputElement(Attributes attrs) throws SAXException {
		// Input has the same placement rule as action: directly inside submit, with no output or
		// action open.
		if(curSubmit == null || curOutput != null || curAction != null) throw new SAXException("unexpected <input> element.");
		if(curInput != null) throw new SAXException("nested <input> element.");
		String rowsep = attrs.getValue(ATTR_INPUT_ROWSEP);
		String colsep = attrs.getValue(ATTR_INPUT_COLSEP);
		String type = attrs.getValue(ATTR_INPUT_TYPE);

		if(logger.isDebugEnabled()) logger.debug("input [rowsep="+rowsep+", colsep="+colsep+"]");

		rowsep = StringHelper.null2string(rowsep, DEFAULT_ROWSEP);
		colsep = StringHelper.null2string(colsep, DEFAULT_COLSEP);
		// type is lower-cased, so "XML" becomes "xml", with the empty string as the null2string
		// fallback.
		type = StringHelper.null2string(type, "").toLowerCase();

		curInput = new Input(rowsep, colsep, type);
	}
	
	private void endInputElement() throws SAXException {
		if(curInput == null) throw new SAXException("unexpected </input> element.");
		curSubmit.setInput(curInput);
		// Clearing curInput matters because the table, attribute and value handlers test it to
		// tell whether they are inside input.
		curInput = null;
	}

	private void startOutputElement(Attributes attrs) throws SAXException {
		// Because input refuses to open while output is open, and output refuses while input is
		// open, the two are never open together.
		if(curSubmit == null || curInput != null || curAction != null) throw new SAXException("unexpected <output> element.");
		if(curOutput != null) throw new SAXException("nested <output> element.");
		String path = attrs.getValue(ATTR_OUTPUT_PATH);
		String rowsep = attrs.getValue(ATTR_OUTPUT_ROWSEP);
		String colsep = attrs.getValue(ATTR_OUTPUT_COLSEP);
		String type = attrs.getValue(ATTR_OUTPUT_TYPE);
		String encoding = attrs.getValue(ATTR_OUTPUT_ENCODING);
		String ctype = attrs.getValue(ATTR_OUTPUT_CTYPE);

		if(logger.isDebugEnabled()) logger.debug("output [root="+type+", rowsep="+rowsep+", colsep="+colsep+"]");

		// Output, unlike input, requires a 'type' attribute.
		if(StringHelper.isNull(type)) throw new SAXException("<output> must have 'type' attribute.");

		rowsep = StringHelper.null2string(rowsep, DEFAULT_ROWSEP);
		colsep = StringHelper.null2string(colsep, DEFAULT_COLSEP);
		type = StringHelper.null2string(type, "").toLowerCase();
		// path falls back to the empty string, while encoding and content_type go through
		// null2string with a null fallback.
		path = StringHelper.null2string(path, "");
		encoding = StringHelper.null2string(encoding, null);
		ctype = StringHelper.null2string(ctype, null);

		curOutput = new Output(path, rowsep, colsep, type, encoding, ctype);
	}
	
	private void endOutputElement() throws SAXException {
		if(curOutput == null) throw new SAXException("unexpected </output> element.");
		curSubmit.setOutput(curOutput);
		curOutput = null;
	}

	private void startTableElement(Attributes attrs) throws SAXException {
		// A table must sit inside an open input or output.
		if(curInput == null && curOutput == null) throw new SAXException("unexpected <table> element.");
		if(curTable != null) throw new SAXException("nested <table> element.");
		String id = attrs.getValue(ATTR_TABLE_ID);
		String countRef = attrs.getValue(ATTR_TABLE_COUNTREF);
		String countValue = attrs.getValue(ATTR_TABLE_COUNTVALUE);
		String minCount = attrs.getValue(ATTR_TABLE_MINCOUNT);
		String type = attrs.getValue(ATTR_TABLE_TYPE);
		List<String> types = null;
		// The type attribute is split on commas, so "string,int" gives two entries. When the
		// attribute is absent, types stays null.
		if(!StringHelper.isNull(type)) types = StringHelper.split(type, ",");
		String repeatRefs = attrs.getValue(ATTR_TABLE_REPEATREF);

		if(logger.isDebugEnabled()) logger.debug("table [id="+id+", count_ref="+countRef+", type="+type+"]");

		int minCountVal = 0;
		try {
			// min_count is read through null2long and narrowed to int. Any exception from that
			// call is reported as non-numeric.
			minCountVal = (int) StringHelper.null2long(minCount);
		} catch(Exception ex) {
			throw new SAXException("<table> 'min_count' attribute is not numeric.");
		}
		
		// The id is required only for tables under input; tables under output may omit it.
		if(StringHelper.isNull(id) && curInput != null) throw new SAXException("<table> must have 'id' attribute .");
		// Exactly one of count_ref and count_value must be present. The two branches below choose
		// between the Table constructor that takes a reference and the one that takes a number.
		if(StringHelper.isNull(countRef) && StringHelper.isNull(countValue)) {
			throw new SAXException("<table> must have 'court_ref' or 'count_value' attribute.");
		}
		if(!StringHelper.isNull(countRef) && !StringHelper.isNull(countValue)) {
			throw new SAXException("<table> must not have both 'court_ref' and 'count_value' attribute.");
		}

		if(StringHelper.isNull(countRef)) {
			int countVal = 0;
			try {
				// For example, count_value="3" builds a Table with count 3, while "three" is
				// rejected as non-numeric.
				countVal = Integer.parseInt(countValue);
				curTable = new Table(id, countVal, minCountVal, types, repeatRefs);
			} catch(Exception ex) {
				throw new SAXException("<table> 'count_value' attribute is not numeric.");
			}
		} else {
			curTable = new Table(id, countRef, minCountVal, types, repeatRefs);
		}
	}
	
	private void endTableElement() throws SAXException {
		// Input is checked first, but since input and output are never open together, the table
		// goes to whichever one is open.
		if(curInput != null) curInput.addTable(curTable);
		else if(curOutput != null) curOutput.addTable(curTable);
		else throw new SAXException("unexpected </table> element.");
		curTable = null;
	}

	private void startColumnElement(Attributes attrs) throws SAXException {
		// Columns are accepted only inside an open table.
		if(curTable == null) throw new SAXException("unexpected <column> element.");
		if(curColumn != null) throw new SAXException("nested <column> element.");
		String id = attrs.getValue(ATTR_COLUMN_ID);
		String ref = attrs.getValue(ATTR_COLUMN_REF);
		String value = attrs.getValue(ATTR_COLUMN_VALUE);
		// type, format, extend_ref and default go through null2string with a null fallback, and
		// desc goes through null2void.
		String type = StringHelper.null2string(attrs.getValue(ATTR_COLUMN_TYPE), null);
		String format = StringHelper.null2string(attrs.getValue(ATTR_COLUMN_FORMAT), null);
		String extendRef = StringHelper.null2string(attrs.getValue(ATTR_COLUMN_EXTENDREF), null);
		String defaultVal = StringHelper.null2string(attrs.getValue(ATTR_COLUMN_DEFAULT), null);
		String desc = StringHelper.null2void(attrs.getValue(ATTR_COLUMN_DESC));
		
		if(logger.isDebugEnabled()) logger.debug("column [id="+id+", ref="+ref+", value="+value
				+", type="+type+", format="+format+", extend_ref="+extendRef+"]");
		
		// A column needs an id and exactly one of ref or value, and extend_ref is allowed only
		// alongside ref. For example, ref="a" extend_ref="b" passes, but value="1" extend_ref="b"
		// fails.
		if(StringHelper.isNull(id)) throw new SAXException("<column> must have 'id' attribute.");
		if(StringHelper.isNull(ref) && StringHelper.isNull(value)) {
			throw new SAXException("<column> must have 'ref' or 'value' attributes.");
		}
		if(!StringHelper.isNull(ref) && !StringHelper.isNull(value)) {
			throw new SAXException("<column> cannot have both 'ref' and 'value' attributes.");
		}
		if(!StringHelper.isNull(value) && !StringHelper.isNull(extendRef)) {
			throw new SAXException("<column> cannot have 'value' with 'extend_ref' attribute.");
		}
		
		curColumn = new Column(id, ref, value, type, format, extendRef, desc);
		
		// The default attribute is applied at the start tag; a later default child element calls
		// setDefaultValue on the same column again.
		if(defaultVal != null) curColumn.setDefaultValue(defaultVal);
	}
	
	private void endColumnElement() throws SAXException {
		if(curTable == null) throw new SAXException("unexpected </column> element.");
		// The column is added at its end tag, after any attribute, value and default children have
		// already been attached to it.
		curTable.addColumn(curColumn);
		curColumn = null;
	}

	private void startAttributeElement(Attributes attrs) throws SAXException {
		// An attribute element must be inside a column, cannot be nested, and is rejected under
		// input, so it only appears in output tables.
		if(curColumn == null) throw new SAXException("unexpected <attribute> element.");
		if(curAttribute != null) throw new SAXException("nested <attribute> element.");
		if(curInput != null) throw new SAXException("<input> cannot have <attribute> element.");
		// Unlike column, every attribute name is checked here before any value is read; a
		// misspelled "nmae" fails with an unknown-attribute error.
		validateAttributesOfAttribute(attrs);
		String name = attrs.getValue(ATTR_ATTRIBUTE_NAME);
		String ref = attrs.getValue(ATTR_ATTRIBUTE_REF);
		String value = attrs.getValue(ATTR_ATTRIBUTE_VALUE);
		String defaultVal = StringHelper.null2string(attrs.getValue(ATTR_ATTRIBUTE_DEFAULT), null);
		String desc = StringHelper.null2void(attrs.getValue(ATTR_ATTRIBUTE_DESC));
			
		if(logger.isDebugEnabled()) logger.debug("attribute [name="+name+", ref="+ref+", value="+value+"]");
		
		if(StringHelper.isNull(name)) throw new SAXException("<attribute> must have 'name' attribute.");
		if(StringHelper.isNull(ref) && StringHelper.isNull(value)) {
			throw new SAXException("<attribute> must have 'ref' or 'value' attribute.");
		}
		if(!StringHelper.isNull(ref) && !StringHelper.isNull(value)) {
			throw new SAXException("<attribute> cannot have both 'ref' and 'value' attributes.");
		}
		
		curAttribute = new Attribute(name, ref, value, desc);
		
		if(defaultVal != null) curAttribute.setDefaultValue(defaultVal);
	}
	
	/**
	 * Names are compared with equals, so "Name" is rejected even though element names themselves
	 * ignore case.
	 */
	private void validateAttributesOfAttribute(Attributes attrs) throws SAXException {
		int len = attrs.getLength();
		for(int i = 0; i < len; i++) {
			String attrName = attrs.getQName(i);

			if(!ATTR_ATTRIBUTE_NAME.equals(attrName) && !ATTR_ATTRIBUTE_REF.equals(attrName)
					&& !ATTR_ATTRIBUTE_VALUE.equals(attrName) && !ATTR_ATTRIBUTE_DEFAULT.equals(attrName)
					&& !ATTR_ATTRIBUTE_DESC.equals(attrName))
			{
				throw new SAXException("unknown attribute '"+attrName+"' for <attribute>.");
			}
		}
	}

	private void endAttributeElement() throws SAXException {
		if(curColumn == null) throw new SAXException("unexpected </attribute> element.");
		// The attribute joins its column only at the end tag, and curAttribute is cleared so the
		// column can take a value or default child afterward.
		curColumn.addAttribute(curAttribute);
		curAttribute = null;
	}

	private void startValueElement(Attributes attrs) throws SAXException {
		if(curColumn == null) throw new SAXException("unexpected <value> element.");
		// A value element must sit directly in a column: it is rejected inside an attribute and
		// under input.
		if(curAttribute != null) throw new SAXException("unexpected <value> element.");
		if(curInput != null) throw new SAXException("<input> cannot have <value> element.");
		// Only ref and value are allowed as attribute names, and they are compared exactly.
		validateAttributesOfValue(attrs);
		String ref = attrs.getValue(ATTR_VALUE_REF);
		String value = attrs.getValue(ATTR_VALUE_VALUE);
			
		if(logger.isDebugEnabled()) logger.debug("value [ref="+ref+", value="+value+"]");

		if(StringHelper.isNull(ref) && StringHelper.isNull(value)) {
			throw new SAXException("<value> must have 'ref' or 'value' attribute.");
		}
		if(!StringHelper.isNull(ref) && !StringHelper.isNull(value)) {
			throw new SAXException("<value> cannot have both 'ref' and 'value' attributes.");
		}
		
		curValue = new Value(ref, value);
	}
	
	private void validateAttributesOfValue(Attributes attrs) throws SAXException {
		int len = attrs.getLength();
		for(int i = 0; i < len; i++) {
			String attrName = attrs.getQName(i);

			if(!ATTR_VALUE_REF.equals(attrName) && !ATTR_VALUE_VALUE.equals(attrName)) {
				throw new SAXException("unknown attribute '"+attrName+"' for <value>.");
			}
		}
	}

	private void endValueElement() throws SAXException {
		if(curColumn == null) throw new SAXException("unexpected </value> element.");
		// A non-null previous tag means the column already had a value, so a second value child
		// fails when it closes.
		Value oldVal = curColumn.setValueTag(curValue);
		if(oldVal != null) throw new SAXException("duplicated <value> element is found.");
		curValue = null;
	}

	private void startDefaultElement(Attributes attrs) throws SAXException {
		if(curColumn == null) throw new SAXException("unexpected <default> element.");
		if(curAttribute != null) throw new SAXException("unexpected <default> element.");
		// sb also serves as the open flag for both default and description, so neither can start
		// while the other is collecting text.
		if(sb != null) throw new SAXException("nested <default> element.");
		sb = new StringBuilder();
	}
	
	private void endDefaultElement() throws SAXException {
		if(sb == null) throw new SAXException("unexpected </default> element.");
		// The text gathered by characters() is passed to setDefaultValue untrimmed, after any
		// default attribute set at the column's start.
		curColumn.setDefaultValue(sb.toString());
		sb = null;
	}

	private void startDescriptionElement(Attributes attrs) throws SAXException {
		// A description is accepted only directly in submit, with no action, input or output open
		// and no text buffer active.
		if(curSubmit == null) throw new SAXException("unexpected <description> element.");
		if(curAction != null) throw new SAXException("unexpected <description> element.");
		if(curInput != null) throw new SAXException("unexpected <description> element.");
		if(curOutput != null) throw new SAXException("unexpected <description> element.");
		if(sb != null) throw new SAXException("unexpected <description> element.");
		sb = new StringBuilder();
	}
	
	private void endDescriptionElement() throws SAXException {
		if(sb == null) throw new SAXException("unexpected </description> element.");
		// Whitespace and line breaks inside the element are kept, because the buffer is stored
		// without trimming.
		curSubmit.setDescription(sb.toString());
		sb = null;
	}
}
