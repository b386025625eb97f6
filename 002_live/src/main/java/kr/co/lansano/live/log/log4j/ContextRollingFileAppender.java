package kr.co.lansano.live.log.log4j;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Appender;
import org.apache.log4j.RollingFileAppender;

/**
 * <pre>
 * Context Rolling Option(maxFileSize) added File Appender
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
 *          <param name="Repository" value="[path]/logfiles" />
 *          <param name="File" value="app.log" />
 *          <param name="Append" value="true" />
 *          <param name="MaxFileSize" value="10MB" />
 *          <param name="MaxBackupIndex" value="3" />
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
public class ContextRollingFileAppender extends ContextFileAppender {
    private String maxFileSize = null;
    /**
     * -1 means unset: the RollingFileAppender default backup count is left in place. A null
     * maxFileSize likewise keeps its default.
     */
    private int maxBackupIndex = -1;

    /**
     * Constructor
     */
    public ContextRollingFileAppender() {
    }

    /**
     * Set Max File Size
     * @param value
     */
    public void setMaxFileSize(String value) {
        this.maxFileSize = value;
    }

    /**
     * Set Maximum Backup Number
     * @param value
     */
    public void setMaxBackupIndex(int value) {
        this.maxBackupIndex = value;
    }

    /**
     * Create new appender for designated context
     */
    protected Appender createAppender(String contextValue) throws IOException {
        // make the context directory if it does not exist
        StringBuilder sb = new StringBuilder();
        // With repository "/logs", context "my-ctx" and file "app.log", the file becomes
        // "/logs/my-ctx/app.log".
        sb.append(repository).append("/");
        sb.append(contextValue);
        File parent = new File(sb.toString());
        if (!parent.exists()) {
            parent.mkdirs();
        }

        // create appender
        sb.append("/").append(this.getFile());
        // Append, buffering, flush and size limits are copied at creation, so appenders already
        // made keep their old settings.
        RollingFileAppender appender = new RollingFileAppender(getLayout(), sb.toString(), this.getAppend());
        appender.setAppend(getAppend());
        appender.setBufferedIO(getBufferedIO());
        appender.setImmediateFlush(getImmediateFlush());
        appender.setName(APPENDER_NAME + contextValue);
        if (this.maxFileSize != null) {
            appender.setMaxFileSize(this.maxFileSize);
        }
        if (this.maxBackupIndex >= 0) {
            appender.setMaxBackupIndex(this.maxBackupIndex);
        }

        return appender;
    }
}
