package kr.co.lansano.live.log.log4j;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Appender;
import org.apache.log4j.DailyRollingFileAppender;

/**
 * <pre>
 * Multi Context Daily Rolling File Appender
 * 
 * Make file to the directory named by current context.
 * 
 * With the MDC value "my-ctx" under the configured context key,
 * file will be created to the location like below.
 *      [repository-path]/my-ctx/[target-file-name]
 * 
 * ex)
 * <configuration>
 *     <appender name="AppLogFile" class="kr.co.lansano.live.log.log4j.ContextDailyRollingFileAppender">
 *          <param name="Repository" value="[path]/logfiles" />
 *          <param name="File" value="app.log" />
 *          <param name="Append" value="true" />
 *          <param name="DatePattern" value="'.'yyyyMMddHH" />
 *          <param name="ImmediateFlush" value="true" />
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
public class ContextDailyRollingFileAppender extends ContextFileAppender {
	protected String datePattern = null;

	/**
	 * Constructor
	 */
	public ContextDailyRollingFileAppender() {
	}

	/**
	 * Set file name pattern plus date
	 * @param pattern
	 */
	public void setDatePattern(String pattern) {
		this.datePattern = pattern;
	}

	/**
	 * Get file name pattern plus date
	 * @return
	 */
	public String getDatePattern() {
		return this.datePattern;
	}

	/**
	 * Create new appender for designated context
	 */
	protected Appender createAppender(String contextValue) throws IOException {
		// make the context directory if it does not exist
		StringBuilder sb = new StringBuilder();
		// With repository "/logs", context "my-ctx" and file "app.log", the file becomes
		// "/logs/my-ctx/app.log".
		sb.append(this.repository).append("/");
		sb.append(contextValue);
		File parent = new File(sb.toString());
		if (!parent.exists()) {
			parent.mkdirs();
		}

		// create appender
		sb.append("/").append(this.getFile());
		// Layout, date pattern and flags are copied now, so later changes to this appender do not
		// reach appenders already created. An IOException from opening the file goes to
		// getAppender.
		DailyRollingFileAppender appender = new DailyRollingFileAppender(this.getLayout(), sb.toString(), datePattern);
		appender.setAppend(getAppend());
		appender.setBufferedIO(getBufferedIO());
		appender.setImmediateFlush(getImmediateFlush());
		// Each context's appender is named by the shared prefix plus the context value.
		appender.setName(APPENDER_NAME + contextValue);

		return appender;
	}
}
