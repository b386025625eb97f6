/*
 * Serves an HTML page that lists the service-call log lines matching request parameters for a
 * chosen date. execute copies each search parameter into a ValueObject, fills in the IP and date
 * defaults and opens the log through getLogInputStreamReader. Each line passes through
 * parseLogLine, a self-monitoring exclusion and the column filters before it joins a list.
 * showServiceCallList then writes a search form and a table whose trid and service-name cells open
 * the lmon and sview pages. Column and search-key lists come from the service-context roles
 * "smon.format" and "smon.searchkeys", with the built-in arrays as fallback.
 */
package kr.co.lansano.live.admin.monitor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.log.io.LogInputStreamReader;
import kr.co.lansano.live.util.DateHelper;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.vo.ValueObject;
import kr.co.lansano.live.vo.ValueRow;
import kr.co.lansano.live.web.action.WebActionForward;

public class ServiceCallViewWebAction extends LogViewWebAction {

	/**
	 * Hides the inherited constant of the same name; both hold "node".
	 */
	public static final String NODE_PARAM = "node";

	/**
	 * must match the format of the service call log line
	 */
	public static final String ITEM_TIME = "time";
	public static final String ITEM_NODE = "node";
	public static final String ITEM_TRID = "tr_id";
	public static final String ITEM_USERID = "user_id";
	public static final String ITEM_IPADDR = "ip_addr";
	public static final String ITEM_SVCURL = "svc_url";
	public static final String ITEM_TOTALMSEC = "total_msec";
	public static final String ITEM_SVCNAME = "svc_name";
	public static final String ITEM_OPNAME = "op_name";
	public static final String ITEM_SVCMSEC = "svc_msec";
	public static final String ITEM_SUCCYN = "succ_yn";
	public static final String ITEM_RETCOUNT = "ret_count";

	public static final String DEFAULT_LOGTIME_PATTERN = "yyyy.MM.dd HH:mm:ss";

	/**
	 * Positions match the '|' separated fields of a log line; getColumnNames uses this array when
	 * the "smon.format" role yields no names.
	 */
	protected String[] defaultColumns = new String[] { ITEM_TIME,
			ITEM_NODE,
			ITEM_TRID,
			ITEM_USERID,
			ITEM_IPADDR,
			ITEM_SVCURL,
			ITEM_TOTALMSEC,
			ITEM_SVCNAME,
			ITEM_OPNAME,
			ITEM_SVCMSEC,
			ITEM_SUCCYN,
			ITEM_RETCOUNT
	};

	/**
	 * Request parameter names read into the search; DATE_PARAM selects the file and is skipped
	 * during row matching.
	 */
	protected String[] searchColumns = new String[] {
			ITEM_TRID,
			ITEM_USERID,
			ITEM_IPADDR,
			ITEM_SVCURL,
			ITEM_TOTALMSEC,
			ITEM_SVCNAME,
			ITEM_OPNAME,
			ITEM_SVCMSEC,
			ITEM_SUCCYN,
			ITEM_RETCOUNT,
			DATE_PARAM
	};

	/**
	 * logUrl and svcInfoUrl are link targets in the page and are also excluded as service names
	 * from the list.
	 */
	protected String logUrl = "lmon.live";
	protected String logtimePattern = DEFAULT_LOGTIME_PATTERN;
	protected String svcInfoUrl = "svc.live";
	protected String cssUrl = null;
	/**
	 * When true and the request gives no ip_addr, the filter defaults to the caller's remote
	 * address.
	 */
	protected boolean isIpRequired = false;

	/**
	 * Column whose value is compared with the monitoring URLs to drop this tool's own calls.
	 */
	protected String svcKey = ITEM_SVCNAME;

	public void setLogUrl(String url) {
		this.logUrl = url;
	}

	public void setLogTimePattern(String pattern) {
		this.logtimePattern = pattern;
	}

	public void setServiceInfoUrl(String url) {
		this.svcInfoUrl = url;
	}

	public void setCssUrl(String url) {
		this.cssUrl = url;
	}

	public void setIpRequired(String isRequired)
	{
		// Boolean.valueOf(String) is true only for "true", ignoring case; null and any other text
		// give false.
		this.isIpRequired = Boolean.valueOf(isRequired);
	}

	public void setSvcKey(String key)
	{
		this.svcKey = key;
	}

	/**
	 * 검색 조건에 맞는 서비스콜 로그를 읽어 목록으로 표시
	 */
	@Override
	public WebActionForward execute(HttpServletRequest request, HttpServletResponse response) throws Exception {

		//all requested parameters
		ValueObject searchVO = new ValueObject();
		String[] searchColumnNames = this.getSearchColumnNames();
		for(String keyName	:	searchColumnNames)
		{
			searchVO.set(keyName
						,request.getParameter(keyName));
		}

		// "*" clears the IP filter, so every address matches even when isIpRequired is set.
		if(StringHelper.strEquals(searchVO.getString(ITEM_IPADDR), "*"))
		{
			searchVO.set(ITEM_IPADDR, "");
		}
		else if(this.isIpRequired && StringHelper.isNull(searchVO.getString(ITEM_IPADDR)))
		{
			searchVO.set(ITEM_IPADDR, StringHelper.null2void(request.getRemoteAddr()));
		}

		Date date = null;
		// With no date parameter the current time is used. The chosen date is written back as
		// yyyyMMddHH so the form and the lmon links carry it.
		if(StringHelper.isNull(searchVO.getString(DATE_PARAM))) {
			date = new Date();
		}
		else {
			date = DateHelper.stringToDate(searchVO.getString(DATE_PARAM));
		}searchVO.set(DATE_PARAM, DateHelper.toString(date,"yyyyMMddHH", Locale.getDefault()));

		/**
		 * 일반적으로 Batch의 경우 batch name을 context로 지정하기 때문에 별도로 지정하지 않음
		 */
		LogInputStreamReader reader = null;
		try {
			// An empty context is passed. A missing file renders the form with a message row, and
			// null is returned because the response is already written.
			reader = getLogInputStreamReader("", date);
		}
		catch (FileNotFoundException e)
		{
			this.showFileNotFoundMessage(response, request.getRequestURI(), searchVO);
			e.printStackTrace();
			return null;
		}

		/**
		 * 조건에 맞는 서비스콜 로그를 목록으로 수집
         */
		ValueObject listVO = new ValueObject();
		// Used only to check that a line's time field fits logtimePattern.
		SimpleDateFormat sdf = new SimpleDateFormat(logtimePattern);
		// The current action's own service name comes from the diagnostic context. A null column
		// value compares as the text "null" through String.valueOf.
		Map diagMap = ContextManager.getDiagnosticContext();
		String monitorUrl = (String)diagMap.get("live.web.action.svcname");
		try {
			String logline = null;
			Map<String, Object> command = null;
			while((logline = reader.readLine()) != null)
			{
				command = this.parseLogLine(logline, sdf);
				// parseLogLine returns null for lines whose time field does not parse, such as
				// continuation or stack-trace lines.
				if(command == null) continue;

				//log 메시지가 Live자체의 모니터링과 관련된 서비스인 경우는 제외.
				if(StringHelper.strEquals(monitorUrl, String.valueOf(command.get(this.svcKey)))
				|| StringHelper.strEquals(this.logUrl, String.valueOf(command.get(this.svcKey)))
				|| StringHelper.strEquals(this.svcInfoUrl, String.valueOf(command.get(this.svcKey)))) {
					continue;
				}

				//로깅정보를 조건에 따라 취사선별
				boolean isMatch = false;
				// Criteria are ANDed: the first failing column breaks out with isMatch false.
				// isMatch becomes true only after a non-date column is checked, so a search list
				// holding only the date key keeps no rows.
				for(String key	:	searchColumnNames)
				{
					if(StringHelper.strEquals(key, DATE_PARAM))
					{
						continue;
					}
					else if(StringHelper.strEquals(key, ITEM_TOTALMSEC)
							||  StringHelper.strEquals(key, ITEM_SVCMSEC))
					{
						// Elapsed-time columns act as minimums. With total_msec=500, a row with
						// 730 passes and one with 120 fails.
						if(StringHelper.isNull(searchVO.getString(key))
								|| isAtLeast(searchVO.getString(key), command.get(key))) {
							isMatch = true;
						} else {
							isMatch = false;
							break;
						}
					}
					else
					{
						// Other columns need an exact string match; an empty parameter matches any
						// value.
						if(StringHelper.isNull(searchVO.getString(key))
								|| StringHelper.strEquals(searchVO.getString(key), String.valueOf(command.get(key)))) {
							isMatch = true;
						} else {
							isMatch = false;
							break;
						}
					}
				}

				//if match, rows add
				if(!isMatch) continue;

				// Rows are kept in file order; showServiceCallList prints them in reverse.
				listVO.addRow(command);
			}
		}
		finally {
			// Runs even if parsing throws, so the reader is released on every path past its
			// opening.
			reader.close();
		}

		return showServiceCallList(response, listVO, request.getRequestURI(), searchVO);
	}

	/**
	 * 기본적으로 property 파일에서 로그 라인의 각 아이템들을  읽을 수 있도록 하며,
	 * property 파일에서 지정된 column이 없는 경우에는 predefined 로그 format으로 가정
	 * 한다.
	 */
	protected String[] getColumnNames()
	{
		// Reads a '|' separated list of column names from the service context, evaluated anew on
		// every call.
		String columns = (String)ContextManager.getServiceContext().getRole("smon.format");
		List<String> columnNames = StringHelper.split(columns, "|");
		if(columnNames != null && columnNames.size() > 0)
		{
			return columnNames.toArray(new String[0]);
		}
		return this.defaultColumns;
	}

	protected String[] getSearchColumnNames()
	{
		String columns = (String)ContextManager.getServiceContext().getRole("smon.searchkeys");
		List<String> columnNames = StringHelper.split(columns, "|");
		if(columnNames != null && columnNames.size() > 0)
		{
			return columnNames.toArray(new String[0]);
		}
		return this.searchColumns;
	}

	/**
	 * 서비스콜 로그의 라인을 parsing하여 데이터 리스트로 생성. 가장 기본적인 포맷은 제공
	 * 하지만, 기관별로 포맷을 다르게 할 경우에는 이 메소드를 구현 확장하면 된다.
	 */
	protected Map<String, Object> parseLogLine(String logLine, SimpleDateFormat sdf) {

		HashMap<String, Object> rowMap = new HashMap<String, Object>();
		// Splits the trimmed line on '|'. The column count and an empty string are passed so each
		// piece can be keyed by position below.
		List<String> split = StringHelper.split(logLine.trim(), "|", this.getColumnNames().length, "");

		for(int i = 0; i < split.size(); i++)
		{
			// Pieces are keyed by the column name at the same index; getColumnNames is called on
			// each pass.
			rowMap.put(this.getColumnNames()[i], split.get(i));
		}

		try {
			// A row without a "time" key makes get return null, and toString throws
			// NullPointerException. The catch turns that, or a ParseException, into a skipped
			// line.
			sdf.parse(rowMap.get("time").toString()); //check : 시간포맷 검사 time 검사
		} catch (Exception e) {
			return null;
		}

		return rowMap;
	}

	/**
	 * Writes the page straight to the response and returns null, so no forward follows.
	 */
	protected WebActionForward showServiceCallList(HttpServletResponse response, ValueObject listVO, String requestURI, ValueObject paramVO) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.print("<!doctype html><head><title>smon.live</title>");
		if(!StringHelper.isNull(cssUrl)) {
			out.print("<link rel='stylesheet' type='text/css' href='"); out.print(this.cssUrl); out.println("'/>");
		}
		out.println("<script language='javascript'>");
		// The yyyyMMddHH value is inserted unquoted, so JavaScript reads the digits as a number
		// literal and concatenates them into the URL.
		out.print("function lmon(trid,ctx) { window.open('"); out.print(logUrl); out.println("?trid='+trid+'&ctx='+ctx+'&date='+" + paramVO.getString(DATE_PARAM) + ",'_blank','menubar=0,resizable=1,toolbar=0,location=0,scrollbars=1');}");
		out.print("function sview(svcname) { window.open('"); out.print(svcInfoUrl); out.println("?name='+svcname,'_blank','menubar=0,resizable=1,toolbar=0,location=0,scrollbars=1');}");
		out.print("</script>");
		out.print("</head><body>");

		String[] searchColumns = this.getSearchColumnNames();
		out.print("<form id='req' action='" + escapeHtml(requestURI) + "' method='GET'>");
		if(searchColumns != null && searchColumns.length > 0)
		{
			for(String key : searchColumns)
			{
				// Echoed values come from the request, so they pass through escapeHtml before
				// entering the single-quoted attribute.
				out.print(key + ": <input type='text' name='" + key + "' value='" + escapeHtml(StringHelper.null2string(paramVO.getString(key), "")) + "'/> ");
			}
		}
		out.print("<input type='submit' value='submit'/>");
		out.print("</form>");

		out.print("<table border='1'>");
		out.print("<tr>");
		for(int i = 0; i < this.getColumnNames().length; i++)
		{
			out.print("<th>");
			out.print(this.getColumnNames()[i]);
			out.print("</th>");
		}
		out.print("</tr>");

		// Walks from the last index to 0, so lines read last appear at the top.
		for(int i = listVO.size() - 1; i >= 0; i--) {
			writeRow(listVO.getRow(i), out);
		}

		out.print("</table>");
		out.print("</body></html>");
		return null;
	}

	protected void writeRow(ValueRow row, PrintWriter out)
	{
		String colValue = null;
		String colName = null;
		out.print("<tr>");
		for(int i = 0; i < this.getColumnNames().length; i++) {
			colName = this.getColumnNames()[i];
			colValue = row.getString(colName, "");
			if(ITEM_TRID.equals(colName)) {
				// The transaction cell opens lmon with the trid and uses user_id as the ctx value.
				// Each value is escaped for a JavaScript string and then for the HTML attribute
				// that holds the onclick code.
				out.print("<td class='link' onclick='lmon(\""); out.print(escapeHtml(escapeJs(colValue))); out.print("\",\""); out.print(escapeHtml(escapeJs(row.getString(ITEM_USERID, "")))); out.print("\")'>"); out.print(escapeHtml(colValue));
			}
			else if(ITEM_SVCNAME.equals(colName)) {
				out.print("<td class='link' onclick='sview(\""); out.print(escapeHtml(escapeJs(colValue))); out.print("\")'>"); out.print(escapeHtml(colValue));
			}
			else {
				out.print("<td>"); out.print(escapeHtml(colValue));
			}
			out.print("</td>");
		}
		out.println("</tr>");
	}

	/**
	 * Writes the same header and search form as the list page, then a single row spanning every
	 * column in place of data.
	 */
	protected WebActionForward showFileNotFoundMessage(HttpServletResponse response, String requestURI, ValueObject paramVO) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();

		//파라미터 입력폼 표시 부분
		out.print("<!doctype html><head><title>smon.live</title>");
		if(!StringHelper.isNull(cssUrl)) {
			out.print("<link rel='stylesheet' type='text/css' href='"); out.print(this.cssUrl); out.println("'/>");
		}
		out.println("<script language='javascript'>");
		out.print("function lmon(trid,ctx) { window.open('"); out.print(logUrl); out.println("?trid='+trid+'&ctx='+ctx+'&date='+" + paramVO.getString(DATE_PARAM) + ",'_blank','menubar=0,resizable=1,toolbar=0,location=0,scrollbars=1');}");
		out.print("function sview(svcname) { window.open('"); out.print(svcInfoUrl); out.println("?name='+svcname,'_blank','menubar=0,resizable=1,toolbar=0,location=0,scrollbars=1');}");
		out.print("</script>");
		out.print("</head><body>");

		String[] searchColumns = this.getSearchColumnNames();
		out.print("<form id='req' action='" + escapeHtml(requestURI) + "' method='GET'>");
		if(searchColumns != null && searchColumns.length > 0)
		{
			for(String key : searchColumns)
			{
				out.print(key + ": <input type='text' name='" + key + "' value='" + escapeHtml(StringHelper.null2string(paramVO.getString(key), "")) + "'/> ");
			}
		}
		out.print("<input type='submit' value='submit'/>");
		out.print("</form>");

		//표 표시 부분
		out.print("<table border='1'>");
		out.print("<tr>");
		for(int i = 0; i < this.getColumnNames().length; i++)
		{
			out.print("<th>");
			out.print(this.getColumnNames()[i]);
			out.print("</th>");
		}
		out.print("</tr>");

		out.print("<tr>");
		out.print("<td colspan='" + this.getColumnNames().length + "'>");
		out.print("<font size='5em'><b>Date 조건에 해당되는 로그파일이 존재하지 않습니다.</b></font>");
		out.print("</td>");
		out.print("</tr>");

		out.print("</table>");
		out.print("</body></html>");
		return null;
	}

	// true when value is numeric and not less than min; non-numeric input never matches
	private static boolean isAtLeast(String min, Object value) {
		try {
			// A number outside the long range also throws NumberFormatException and so fails the
			// filter.
			return Long.parseLong(min) <= Long.parseLong(String.valueOf(value));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	// escapes values placed inside JavaScript string literals
	private static String escapeJs(String value) {
		if(value == null) return null;
		StringBuilder sb = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if(c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&' || c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// escapes request values echoed back into HTML attributes
	private static String escapeHtml(String value) {
		// Null passes through; PrintWriter.print then writes it as "null".
		if(value == null) return null;
		StringBuilder sb = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
