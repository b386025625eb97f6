package kr.co.lansano.live.log.log4j;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kr.co.lansano.live.util.StringHelper;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.MDC;
import org.apache.log4j.spi.LoggingEvent;

/**
 * <pre>
 * Multi Context File Appender
 * 
 * Make file to the directory named by current context.
 * 
 * With the MDC value "my-ctx" under the configured context key,
 * file will be created to the location like below.
 *      [repository-path]/my-ctx/[target-file-name]
 * 
 * ex)
 * <configuration>
 *     <appender name="AppLogFile" class="kr.co.lansano.live.log.log4j.ContextRollingFileAppender">
 *          <param name="Context" value="my-ctx" />
 *          <param name="Repository" value="[path]/logfiles" />
 *          <param name="file" value="app.log" />
 *          <layout class="org.apache.log4j.PatternLayout">
 *              <param name="ConversionPattern" value="%d{yyyy-MM-dd HH:mm:ss} %-5p [%t] |%l| %m%n" />
 *          </layout>
 *      </appender>
 * </configuration>   
 * 
 *  
 * </pre>
 * 
 */
public abstract class ContextFileAppender extends FileAppender {
	protected static final String APPENDER_NAME = "live.log4j.appender.";

	/**
	 * One delegate per distinct context value. It is created on first use and kept until close.
	 */
	protected Map<String, Appender> appenderMap = new HashMap<String, Appender>();

	protected String contextName = null;
	protected String repository = null;

	/**
	 * Constructor
	 */
	public ContextFileAppender() {
	}

	/**
	 * Set context name
	 * @param ctxName
	 */
	public void setContext(String ctxName) {
		this.contextName = ctxName;
	}

	public String getContext() {
		return this.contextName;
	}

	/**
	 * Set a repository directory path
	 * @param dirname
	 */
	public void setRepository(String dirname) {
		this.repository = dirname;
	}

	public String getRepository() {
		return this.repository;
	}

	/**
	 * Layout required
	 */
	public boolean requiresLayout() {
		return true;
	}

	/**
	 * Close all appenders regardless of context
	 */
	public void close() {
		// Closes and forgets every per-context appender; a later event for a context creates a new
		// one.
		if (this.closed) {
			return;
		}

		if (!appenderMap.isEmpty()) {
			Iterator<Appender> itor = appenderMap.values().iterator();
			while (itor.hasNext()) {
				itor.next().close();
			}
			appenderMap.clear();
		}
	}

	/**
	 * Append event data to a file specified by the current context.
	 */
	public void append(LoggingEvent event) {
		// The context value comes from the log4j MDC under the configured key. A missing value is
		// logged under "anonymous".
		String contextValue = (String) MDC.get(this.contextName);
		Appender appender = getAppender(contextValue);

		if (appender != null) {
			appender.doAppend(event);
		}
	}

	/**
	 * Get an appender by context
	 * 
	 * @param contextValue
	 * @return
	 */
	protected Appender getAppender(String contextValue) {
		if (StringHelper.isNull(contextValue)) {
			contextValue = "anonymous";
		}

		Appender appender = appenderMap.get(contextValue);
		if (appender == null) {
			try {
				// If creation fails, the stack trace is printed, nothing is cached and the event
				// is dropped. The next event for that context tries again.
				appender = createAppender(contextValue);
				appenderMap.put(contextValue, appender);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}

		return appender;
	}

	/**
	 * Create new appender for new context value
	 * 
	 * @param contextValue
	 * @return
	 * @throws IOException 
	 */
	protected abstract Appender createAppender(String contextValue) throws IOException;
}
