/*
 * Serves an HTML page listing service-call log entries from the log file chosen by a date,
 * filtered by request parameters. execute reads the search values, turns the date into a
 * yyyyMMddHH key and opens the log through the parent's getLogInputStreamReader. It passes each
 * line through parseLogLine and the match loop, collects kept rows in a ValueObject, and
 * showServiceCallList renders them. Column order and search keys come from the smon.format and
 * smon.searchkeys roles on every call to getColumnNames and getSearchColumnNames, with the arrays
 * below as fallback. Trace-id and service-name cells link, through small script functions, to the
 * pages named by logUrl and svcInfoUrl.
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

/**
 * 서비스 호출 로그를 검색하여 목록으로 보여준다.
 *
 * 검색어와 출력 항목명은 service context의 smon.searchkeys, smon.format 설정을 따른다.
 *
 */
public class ServiceCallViewWebAction extends LogViewWebAction {

	public static final String NODE_PARAM = "node";
	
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
	 * Column order used when smon.format gives no names; the n-th '|' field of a log line is
	 * stored under the n-th name here.
	 */
	protected String[] defaultColumns = {
		ITEM_TIME, 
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
	 * Search keys used when smon.searchkeys gives no names; date is not a log column and only
	 * selects the file, so the match loop skips it.
	 */
	protected String[] searchColumns = {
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
		"date"
	};
	
	/**
	 * Page that the lmon script function opens; rows whose svcKey column equals this name,
	 * svcInfoUrl or the running monitor's own name are left out of the list.
	 */
	protected String logUrl = "lmon.live";

	public void setLogUrl(String url) {
		logUrl = url;
	}

	protected String logtimePattern = DEFAULT_LOGTIME_PATTERN;
	public void setLogTimePattern(String pattern) {
		logtimePattern = pattern;
	}

	protected String svcInfoUrl = "svc.live";
	public void setServiceInfoUrl(String url) {
		svcInfoUrl = url;
	}
	
	/**
	 * The stylesheet link is written only when this is non-empty.
	 */
	protected String cssUrl = null;
	public void setCssUrl(String url) {
		cssUrl = url;
	}
	
	protected boolean isIpRequired = false;
	
	/**
	 * Boolean.valueOf yields true only for "true" in any letter case; null or any other text gives
	 * false.
	 */
	public void setIpRequired(String isRequired) {
		isIpRequired = Boolean.valueOf(isRequired);
	}
	
	/**
	 * Column whose value is compared with the monitor, log and service-info page names to drop the
	 * monitor's own calls from the list.
	 */
	protected String svcKey = ITEM_SVCNAME;
	public void setSvcKey(String key) {
		svcKey = key;
	}
	
	@Override
	public WebActionForward execute(HttpServletRequest request, HttpServletResponse response) throws Exception {

		ValueObject searchVO = new ValueObject();
		for(String keyName: getSearchColumnNames()) {
			// A parameter that is not sent is stored as null and counts as no condition in the
			// match loop.
			searchVO.set(keyName, request.getParameter(keyName));
		}
		
		// A literal * clears the IP condition so every address matches. When the IP is required
		// and not given, the client's remote address becomes the filter, so the page then lists
		// only calls from that address.
		if (StringHelper.strEquals(searchVO.getString(ITEM_IPADDR), "*")) {
			searchVO.set(ITEM_IPADDR, "");
		}
		else if(isIpRequired && StringHelper.isNull(searchVO.getString(ITEM_IPADDR))) {
			searchVO.set(ITEM_IPADDR, StringHelper.null2void(request.getRemoteAddr()));
		}
		
		// log file name 비교에 사용할 Date를 생성한다. 
		Date date = null;
		// An empty date selects the current time.
		if(StringHelper.isNull(searchVO.getString("date"))) {
			date = new Date();
		}
		else {
			date = DateHelper.stringToDate(searchVO.getString("date"));
		}
		// From here the date value holds ten digits in yyyyMMddHH form; it is echoed in the form
		// and inserted unquoted into the lmon script, where it reads as a number.
		searchVO.set("date", DateHelper.toString(date, "yyyyMMddHH", Locale.getDefault()));
		
		// 1. 검색 날짜에 해당되는 로그 파일의 각 라인을 읽어서 읽은 데이터가 검색 파라미터에 매치되면 표시한다. 
		LogInputStreamReader reader = null;
		try {
			// If no file exists for this date, a message page is written instead and execute
			// returns before any reader needs closing.
			reader = getLogInputStreamReader("", date);
		}catch(FileNotFoundException fe) {
			showFileNotFoundMessage(response, request.getRequestURI(), searchVO);
			fe.printStackTrace();
			return null;
		}
		ValueObject listVO = new ValueObject();
		SimpleDateFormat sdf = new SimpleDateFormat(logtimePattern);
		
		Map<String, Object> diagMap = ContextManager.getDiagnosticContext();
		// Name of the running service, that is this monitor page itself, read from the per-request
		// diagnostic context.
		String monitorUrl = (String) diagMap.get("live.web.action.svcname");
		
		try {
			String line = null;
			Map<String, Object> row = null;
			while((line=reader.readLine()) != null) {
				// Lines whose time field does not parse with logtimePattern come back as null and
				// are skipped.
				row = parseLogLine(line, sdf);
				if(row == null ) 									continue;
				
				// 1.1 모니터링에 사용하는 화면의 호출은 검색하지 않는다. 
				// 현재 서비스명, logUrl, svcInfoUrl과 같으면 rows에서 제거
				if(StringHelper.strEquals(monitorUrl,String.valueOf(row.get(svcKey))))  continue;
				if(StringHelper.strEquals(logUrl,String.valueOf(row.get(svcKey))))  continue;
				if(StringHelper.strEquals(svcInfoUrl,String.valueOf(row.get(svcKey))))  continue;
				
				// 1.2 검색 조건으로 필터링한다. 
				boolean isMatch = false;
				// A row is kept when each non-date search key that has a value matches. The msec
				// keys need the row value to be at least the search value, other keys need string
				// equality, and empty keys match anything. Example: total_msec=500 and succ_yn=Y
				// keep a row with 730 and Y, but drop one with 420.
				for(String key: getSearchColumnNames()) {
					if(StringHelper.strEquals(key, "date"))
						continue;
					else if( StringHelper.strEquals(key, ITEM_TOTALMSEC) || StringHelper.strEquals(key, ITEM_SVCMSEC) ) {
						if(StringHelper.isNull(searchVO.getString(key))) {
							isMatch = true;
							continue;
						}
						//msec은 검색값 이상인 경우만 매치
						if(!isAtLeast(searchVO.getString(key), row.get(key))) {
							isMatch = false;
							break;
						}
						isMatch = true;
					}
					else if(!StringHelper.isNull(searchVO.getString(key)) && !StringHelper.strEquals(searchVO.getString(key), String.valueOf(row.get(key)))) {
						//다른 조건은 값이 같아야 매치
						isMatch = false;
						break;
					}
					isMatch = true;

				}
				if(isMatch)
					listVO.addRow(row);
			}
		}finally {
			// reader is non-null here because the FileNotFoundException path already returned.
			reader.close();
		}
		
		// 2. 읽은 로그를 보여준다.
		return showServiceCallList(response, listVO,  request.getRequestURI(), searchVO);
	}

	protected String[] getColumnNames() {
		// Read anew on each call, so a changed role takes effect on the next use; when splitting
		// yields no names, defaultColumns is used.
		String columns = (String) ContextManager.getServiceContext().getRole("smon.format");
		List<String> columnNames = StringHelper.split(columns, "|");
		if(columnNames!=null && columnNames.size() > 0)
			return columnNames.toArray(new String[0]);
		return defaultColumns;
	}
	
	protected String[] getSearchColumnNames() {
		String columns = (String) ContextManager.getServiceContext().getRole("smon.searchkeys");
		List<String> columnNames = StringHelper.split(columns, "|");
		if(columnNames!=null && columnNames.size() > 0)
			return columnNames.toArray(new String[0]);
		return searchColumns;
	}
	
	protected Map<String, Object> parseLogLine(String logLine, SimpleDateFormat sdf) {
		// 1. 한 라인을 '|'기준으로 파싱해서 Map에 등록.
		Map<String, Object> rowMap = new HashMap<String, Object>();
		// Each piece goes to the column name at the same position; the column list is fetched
		// again through getColumnNames for the split and for each index.
		List<String> split = StringHelper.split(logLine, "|", getColumnNames().length, "");
		for(int i=0; i<split.size(); i++) {
			rowMap.put(getColumnNames()[i], split.get(i));
		}
		// 2. time 항목이 pattern에 맞지 않으면 null을 리턴
		try {
			// Only checks that time parses; the stored value stays a string. A row without a time
			// column throws a NullPointerException here, and the catch turns that into null as
			// well.
			sdf.parse(rowMap.get(ITEM_TIME).toString());
		}
		catch (Exception e) {
			return null;
		}

		return rowMap;
	}
	
	/**
	 * Writes the whole page to the response: stylesheet, the lmon and sview helpers, a GET form
	 * back to requestURI filled with the search values, and a table with one header cell per
	 * column.
	 */
	protected WebActionForward showServiceCallList(HttpServletResponse response, ValueObject listVO, String requestURI, ValueObject paramVO) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.print("<!doctype html><head><title>smon.live</title>");
		if(!StringHelper.isNull(cssUrl)) {
			out.print("<link rel='stylesheet' type='text/css' href='");
			out.print(cssUrl);
			out.println("'/>");
		}
		out.println("<script language='javascript'>");
		out.print("function lmon(trid,ctx) { window.open('");
		out.print(logUrl);
		// Builds a URL like lmon.live?trid=T&ctx=U&date=D, where D is the yyyyMMddHH value joined
		// in as a number when the script runs.
		out.println("?trid='+trid+'&ctx='+ctx+'&date='+" + paramVO.getString("date") + ",'_blank','menubar=0,resizable=1,toolbar=0,location=0,scrollbars=1');}");
		out.print("function sview(svcname) { window.open('");
		out.print(svcInfoUrl);
		out.println("?name='+svcname,'_blank','menubar=0,resizable=1,toolbar=0,location=0,scrollbars=1');}");
		out.print("</script>");
		out.print("</head><body>");

		String[] searchColumns = getSearchColumnNames();
		out.print("<form id='req' action='" + escapeHtml(requestURI) + "' method='GET'>");
		if(searchColumns!=null && searchColumns.length > 0) {
			for(String key: searchColumns) {
				out.print(key + ": <input type='text' name='" + key + "' value='"  + escapeHtml(StringHelper.null2string(paramVO.getString(key), "")) + "'/> ");
			}
		}
		out.print("<input type='submit' value='submit'/>");
		out.print("</form>");
		
		out.print("<table border='1'>");
		out.print("<tr>");
		for(int i=0; i<getColumnNames().length; i++) {
			out.print("<th>");
			out.print(getColumnNames()[i]);
			out.print("</th>");
		}
		out.print("</tr>");
		
		// Rows are printed from the last added to the first, so the last matching log line read
		// appears at the top.
		for(int i=listVO.size()-1; i>=0; i--) {
			writeRow(listVO.getRow(i), out);
		}
		out.print("</table>");

		out.print("</body></html>");
		
		return null;
	}
	
	/**
	 * Writes one table row in column order; a column missing from the row prints as empty.
	 */
	protected void writeRow(ValueRow row, PrintWriter out)  {
		String colValue = null;
		String colName = null;
		out.print("<tr>");
		for(int i=0; i<getColumnNames().length; i++) {
			colName = getColumnNames()[i]; 
			colValue = row.getString(colName, "");
			if(ITEM_TRID.equals(colName)) {
				// Clicking a trace id opens the log page for that id, with the row's user_id as
				// ctx. Values go through escapeJsAttr because they sit in a double-quoted script
				// string inside a single-quoted attribute.
				out.print("<td class='link' onclick='lmon(\"");
				out.print(escapeJsAttr(colValue));
				out.print("\",\"");
				out.print(escapeJsAttr(row.getString(ITEM_USERID, "")));
				out.print("\")'>");
				out.print(escapeHtml(colValue));
			}
			else if(ITEM_SVCNAME.equals(colName)) {
				// Clicking a service name opens svcInfoUrl for that name.
				out.print("<td class='link' onclick='sview(\"");
				out.print(escapeJsAttr(colValue));
				out.print("\")'>");
				out.print(escapeHtml(colValue));
			}
			
			else {
				out.print("<td>");
				out.print(escapeHtml(colValue));
			}
			out.print("</td>");
		}
		out.println("</tr>");
	}
	
	/**
	 * Writes the same head, form and header row as showServiceCallList, then one row spanning all
	 * columns saying that no log file exists for the date.
	 */
	protected WebActionForward showFileNotFoundMessage(HttpServletResponse response, String requestURI, ValueObject paramVO) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.print("<!doctype html><head><title>smon.live</title>");
		if(!StringHelper.isNull(cssUrl)) {
			out.print("<link rel='stylesheet' type='text/css' href='");
			out.print(cssUrl);
			out.println("'/>");
		}
		out.println("<script language='javascript'>");
		out.print("function lmon(trid,ctx) { window.open('");
		out.print(logUrl);
		out.println("?trid='+trid+'&ctx='+ctx+'&date='+" + paramVO.getString("date") + ",'_blank','menubar=0,resizable=1,toolbar=0,location=0,scrollbars=1');}");
		out.print("function sview(svcname) { window.open('");
		out.print(svcInfoUrl);
		out.println("?name='+svcname,'_blank','menubar=0,resizable=1,toolbar=0,location=0,scrollbars=1');}");
		out.print("</script>");
		out.print("</head><body>");

		String[] searchColumns = getSearchColumnNames();
		out.print("<form id='req' action='" + escapeHtml(requestURI) + "' method='GET'>");
		if(searchColumns!=null && searchColumns.length > 0) {
			for(String key: searchColumns) {
				out.print(key + ": <input type='text' name='" + key + "' value='"  + escapeHtml(StringHelper.null2string(paramVO.getString(key), "")) + "'/> ");
			}
		}
		out.print("<input type='submit' value='submit'/>");
		out.print("</form>");
		
		out.print("<table border='1'>");
		out.print("<tr>");
		for(int i=0; i<getColumnNames().length; i++) {
			out.print("<th>");
			out.print(getColumnNames()[i]);
			out.print("</th>");
		}
		out.print("</tr>");
		
		out.print("<tr>");
		out.print("<td colspan='" + getColumnNames().length + "'>");
		out.print("<font size='5em'><b>Date 조건에 해당되는 로그파일이 존재하지 않습니다.</b></font>");
		out.print("</td>");
		out.print("</tr>");
		out.print("</table>");

		out.print("</body></html>");
		
		return null;
	}
	
	// HTML 속성값으로 출력할 문자열의 특수문자를 이스케이프한다.
	private static String escapeHtml(String value) {
		// null passes through unchanged; the five characters that can end an attribute value or
		// start a tag are replaced.
		if(value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for(char c: value.toCharArray()) {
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
	
	// 숫자인 value 가 min 이상이면 true, 숫자가 아니면 매치하지 않는다.
	private static boolean isAtLeast(String min, Object value) {
		try {
			// Both sides must parse as a long; non-numeric or out-of-range text on either side
			// gives false. For example, min 100 against 250 gives true, and against 80 or "-"
			// gives false.
			return Long.parseLong(min) <= Long.parseLong(String.valueOf(value));
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	// HTML 속성 안의 javascript 문자열로 출력할 값을 이스케이프한다.
	private static String escapeJsAttr(String value) {
		if(value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		// Escapes for the script string first, then for the attribute: a"b becomes a\"b and then
		// a\&quot;b; the browser decodes the attribute back to a\"b, and the script sees a"b.
		for(char c: value.toCharArray()) {
			switch(c) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\'': sb.append("\\'"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default: sb.append(c);
			}
		}
		return escapeHtml(sb.toString());
	}
}
