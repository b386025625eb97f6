/*
 * Writes servlet responses in a caret-and-pipe delimited text layout, inheriting the overall write
 * flow from DelimeterResponseWriter and overriding its header, row, escape and error steps. A
 * header gives "T", the row count and the column count, then optional column names, and ends with
 * a double pipe. Each row then writes its column values joined by "^" and ended by "|". Every
 * value passes through escapeDelimeter, so data can't be mistaken for separators. Errors become
 * one "!_errcode:" record, and no info message is written. The rowSep and colSep arguments are
 * ignored in favour of the class constants.
 */
package kr.co.lansano.live.web.mapper.output.impl;

import java.io.IOException;
import java.io.Writer;
import java.text.Format;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.vo.ValueObject;
import kr.co.lansano.live.vo.ValueObjectAssembler;
import kr.co.lansano.live.web.mapper.element.Column;
import kr.co.lansano.live.web.mapper.element.Output;
import kr.co.lansano.live.web.mapper.type.ColumnTypeCaster;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TrustForm output 칼럼 구분자 Writer Class
 *
 */
public class TrustFormDelimeterResponseWriter extends DelimeterResponseWriter{
	private static final Logger logger = LoggerFactory.getLogger(TrustFormDelimeterResponseWriter.class);
	
	/**
	 * 문자열 내 구분자 값에 대한 정보\n
	 * 값의 변환시 다른 구분자보다 우선 순위는 가장 높은 것으로 놓는것이 좋음
	 * 
	 */
	protected static final String DELIMETER_STRING = "^|!\\";
	
	/**
	 * Row 구분자
	 */
	protected static final String ROW_SEPERATOR = "|";
	
	/**
	 * Column 구분자
	 */
	protected static final String COL_SEPERATOR = "^"; 
	
	public TrustFormDelimeterResponseWriter(Output output) {
		super(output);
	}

	@Override
	protected void writeException(Throwable tr, HttpServletRequest req,
			HttpServletResponse res) throws IOException {
		Writer out = res.getWriter();
				
		String code = null;
		String msg = null;
		
		String svrTime = String.valueOf(System.currentTimeMillis());
		// A LiveException reports its key as the code. Any other throwable uses its raw message as
		// the code and its toString as the text, with null2void turning nulls into empty strings.
		if(tr instanceof LiveException){
			code = ((LiveException)tr).getKey();
			msg = StringHelper.null2void(tr.getLocalizedMessage());
		}else{
			code = StringHelper.null2void(tr.getMessage());
			msg = StringHelper.null2void(tr.toString());			
		}		
		
		// The description packs three pipe-separated parts, "error|code|message", into one field.
		msg = new StringBuilder("error")
			.append(ROW_SEPERATOR)
			.append(code)
			.append(ROW_SEPERATOR)
			.append(msg)
			.toString();
		
		// With code K and message M this yields
		// "!_errcode:error;errdesc:error|K|M;type:status;source:<millis>;|", where source is the
		// server time in milliseconds.
		StringBuilder sb = new StringBuilder();
		sb.append("!_errcode:");
		sb.append("error");
		sb.append(";errdesc:");
		sb.append(msg);
		sb.append(";type:");
		sb.append("status");
		sb.append(";source:");
		sb.append(svrTime);
		sb.append(";");
		sb.append(ROW_SEPERATOR);
		
		// Flushing pushes the error record to the client at once.
		out.write(sb.toString());
		out.flush();
	}

	/*
	 * (non-Javadoc)
	 * @see kr.co.lansano.live.web.mapper.output.impl.ResponseWriter#writeMessage(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void writeMessage(HttpServletRequest req, HttpServletResponse res)
			throws IOException {
		//TrustForm에서는 Message 전송 없으므로 처리 하지 않음.
	}

	/**
	 * For rowCount 3 and columns A and B this writes "T^3^2^A\^B\^||", so each name is followed by
	 * a backslash-caret pair. With noheader it writes "T^3^2^^||", which keeps the counts but
	 * leaves an empty name field.
	 */
	protected void writeRowHeader(List<Column> columns, Writer out,
			int rowCount, String rowSep, String colSep, boolean noheader)
			throws IOException {
		StringBuilder sb = new  StringBuilder();
		
		sb.append("T").append(COL_SEPERATOR);	                 //데이터 FORMAT	
		sb.append(rowCount + COL_SEPERATOR); 					 //전체 레코드 카운트
		sb.append(columns.size() + COL_SEPERATOR); 				 //칼럼 수		
		
		if(!noheader){						
			Column col = null;			
			for(int i = 0 ; i < columns.size(); i++){
				col = columns.get(i);
				sb.append(col.getName()).append("\\" + COL_SEPERATOR);				
			}
			sb.append(ROW_SEPERATOR + ROW_SEPERATOR);	
		}else{
			 sb.append(COL_SEPERATOR + ROW_SEPERATOR + ROW_SEPERATOR);
		}
		
		out.write(sb.toString());
	}

	/*
	 * (non-Javadoc)
	 * @see kr.co.lansano.live.web.mapper.output.impl.DelimeterResponseWriter#writeRowHeader(java.lang.String[], java.io.Writer, int, java.lang.String, java.lang.String, boolean)
	 */
	@Override
	protected void writeRowHeader(String[] columnNames, Writer out,
			int rowCount, String rowSep, String colSep, boolean noheader)
			throws IOException {
		// Same layout as the Column-based overload, but it takes the names straight from the
		// array.
		StringBuilder sb = new  StringBuilder();		
		
		sb.append("T").append(COL_SEPERATOR);	                 //데이터 FORMAT	
		sb.append(rowCount + COL_SEPERATOR); 					 //전체 레코드 카운트
		sb.append(columnNames.length + COL_SEPERATOR); 			 //칼럼 수		
		
		if(!noheader){	
			for(int i = 0 ; i < columnNames.length; i++){				
				sb.append(columnNames[i]).append("\\" + COL_SEPERATOR);
			}			
			sb.append(ROW_SEPERATOR + ROW_SEPERATOR);
		}else{
			 sb.append(COL_SEPERATOR + ROW_SEPERATOR + ROW_SEPERATOR);
		}
		
		out.write(sb.toString());
	}

	/*
	 * (non-Javadoc)
	 * @see kr.co.lansano.live.web.mapper.output.impl.DelimeterResponseWriter#writeRow(java.util.List, kr.co.lansano.live.vo.ValueObjectAssembler, java.io.Writer, int, java.lang.String, java.lang.String, java.util.Map, java.lang.StringBuilder)
	 */
	@Override
	protected void writeRow(List<Column> columns,
			ValueObjectAssembler voa, Writer out, int idx,
			String rowSep, String colSep,
			Map<String, Format> formatMap, StringBuilder sb)
			throws IOException {
		
		Column col = null;
		Object printObject = null;
		
		// The builder is shared across rows and is filled by getColumnValue. Clearing it here
		// keeps the debug log below limited to this row.
		if(sb != null){
			sb.setLength(0);
		}
		
		for(int i = 0 ; i < columns.size() ; i++){
			col = columns.get(i);
			
			// The Format is looked up by the column's format key, so a column whose key is absent
			// from formatMap gets a null Format.
			printObject = col.getColumnValue(idx, voa, formatMap.get(col.getFormat()), sb, false);	
			
			// String.valueOf renders a null value as the text "null" before it is escaped.
			out.write(escapeDelimeter(String.valueOf(printObject)));
			// Only the last column is closed by the row separator, so values x and y produce
			// "x^y|". An empty column list writes nothing.
			if(i == columns.size() - 1){
				out.write(ROW_SEPERATOR);
			}else{
				out.write(COL_SEPERATOR);
			}			
		}
		
		if(logger.isDebugEnabled() && sb != null && sb.length() > 0){
			logger.debug(new StringBuilder("columns[").append(idx).append("] with default values : ").append(sb.toString()).toString());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see kr.co.lansano.live.web.mapper.output.impl.DelimeterResponseWriter#writeRow(java.lang.String[], kr.co.lansano.live.vo.ValueObject, java.io.Writer, int, java.lang.String, java.lang.String, kr.co.lansano.live.web.mapper.type.ColumnTypeCaster)
	 */
	@Override
	protected void writeRow(String[] columnNames, ValueObject writeVO,
			Writer out, int idx, String rowSep, String colSep, ColumnTypeCaster tc)
			throws IOException {
		
		String colName = null;
		Object printObject = null;
		
		for(int i = 0 ; i < columnNames.length ; i++){
			colName = columnNames[i];
			
			// tc.parseOutput converts the raw value taken from writeVO at row idx for this column
			// name.
			printObject = tc.parseOutput(writeVO.get(idx, colName), colName, null, false);
			
			//Row 구분자에 대한 문자열 변환
			out.write(escapeDelimeter(String.valueOf(printObject)));
			if(i == columnNames.length - 1){
				out.write(ROW_SEPERATOR);
			}else{
				out.write(COL_SEPERATOR);
			}		
		}
	}

	/*
	 * (non-Javadoc)
	 * @see kr.co.lansano.live.web.mapper.output.impl.DelimeterResponseWriter#escapeDelimeter(java.lang.String)
	 */
	@Override
	protected String escapeDelimeter(String data) {
		// Puts a backslash before each caret, pipe, exclamation mark or backslash, so "a^b"
		// becomes "a\^b" and "c\d" becomes "c\\d". curIdx marks the start of the pending run of
		// plain characters, which is copied with one substring call.
		int curIdx = 0;
		StringBuilder sb = new StringBuilder(data.length() + 10);
		for(int i = 0 ; i < data.length() ; i++){
			char chr = data.charAt(i);
			if(DELIMETER_STRING.indexOf(chr) >= 0){
				sb.append(data.substring(curIdx, i));
				sb.append("\\").append(chr);
				curIdx = i+1;
			}
		}
		// Copies the tail after the last escaped character, which is the whole input when nothing
		// needed escaping.
		sb.append(data.substring(curIdx));
		return sb.toString();
	}
}
