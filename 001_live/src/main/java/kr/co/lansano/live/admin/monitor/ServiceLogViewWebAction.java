/*
 * Shows, as preformatted HTML, the log lines that belong to the transaction id from the trid
 * parameter. The log for the date parameter (the current time when absent) and the ctx value is
 * opened through the parent's getLogInputStreamReader. A line starting with the id opens a block,
 * and later lines print until a line begins with a run of digits as long as the id; this can
 * repeat for several blocks.
 */
package kr.co.lansano.live.admin.monitor;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.log.io.LogInputStreamReader;
import kr.co.lansano.live.util.DateHelper;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.util.XmlStringHelper;
import kr.co.lansano.live.web.action.WebActionForward;

public class ServiceLogViewWebAction extends LogViewWebAction {

	private String defaultContextValue = "";
	
	public void setDefaultContextValue( String defValue ) {
		defaultContextValue = defValue;
	}
	
	@Override
	public WebActionForward execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String trId = StringHelper.null2string( request.getParameter("trid"), null);
		// ctx가 문자열 "null"로 넘어오면 빈 값으로 처리한다 
		String ctxValue = StringHelper.null2string(

							"null".equals( request.getParameter("ctx") ) ? "" : request.getParameter("ctx") , defaultContextValue	

						);	
		String logDate = request.getParameter("date");

		
		Date date = null;
		if(StringHelper.isNull(logDate)) {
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
		try {
			out.println("<pre>");
			String line = null;
			boolean printOK = false;
			while((line=reader.readLine()) != null) {
				// Example with id 1234: a line "1234 ..." prints, an indented continuation line
				// prints, and "5678 ..." stops output until 1234 starts a line again.
				if(line.startsWith(trId)) {
					out.print(XmlStringHelper.escapeEntity(line));
					printOK = true;
				}
				else if(hasTransactionId(line, trId.length() )) {
					printOK = false;
				}
				else if(printOK) {
					out.print(XmlStringHelper.escapeEntity(line));
				}
			}
			out.println("</pre>");
			out.print("</body></html>");
		}
		finally {
			reader.close();
		}
		
		return null;
	}
	
	/**
	 * True only when the line is longer than trLength and its first trLength characters are all
	 * ASCII digits.
	 */
	private boolean hasTransactionId(String line, int trLength) {
		if(line != null && line.length() > 0 && line.length() > trLength) {
			char c;
			for(int i=0; i<trLength; i++) {
				c = line.charAt(i);
				if(c < '0' || c > '9') {
					return false;
				}
			}
			return true;
		}
				
		return false;
	}
}
