/*
 * Writes a service result as delimited text. writeHead sets text/plain and the encoding. The
 * writer then outputs either one error status row, or one info status row followed by every table
 * of the <output>. Values in a row are joined by the output's column separator, and each row ends
 * with its row separator. Each table definition is expanded into replaced tables, and each of
 * those gets an optional column-name row followed by count value rows. Every name and value passes
 * through escapeDelimeter, which returns the data unchanged here so that subclasses can change it.
 */
package kr.co.lansano.live.web.mapper.output.impl;

import java.io.IOException;
import java.io.Writer;
import java.text.Format;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.resources.Messages;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.util.ValueObjectUtil;
import kr.co.lansano.live.vo.ValueObject;
import kr.co.lansano.live.vo.ValueObjectAssembler;
import kr.co.lansano.live.web.mapper.element.Column;
import kr.co.lansano.live.web.mapper.element.Output;
import kr.co.lansano.live.web.mapper.element.Table;
import kr.co.lansano.live.web.mapper.type.ColumnTypeCaster;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 결과를 &lt;output&gt; 의 행 구분자(rowsep)와 컬럼 구분자(colsep)로 나눈 글로 출력하는 객체
 * 메시지와 예외는 type, code, msg, description 한 행이다.
 * table 마다 컬럼명 행(table type 에 noheader 가 있으면 생략) 다음에 값 행들을 쓴다.
 * </pre>
 */
public class DelimeterResponseWriter extends AbstractResponseWriter {

	/** logger */
	private static final Logger logger = LoggerFactory.getLogger(DelimeterResponseWriter.class);

	/** 기본 CharacterEncoding */
	protected static final String DEFAULT_ENCODING = "utf-8";

	/** 컬럼명 행을 생략하는 table type */
	private static final String TABLE_TYPE_NOHEADER = "noheader";

	public DelimeterResponseWriter(Output output) {
		super(output);
	}

	/** text/plain 과 &lt;output&gt; 의 encoding 을 설정한다. */
	@Override
	protected void writeHead(HttpServletRequest req, HttpServletResponse res) throws IOException {
		// A null encoding in the <output> falls back to utf-8. It is set before any getWriter
		// call, because the servlet writer takes its charset from the response when it is first
		// obtained.
		String encoding = StringHelper.null2string(getOutput().getEncoding(), DEFAULT_ENCODING);
		res.setContentType("text/plain");
		res.setCharacterEncoding(encoding);
	}

	@Override
	protected void writeTail(HttpServletRequest req, HttpServletResponse res) throws IOException {
		// Only flushes the writer; it does not close it.
		res.getWriter().flush();
	}

	/** 서비스 메시지를 info 행으로 쓴다. */
	@Override
	protected void writeMessage(HttpServletRequest req, HttpServletResponse res) throws IOException {
		String msg = ContextManager.getServiceContext().getMessage();
		if (msg == null) {
			// When the service context holds no message, the info text comes from message key
			// com.info.00001.
			msg = Messages.getMessages().getMessage("com.info.00001");
		}
		// The description column of the info row is always empty; with "," and "\n" as separators
		// it reads info,info,<msg>, followed by "\n".
		writeStatus(res.getWriter(), "info", "info", msg, "");
	}

	/** 예외를 error 행으로 쓴다. LiveException 이면 code 가 메시지 key 이다. */
	@Override
	protected void writeException(Throwable thr, HttpServletRequest req, HttpServletResponse res) throws IOException {
		// Throwables other than LiveException keep code "error" and use toString as the
		// description. A LiveException uses its key as the code and its localized message as the
		// description. The msg column is getMessage in both cases.
		String code = "error";
		String desc = null;
		if (thr instanceof LiveException) {
			code = ((LiveException) thr).getKey();
			desc = thr.getLocalizedMessage();
		} else {
			desc = thr.toString();
		}
		writeStatus(res.getWriter(), "error", code, thr.getMessage(), desc);
	}

	@Override
	protected void writeBody(ValueObjectAssembler voa, HttpServletRequest req, HttpServletResponse res) throws IOException {
		long stime = System.currentTimeMillis();
		Writer out = res.getWriter();
		Output output = getOutput();
		// Formats are built once per response and shared by all tables; each column looks up its
		// format by name.
		Map<String, Format> formatMap = output.buildFormatMap();
		for (int i = 0; i < output.getTableCount(); i++) {
			writeTable(output.getTable(i), voa, out, output.getRowSeperator(), output.getColumnSeperator(), formatMap);
		}
		out.flush();
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("write output is done... (").append(System.currentTimeMillis() - stime).append(" msec).").toString());
		}
	}

	@Override
	protected String getForwardPath() {
		return null;
	}

	/**
	 * table 을 쓴다. count_ref 가 있고 column 이 없으면 참조 ValueObject 의 컬럼을 모두 쓴다.
	 */
	protected void writeTable(Table table, ValueObjectAssembler voa, Writer out, String rowSep, String colSep,
			Map<String, Format> formatMap) throws IOException {
		// The table definition is expanded against the assembler's keys, and each resulting table
		// is written in turn with its own count and columns.
		Collection<Table> replacedTableSet = table.getAllReplacedTables(voa.getKeys());
		boolean noheader = table.hasTypeOf(TABLE_TYPE_NOHEADER);
		// This buffer exists only when debug logging is on; writeRow passes it to getColumnValue
		// and logs what it holds.
		StringBuilder sb = logger.isDebugEnabled() ? new StringBuilder() : null;
		for (Table replacedTable : replacedTableSet) {
			int count = replacedTable.makeCountValue(voa);
			List<Column> columns = replacedTable.getColumns();
			String countRef = replacedTable.getCountRef();
			// With a count_ref and no <column> elements, every column of the referenced
			// ValueObject is written by name. The order comes from ValueObjectUtil, and values are
			// converted by the table's type caster instead of per-column formats.
			if (!StringHelper.isNull(countRef) && columns.size() == 0) {
				ValueObject writeVO = voa.get(countRef);
				String[] columnNames = ValueObjectUtil.getColumnNames(writeVO);
				ColumnTypeCaster tc = replacedTable.getTypeCaster();
				writeRowHeader(columnNames, out, count, rowSep, colSep, noheader);
				for (int i = 0; i < count; i++) {
					writeRow(columnNames, writeVO, out, i, rowSep, colSep, tc);
				}
			} else {
				writeRowHeader(columns, out, count, rowSep, colSep, noheader);
				for (int i = 0; i < count; i++) {
					writeRow(columns, voa, out, i, rowSep, colSep, formatMap, sb);
				}
			}
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("WRITE TABLE[").append(replacedTable.getId()).append("] ").append(count).append(" records.").toString());
			}
		}
	}

	/** 컬럼명 행을 쓴다. */
	protected void writeRowHeader(List<Column> columns, Writer out, int rowCount, String rowSep, String colSep,
			boolean noheader) throws IOException {
		// noheader skips only the name row; the value rows still follow.
		if (noheader) {
			return;
		}
		for (int i = 0; i < columns.size(); i++) {
			out.write(escapeDelimeter(columns.get(i).getName()));
			// The last column ends with rowSep instead of colSep, so names a and b with "," and
			// "\n" give "a,b\n". An empty column list writes nothing, not even a row separator.
			out.write((i == columns.size() - 1) ? rowSep : colSep);
		}
	}

	/** 컬럼명 행을 쓴다. */
	protected void writeRowHeader(String[] columnNames, Writer out, int rowCount, String rowSep, String colSep,
			boolean noheader) throws IOException {
		if (noheader) {
			return;
		}
		for (int i = 0; i < columnNames.length; i++) {
			out.write(escapeDelimeter(columnNames[i]));
			out.write((i == columnNames.length - 1) ? rowSep : colSep);
		}
	}

	/** column 정의대로 idx 행을 쓴다. */
	protected void writeRow(List<Column> columns, ValueObjectAssembler voa, Writer out, int idx, String rowSep,
			String colSep, Map<String, Format> formatMap, StringBuilder sb) throws IOException {
		if (sb != null) {
			// The debug buffer is cleared for each row, so the log below covers this row only.
			sb.setLength(0);
		}
		for (int i = 0; i < columns.size(); i++) {
			Column col = columns.get(i);
			Object printObject = col.getColumnValue(idx, voa, formatMap.get(col.getFormat()), sb, false);
			// String.valueOf writes a null value as the text "null".
			out.write(escapeDelimeter(String.valueOf(printObject)));
			out.write((i == columns.size() - 1) ? rowSep : colSep);
		}
		if (logger.isDebugEnabled() && sb != null && sb.length() > 0) {
			logger.debug(new StringBuilder("columns[").append(idx).append("] with default values : ").append(sb.toString()).toString());
		}
	}

	/** ValueObject 의 idx 행을 컬럼명 순서대로 쓴다. */
	protected void writeRow(String[] columnNames, ValueObject writeVO, Writer out, int idx, String rowSep,
			String colSep, ColumnTypeCaster tc) throws IOException {
		for (int i = 0; i < columnNames.length; i++) {
			// Each raw cell is passed through the table's type caster with no format, and cells
			// are written in the same order as the header names.
			Object printObject = tc.parseOutput(writeVO.get(idx, columnNames[i]), columnNames[i], null, false);
			out.write(escapeDelimeter(String.valueOf(printObject)));
			out.write((i == columnNames.length - 1) ? rowSep : colSep);
		}
	}

	/** 값 안의 구분자를 처리한다. 기본은 그대로이다. */
	protected String escapeDelimeter(String data) {
		return data;
	}

	/** type, code, msg, description 한 행을 쓴다. */
	private void writeStatus(Writer out, String type, String code, String msg, String desc) throws IOException {
		// Status rows use the same separators as table rows, so a reader can split both kinds of
		// row the same way.
		String rowSep = getOutput().getRowSeperator();
		String colSep = getOutput().getColumnSeperator();
		out.write(escapeDelimeter(type));
		out.write(colSep);
		out.write(escapeDelimeter(StringHelper.null2void(code)));
		out.write(colSep);
		out.write(escapeDelimeter(StringHelper.null2void(msg)));
		out.write(colSep);
		out.write(escapeDelimeter(StringHelper.null2void(desc)));
		out.write(rowSep);
	}
}
