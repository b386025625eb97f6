package kr.co.lansano.live.log.log4j;

import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.context.ServiceContext;
import kr.co.lansano.live.log.format.PatternFormatter;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * <pre>
 * A enhanced pattern layout with prefix notation.
 *
 * The pattern layout add prefix notation to the return string of an customized 
 * pattern layout class.
 * 
 * <example>
 * <appender name="calltrace" class="org.apache.log4j.RollingFileAppender" >
 *      <param name="Append" value="true" />
 *      <param name="File" value="call-trace.out" />
 *      <param name="MaxFileSize" value="1000KB" />
 *      <param name="MaxBackupIndex" value="5" />
 *      
 *      <layout class="kr.co.lansano.live.log.log4j.PrefixPatternLayout">
 *          <param name="ConversionPattern" value="%d{HH:mm:ss.SSS} %5p|%c> %m%n" />
 *          <param name="PrefixPattern" value="%[s]|%[x] " />
 *      </layout> 
 * </appender>
 *     
 * </example>
 * Output results something like below
 *      Service1|60113ced-d6469ff2-4b05|14:14:18.831 DEBUG|spring.orm_session> 1:[00594617-1f0556d0-44ef] dao.aidcttmst > SELECT logCseq, evtSno, gtwCd, uuid, devCd, extIp, tUuid, uUuid, coord ...  
 *      Service1|     |14:14:18.832 DEBUG|spring.orm_session> 1:[00594617-1f0556d0-44ef] dao.aidcttmst > bind param : 00594617-1f0556d0-44ef  
 *      Service1|     |14:14:18.833 DEBUG|spring.orm_session> 1:[00594617-1f0556d0-44ef] dao.aidcttmst > bind param : null
 *      Service1|     |14:14:18.838 DEBUG|spring.orm_session> 1:[00594617-1f0556d0-44ef] dao.aidcttmst > return data rows count = 1
 *    
 * </pre>
 * 
 */
public class PrefixPatternLayout extends PatternLayout {

	/**
	 * The buffer is reused across calls to avoid allocating one for each event.
	 */
	private StringBuilder sbuf = new StringBuilder(256);

	private PatternFormatter head = null;
	private String pattern = null;

	/**
	 * Constructor 
	 */
	public PrefixPatternLayout() {
	}

	/**
	 * The <code>PrefixPatternLayout</code> format method makes prefix notation of it's ConversionPattern.
	 */
	public String format(LoggingEvent event) {
		// Reset working staff string buffer
		if (sbuf.capacity() > 1024) {
			// A buffer grown past 1024 chars by a large message is replaced, so it does not keep
			// holding that memory.
			sbuf = new StringBuilder(256);
		} else {
			sbuf.setLength(0);
		}

		PatternFormatter fm = head;
		ServiceContext svcCtx = ContextManager.getServiceContext();
		// Without a service context, or with no prefix pattern set, only the base
		// ConversionPattern output is returned.
		if (svcCtx != null) {
			// Formatters form a chain starting at head, each writing its part of the prefix in
			// order.
			while (fm != null) {
				fm.format(sbuf, svcCtx);
				fm = fm.next();
			}
		}

		sbuf.append(super.format(event));

		return sbuf.toString();
	}

	/**
	 * Set prefix pattern string
	 * @param pattern the pattern to set
	 */
	public void setPrefixPattern(String pattern) {
		PrefixPatternParser parser = new PrefixPatternParser();
		this.pattern = pattern;
		// The pattern is parsed once here, not on each event.
		this.head = parser.parse(pattern);
	}

	/**
	 * Get prefix pattern string
	 * @return the pattern
	 */
	public String getPrefixPattern() {
		return pattern;
	}
}
