/*
 * Base for admin actions that show log files. It holds the logger and appender names given through
 * the setters, and combines them with a context value and a date into a LogInputStreamReader for
 * subclasses to read.
 */
package kr.co.lansano.live.admin.monitor;

import java.io.IOException;
import java.util.Date;

import kr.co.lansano.live.log.io.LogInputStreamReader;
import kr.co.lansano.live.web.action.AbstractWebAction;

public abstract class LogViewWebAction extends AbstractWebAction {

	protected static final String NODE_PARAM = "node";
	protected static final String TRID_PARAM = "trid";
	protected static final String CTX_PARAM = "ctx";
	protected static final String DATE_PARAM = "date";

	protected String loggerName = "ROOT";
	protected String appenderName = "";
	
	public void setLogger(String logger)
	{
		this.loggerName = logger;
	}
	
	public void setAppender(String appender)
	{
		this.appenderName = appender;
	}
	
	/**
	 * Opens a new reader on every call; the subclasses shown close it in a finally block.
	 */
	protected LogInputStreamReader getLogInputStreamReader(String contextValue, Date rollingDate) throws IOException
	{
		return new LogInputStreamReader(loggerName, appenderName, contextValue, rollingDate);
	}
}
