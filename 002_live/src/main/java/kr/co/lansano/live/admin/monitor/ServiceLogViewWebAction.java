/*
 * Shows every log line belonging to one transaction as escaped text inside a pre block. execute
 * reads trid, ctx and date from the request and opens the log through getLogInputStreamReader. It
 * walks the log line by line, using hasTransactionId to find where one transaction's block of
 * lines ends.
 */
package kr.co.lansano.live.admin.monitor;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.log.io.LogInputStreamReader;
import kr.co.lansano.live.util.DateHelper;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.web.action.WebActionForward;

/**
 * 1개의 서비스콜에 해당되는 로그를 표시
 *
 */
public class ServiceLogViewWebAction extends LogViewWebAction {
	
	private String defaultContextValue = "";
	
	public void setDefaultContextValue(String defValue) {
		this.defaultContextValue = defValue;
	}

	@Override
	public WebActionForward execute(HttpServletRequest request, HttpServletResponse response) throws Exception {

		String trId = StringHelper.null2string(request.getParameter(TRID_PARAM), (String)null);
		// A ctx of the literal text "null" becomes an empty string before defaultContextValue is
		// applied as the fallback.
		String ctxValue = StringHelper.null2string("null".equals(request.getParameter(CTX_PARAM)) ? "" : request.getParameter(CTX_PARAM), defaultContextValue);
		String logDate = request.getParameter(DATE_PARAM);
		Date date = null;
		if(StringHelper.isNull(logDate)){
			date = new Date();
		}
		else {
			date = DateHelper.stringToDate(logDate);
		}
		
		LogInputStreamReader reader = getLogInputStreamReader(ctxValue, date);
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		
		out.print("<!doctype html><head><title>lmon.live</title></head><body>");
		try
		{
			out.println("<pre>");
			String line = null;
			boolean printOK=false;
			// A line starting with trId turns printing on. A line opening with trId.length()
			// digits, another transaction's id, turns it off. Any other line follows the current
			// state. With trid 123456, "123456 begin" and a following "  at x" print, and "987654
			// next" stops printing.
			while((line = reader.readLine()) != null)
			{
				if(line.startsWith(trId)){
					out.print(escapeHtml(line));
					printOK = true;
				}
				else if(hasTransactionId(line, trId.length())){
					printOK = false;
				}
				else if(!printOK){
					continue;
				}else{
					out.print(escapeHtml(line));
				}
			}
			out.println("</pre>");
			out.print("</body></html>");
		}
		finally
		{
			reader.close();
		}
		return null;
	}
	
	private static String escapeHtml(String value) {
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

	/**
	 * True only when the line is longer than trLength and its first trLength characters are all
	 * ASCII digits.
	 */
	private boolean hasTransactionId(String line, int trLength){
		if(line == null || line.length() <= 0) return false;
		if(line.length() <= trLength) return false;
		char chr = '\0';
		for(int i = 0; i < trLength; i++){
			chr = line.charAt(i);
			if(chr < '0' || chr > '9') return false;
		}
		return true;
	}

}
