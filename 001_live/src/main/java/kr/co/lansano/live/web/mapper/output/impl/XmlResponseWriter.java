package kr.co.lansano.live.web.mapper.output.impl;

import java.io.IOException;
import java.io.Writer;
import java.text.Format;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.resources.Messages;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.util.ValueObjectUtil;
import kr.co.lansano.live.util.XmlStringHelper;
import kr.co.lansano.live.vo.ValueObject;
import kr.co.lansano.live.vo.ValueObjectAssembler;
import kr.co.lansano.live.web.mapper.element.Attribute;
import kr.co.lansano.live.web.mapper.element.Column;
import kr.co.lansano.live.web.mapper.element.Output;
import kr.co.lansano.live.web.mapper.element.Table;
import kr.co.lansano.live.web.mapper.type.ColumnTypeCaster;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 결과를 XML 형식으로 출력하는 객체
 * </pre>
 *
 */
public class XmlResponseWriter extends AbstractResponseWriter {

	/** logger */
	private static final Logger logger = LoggerFactory.getLogger(XmlResponseWriter.class);
	
	/** 기본 CharacterEncoding */
	protected static final String DEFAULT_ENCODING = "utf-8";
	protected List<String> rootElements = new ArrayList<String>();
	
	public XmlResponseWriter(Output output) {
		super(output);
		// The output path is split on "/" into the root elements opened by writeHead and closed by
		// writeTail.
		rootElements = StringHelper.split(output.getPath(), "/");
	}

    /**
	 * 결과 출력 전의 헤드부분 출력
	 * 
	 * @param req
	 * @param res
	 * @throws IOException
	 */
	protected void writeHead(HttpServletRequest req, HttpServletResponse res) throws IOException {
		// The same encoding is used for the content type, the response encoding and the XML
		// declaration, so the declared charset matches the bytes actually sent.
		String encoding = StringHelper.null2string(getOutput().getEncoding(), DEFAULT_ENCODING);

		res.setContentType(new StringBuilder().append("text/xml;charset=").append(encoding).toString());
		res.setCharacterEncoding(encoding);
		res.setHeader("Cache-Control", "no-cache");
		res.setHeader("Pragma", "no-cache");

		// The encoding must be set before getWriter is first called, otherwise the writer ignores
		// it.
		Writer out = res.getWriter();
		out.write(new StringBuilder().append("<?xml version='1.0' encoding='").append(encoding).append("'?>").toString());
		out.write(LINE_SEPARATOR);
		
		// For root elements [a, b] this writes <a><b>; writeTail closes them as </b></a>.
		for ( int i=0; i < rootElements.size(); i++ ) {
			out.write("<");
			out.write(rootElements.get(i));
			out.write(">");
		}
		
		// Flushing commits the response, so headers set after this point are ignored.
		out.flush();

	}

	/**
	 * 결과 출력 후의 테일부분 출력
	 * 
	 * @param req
	 * @param res
	 * @throws IOException
	 */
	protected void writeTail(HttpServletRequest req, HttpServletResponse res) throws IOException {
		Writer out = res.getWriter();
		
		for ( int i=rootElements.size()-1; i >= 0; i-- ) {
			out.write("</");
			out.write(rootElements.get(i));
			out.write(">");
		}
		
		out.flush();
	}

	/**
	 * 예외 발생시 결과 출력
	 * 
	 * @param tr
	 * @param req
	 * @param res
	 * @throws IOException
	 */
	protected void writeException(Throwable tr, HttpServletRequest req,
			HttpServletResponse res) throws IOException {
		Writer out = res.getWriter();
		String code = "error", msg = null, desc = null;
		
		// A LiveException reports its key as the code; any other throwable keeps the code "error"
		// and uses toString() as its description.
		if ( tr instanceof LiveException ) {
			LiveException ee = (LiveException) tr;
			// null2void keeps null out of escapeCData.
			msg = StringHelper.null2void(tr.getMessage());
			desc = StringHelper.null2void(tr.getLocalizedMessage());
			code = ee.getKey();
		}
		else {
			msg = StringHelper.null2void(tr.getMessage());
			desc = StringHelper.null2void(tr.toString());
		}
		
		out.write("<message>");
		out.write("<type>error</type>");
		out.write("<code><![CDATA[");
		out.write(escapeCData(StringHelper.null2void(code)));
		out.write("]]></code>");
		out.write("<msg><![CDATA[");
		out.write(escapeCData(msg));
		out.write("]]></msg>");
		out.write("<description><![CDATA[");
		out.write(escapeCData(desc));
		out.write("]]></description>");
		out.write("</message>");
		out.write(LINE_SEPARATOR);
	}

	/**
	 * 메시지 출력
	 * 
	 * @param req
	 * @param res
	 * @throws IOException
	 */
	protected void writeMessage(HttpServletRequest req, HttpServletResponse res) throws IOException {
		Writer out = res.getWriter();
		String code = "info", msg = ContextManager.getServiceContext().getMessage();
		
		// Without a message in the service context, the default info message is used.
		if ( msg == null ) msg = Messages.getMessages().getMessage("com.info.00001");
		
		out.write("<message>");
		out.write("<type>info</type>");
		out.write("<code>");
		out.write(code);
		out.write("</code>");
		out.write("<msg>");
		// Unlike the error path, the message is entity-escaped rather than wrapped in CDATA.
		out.write(XmlStringHelper.escapeEntity(msg));
		out.write("</msg>");
		out.write("<description></description>");
		out.write("</message>");
		out.write(LINE_SEPARATOR);
	}

	/**
	 * 결과 출력
	 * 
	 * @param voa
	 * @param req
	 * @param res
	 * @throws IOException
	 */
	protected void writeBody(ValueObjectAssembler voa, HttpServletRequest req,
			HttpServletResponse res) throws IOException {
		final long stime = System.currentTimeMillis();
		Writer out = res.getWriter();
		Output output = getOutput();
		// The format map is built once and shared by all tables of this output.
		Map<String, Format> formatMap = output.buildFormatMap();
		
		Table tbl = null;
		final int icnt = output.getTableCount();
		
		for ( int i=0; i < icnt; i++ ) {
			tbl = output.getTable(i);

			// Every table receives the same row and column separators from the output.
			writeTable(tbl, voa, out, output.getRowSeperator(), output.getColumnSeperator(), formatMap);
		}
		
		out.flush();
		
		if ( logger.isDebugEnabled() )
			logger.debug(new StringBuilder().append("write output is done... (")
											.append(System.currentTimeMillis() - stime)
											.append(" msec).").toString());
	}

	/**
	 * output의 포워딩 경로 <-- 여기서는 지원하지 않음. null 반환
	 * 
	 * @return
	 */
	protected String getForwardPath() {
		// This writer writes directly to the response and never forwards.
		return null;
	}

	/**
	 * 테이블 정보를 출력
	 * 
	 * @param table
	 * @param voa
	 * @param out
	 * @param rowSep
	 * @param colSep
	 * @param formatMap
	 * @throws IOException
	 */
	private void writeTable(Table table, ValueObjectAssembler voa,
			Writer out, String rowSep, String colSep, Map<String, Format> formatMap) throws IOException {
		
		// One configured table may expand into several tables, depending on the assembler keys.
		// Each one is written in turn.
		Collection<Table> replacedTableSet = table.getAllReplacedTables(voa.getKeys());
		Iterator<Table> itor = replacedTableSet.iterator();
		Table replacedTable = null;
		// The huge type is read from the configured table and applies to every table expanded from
		// it.
		boolean isHuge = table.hasTypeOf("huge");
		
		while ( itor.hasNext() ) {
			replacedTable = itor.next();

			if ( isHuge ) writeTableByDelimiter(replacedTable, voa, out, formatMap, rowSep, colSep);
			else writeTableByXml(replacedTable, voa, out, formatMap);
		}
	}

	/**
	 * 테이블 정보를 XML 요소로 출력
	 * 
	 * @param replacedTable
	 * @param voa
	 * @param out
	 * @param formatMap
	 * @throws IOException
	 */
	private void writeTableByXml(Table replacedTable, ValueObjectAssembler voa,
			Writer out, Map<String, Format> formatMap) throws IOException {
		final int count = replacedTable.makeCountValue(voa);	// 컬럼들에 대한 출력 레코드 건수
		
		List<String> tableIds = replacedTable.getIds();
		String tableId = replacedTable.getLastId();
		List<Column> columns = replacedTable.getColumns();
		
		// The path wrappers are written even when count is 0, so an empty table still emits its
		// parent elements.
		writeTablePathBegin(tableIds, out);
		
		String tableIdBegin = null, tableIdEnd = null;
		
		// Without a table id, each row's column elements are written with no element around them.
		if ( StringHelper.isNull(tableId) ) {
			tableIdBegin = "";
			tableIdEnd = "";
		} else {
			tableIdBegin = new StringBuilder().append("<").append(tableId).append(">").toString();
			tableIdEnd = new StringBuilder().append("</").append(tableId).append(">").toString();
		}
		
		StringBuilder sb = null;
		// sb stays null unless debug logging is on, so rows skip collecting default-value details
		// otherwise.
		if ( logger.isDebugEnabled() ) sb = new StringBuilder();
		
		// -- table에 대한 값 설정. countRef 값이 설정되어 있고, column 요소가 설정되어 있지 않을 때,
		//    VO를 참조하여 자동으로 값 생성
		String countRef = replacedTable.getCountRef();
		
		// With countRef set and no column elements configured, the columns are taken from the
		// names in the referenced VO. Each value then passes through the table's type caster.
		if ( !StringHelper.isNull(countRef) && columns.size() == 0 ) {
			ValueObject writeVO = voa.get(countRef);
			String[] columnNames = ValueObjectUtil.getColumnNames(writeVO);
			ColumnTypeCaster tc = replacedTable.getTypeCaster();
						
			for ( int i=0; i < count; i++ ) {
				out.write(tableIdBegin);
				writeRowByXml(columnNames, writeVO, out, i, tc, sb);
				out.write(tableIdEnd);
			}
		} else {
			for ( int i=0; i < count; i++ ) {
				out.write(tableIdBegin);
				writeRowByXml(columns, voa, out, i, formatMap, sb);
				out.write(tableIdEnd);
			}
		}

		writeTablePathEnd(tableIds, out);
		out.flush();
		
		if ( logger.isDebugEnabled() )
			logger.debug(new StringBuilder().append("WRITE TABLE[").append(tableId)
											.append("] ").append(count).append(" records.").toString());
	}
	
	/**
	 * table 타입 huge로 지정시 테이블 정보 출력
	 * 
	 * @param replacedTable
	 * @param voa
	 * @param out
	 * @param formatMap
	 * @param rowSep
	 * @param colSep
	 * @throws IOException
	 */
	private void writeTableByDelimiter(Table replacedTable, ValueObjectAssembler voa, 
			Writer out, Map<String, Format> formatMap, String rowSep, String colSep) throws IOException {
		final int count = replacedTable.makeCountValue(voa);	// 컬럼들에 대한 출력 레코드 건수
		
		List<String> tableIds = replacedTable.getIds();
		String tableId = replacedTable.getLastId();
		List<Column> columns = replacedTable.getColumns();
		
		writeTablePathBegin(tableIds, out);
		
		// With no records, the table element and its CDATA block are left out entirely, but the
		// path wrappers around it are still written.
		if ( count > 0 ) {
			out.write("<");
			out.write(tableId);
			out.write(" type=\"_huge_\" rowsep=\"");
			out.write(rowSep);
			out.write("\" colsep=\"");
			out.write(colSep);
			out.write("\">");
			out.write(LINE_SEPARATOR);
			// All rows of a huge table go into one CDATA block. Only the values pass through
			// escapeCData; the header names are written as they are.
			out.write("<![CDATA[");

			StringBuilder sb = null;
			if ( logger.isDebugEnabled() ) sb = new StringBuilder();
			
			// -- table에 대한 값 설정. countRef 값이 설정되어 있고, column 요소가 설정되어 있지 않을 때,
			//    VO를 참조하여 자동으로 값 생성
			String countRef = replacedTable.getCountRef();
			
			if ( !StringHelper.isNull(countRef) && columns.size() == 0 ) {
				ValueObject writeVO = voa.get(countRef);
				String[] columnNames = ValueObjectUtil.getColumnNames(writeVO);
				ColumnTypeCaster tc = replacedTable.getTypeCaster();
			
				// The header row comes before the data rows. For columns [a, b, c] with colSep ","
				// and rowSep ";" it writes "a,b,c;".
				writeRowHeaderByDelimiter(columnNames, out, rowSep, colSep);
				
				for ( int i=0; i < count; i++ ) {
					writeRowByDelimiter(columnNames, writeVO, out, i, rowSep, colSep, tc, sb);
				}
			} else {
				writeRowHeaderByDelimiter(columns, out, rowSep, colSep);

				for ( int i=0; i < count; i++ ) {
					writeRowByDelimiter(columns, voa, out, i, rowSep, colSep, formatMap, sb);
				}
			}
			
			out.write("]]>");
			out.write("</");
			out.write(tableId);
			out.write(">");
			out.write(LINE_SEPARATOR);
		}
		writeTablePathEnd(tableIds, out);
		out.flush();
		
		if ( logger.isDebugEnabled() )
			logger.debug(new StringBuilder().append("WRITE TABLE[").append(tableId)
											.append("] ").append(count).append(" records.").toString());
	}
	
	/**
	 * 칼럼 정보들 출력
	 * 
	 * @param columns
	 * @param voa
	 * @param out
	 * @param idx
	 * @param formatMap
	 * @param sb
	 * @throws IOException
	 */
	private void writeRowByXml(List<Column> columns, ValueObjectAssembler voa, Writer out, 
				int idx, Map<String, Format> formatMap, StringBuilder sb) throws IOException {
		Column col = null;
		
		// The builder is cleared per row so the debug line lists only this row's default values.
		if ( sb != null ) sb.setLength(0);

		for ( int i=0; i < columns.size(); i++ ) {
			col = columns.get(i);
			
			writeColumnByXml(col, voa, out, idx, formatMap, sb);
		}
		
		if ( logger.isDebugEnabled() && sb != null && sb.length() > 0 ) 
			logger.debug(new StringBuilder().append("columns[").append(idx)
											.append("] with default values : ")
											.append(sb.toString()).toString());
	}
	
	/**
	 * 칼럼 하나에 대한 값 출력
	 * 
	 * @param col
	 * @param voa
	 * @param out
	 * @param idx
	 * @param formatMap
	 * @param sb
	 * @throws IOException
	 */
	private void writeColumnByXml(Column col, ValueObjectAssembler voa, Writer out, int idx, Map<String, Format> formatMap, StringBuilder sb) throws IOException {
		Object printObject = null;
		String colName = null;
		
		// An extended column turns into extendCount elements for this row. Each element takes its
		// name, value and attributes from the map built for row idx, indexed by i.
		if ( col.hasExtendRef() ) {
			Map<String, Object> extendRefMap = col.getExtendRef(voa, idx);
			final int extendCount = col.getExtendCount(extendRefMap);
			
			for ( int i=0; i < extendCount; i++ ) {
				printObject = col.getColumnValue(i, extendRefMap, formatMap.get(col.getFormat()), true, sb, true);
				colName = col.getName(i, extendRefMap);
				
				out.write("<");
				out.write(colName);
				writeColumnAttribute(col, extendRefMap, out, i);
				out.write(">");
				// String.valueOf writes a null value as the text "null".
				out.write(String.valueOf(printObject));
				out.write("</");
				out.write(colName);
				out.write(">");
			}
		} else {
			printObject = col.getColumnValue(idx, voa, formatMap.get(col.getFormat()), true, sb, true);
			colName = col.getName(idx, voa);

			out.write("<");
			out.write(colName);
			writeColumnAttribute(col, voa, out, idx);
			out.write(">");
			out.write(String.valueOf(printObject));
			out.write("</");
			out.write(colName);
			out.write(">");
		}
	}
	
	/**
	 * 칼럼 정보들을 출력 => 출력할 칼럼 정보를 알 수 없는 경우
	 * 
	 * @param columnNames
	 * @param vo
	 * @param out
	 * @param idx
	 * @param tc
	 * @param sb
	 * @throws IOException
	 */
	private void writeRowByXml(String[] columnNames, ValueObject vo, Writer out,
			int idx, ColumnTypeCaster tc, StringBuilder sb) throws IOException {
		String colName = null;
		Object printObject = null;
		
		for ( int i=0; i < columnNames.length; i++ ) {
			colName = columnNames[i];
			printObject = tc.parseOutput(vo.get(idx, colName), colName, null, true);
			
			out.write("<");
			out.write(colName);
			out.write(">");
			out.write(String.valueOf(printObject));
			out.write("</");
			out.write(colName);
			out.write(">");
		}
	}
	
	/**
	 * 칼럼 하나에 대한 속성 값들을 출력
	 * 
	 * @param col
	 * @param voa
	 * @param out
	 * @param idx
	 * @throws IOException
	 */
	private void writeColumnAttribute(Column col, ValueObjectAssembler voa, Writer out, int idx) throws IOException {
		Attribute attr = null;
		Object printObject = null;
		
		// Attribute values are entity-escaped because they sit inside double quotes.
		for ( int i=0; i < col.getAttributeCount(); i++ ) {
			attr = col.getAttribute(i);
			printObject = attr.getAttributeValue(idx, voa, true);
			
			out.write(" ");
			out.write(attr.getName(idx, voa));
			out.write("=\"");
			out.write(XmlStringHelper.escapeEntity(String.valueOf(printObject)));
			out.write("\"");
		}
	}
	
	/**
	 * 칼럼 하나에 대한 속성 값들을 출력
	 * 
	 * @param col
	 * @param map
	 * @param out
	 * @param idx
	 * @throws IOException
	 */
	private void writeColumnAttribute(Column col, Map<String, Object> map, Writer out, int idx) throws IOException {
		Attribute attr = null;
		Object printObject = null;
		
		for ( int i=0; i < col.getAttributeCount(); i++ ) {
			attr = col.getAttribute(i);
			printObject = attr.getAttributeValue(idx, map, true);
			
			out.write(" ");
			out.write(attr.getName(idx, map));
			out.write("=\"");
			out.write(XmlStringHelper.escapeEntity(String.valueOf(printObject)));
			out.write("\"");
		}
	}

	/**
	 * 테이블 헤더 정보를 출력
	 * 
	 * @param columns
	 * @param out
	 * @param rowSep
	 * @param colSep
	 * @throws IOException
	 */
	private void writeRowHeaderByDelimiter(List<Column> columns, Writer out, String rowSep, String colSep) throws IOException {
		Column col = null;
		
		for ( int i=0; i < columns.size(); i++ ) {
			col = columns.get(i);

			out.write(col.getName());
			if ( i == (columns.size() - 1) ) out.write(rowSep);
			else out.write(colSep);
		}
	}
	
	/**
	 * 테이블 헤더 정보를 출력
	 * 
	 * @param columnNames
	 * @param out
	 * @param rowSep
	 * @param colSep
	 * @throws IOException
	 */
	private void writeRowHeaderByDelimiter(String[] columnNames, Writer out, String rowSep, String colSep) throws IOException {
		for ( int i=0; i < columnNames.length; i++ ) {
			out.write(columnNames[i]);
			if ( i == (columnNames.length - 1) ) out.write(rowSep);
			else out.write(colSep);
		}
	}

	/**
	 * 칼럼 정보들 출력
	 * 
	 * @param columns
	 * @param voa
	 * @param out
	 * @param idx
	 * @param rowSep
	 * @param colSep
	 * @param formatMap
	 * @param sb
	 * @throws IOException
	 */
	private void writeRowByDelimiter(List<Column> columns, ValueObjectAssembler voa, Writer out, 
			int idx, String rowSep, String colSep, Map<String, Format> formatMap, 
			StringBuilder sb) throws IOException {
		Column col = null;
		Object printObject = null;
		
		// The builder is cleared per row so the debug line lists only this row's default values.
		if ( sb != null ) sb.setLength(0);

		for ( int i=0; i < columns.size(); i++ ) {
			col = columns.get(i);
			printObject = col.getColumnValue(idx, voa, formatMap.get(col.getFormat()), true, sb, false);
			
			out.write(escapeCData(String.valueOf(printObject)));
			// The last column gets rowSep instead of colSep, so a row ends "1,2,3;" with no
			// trailing column separator.
			if ( i == (columns.size() - 1) ) out.write(rowSep);
			else out.write(colSep);
		}
		
		if ( logger.isDebugEnabled() && sb != null && sb.length() > 0 ) 
			logger.debug(new StringBuilder().append("columns[").append(idx)
											.append("] with default values : ")
											.append(sb.toString()).toString());
	}
	
	/**
	 * 칼럼 정보들을 출력 => 출력할 칼럼 정보를 알 수 없는 경우
	 * 
	 * @param columnNames
	 * @param vo
	 * @param out
	 * @param idx
	 * @param rowSep
	 * @param colSep
	 * @param tc
	 * @param sb
	 * @throws IOException
	 */
	private void writeRowByDelimiter(String[] columnNames, ValueObject vo, Writer out, 
			int idx, String rowSep, String colSep, ColumnTypeCaster tc, StringBuilder sb) throws IOException {
		String colName = null;
		Object printObject = null;
		
		for ( int i=0; i < columnNames.length; i++ ) {
			colName = columnNames[i];
			printObject = tc.parseOutput(vo.get(idx, colName), colName, null, false);
			
			out.write(escapeCData(String.valueOf(printObject)));
			if ( i == (columnNames.length - 1) ) out.write(rowSep);
			else out.write(colSep);
		}
	}

	/**
	 * CDATA 구간 안에 출력할 문자열의 종료 시퀀스를 분리
	 */
	private static String escapeCData(String value) {
		// The value sits inside a CDATA section, so any "]]>" would end the section early. Each
		// one is split across two sections instead. For example, "a]]>b" becomes
		// "a]]]]><![CDATA[>b", which a parser reads back as "a]]>b". The value must not be null;
		// callers pass null2void or String.valueOf results.
		return value.replace("]]>", "]]]]><![CDATA[>");
	}

	/**
	 * 마지막 id를 제외한 테이블 경로의 시작 요소들을 출력
	 */
	private void writeTablePathBegin(List<String> tableIds, Writer out) throws IOException {
		// Every id except the last becomes a wrapper element; the last id is the per-row element.
		// For ids [a, b, row] this writes <a><b>. With zero or one id nothing is written.
		if ( tableIds != null && tableIds.size() > 1 ) {
			for ( int i=0; i < tableIds.size() - 1; i++ ) {
				out.write("<");
				out.write(tableIds.get(i));
				out.write(">");
			}
		}
	}
	
	/**
	 * 마지막 id를 제외한 테이블 경로의 종료 요소들을 역순으로 출력
	 */
	private void writeTablePathEnd(List<String> tableIds, Writer out) throws IOException {
		if ( tableIds != null && tableIds.size() > 1) {
			// Starts at size-2 so the last id is skipped, closing in reverse of
			// writeTablePathBegin. For [a, b, row] this writes </b></a>.
			for ( int i=tableIds.size() - 2; i >= 0; i-- ) {
				out.write("</");
				out.write(tableIds.get(i));
				out.write(">");
			}
		}
	}
}
