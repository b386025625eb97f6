/*
 * Reads a log file line by line. The file is opened either directly by path or by asking the
 * running logback setup which file a named appender writes for a given date. For the second form,
 * getInputStream finds the appender and, for a SiftingAppender, steps down to the child kept for
 * the context value. getRollingFile then turns the time-based rolling pattern and the date into a
 * path. readLine pulls characters through a one-million-char buffer, sharing its read position
 * with fillBuffer through curPos and maxPos.
 */
package kr.co.lansano.live.log.io;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.sift.SiftingAppender;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.RollingPolicy;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import ch.qos.logback.core.rolling.helper.FileNamePattern;
import ch.qos.logback.core.sift.AppenderTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

import kr.co.lansano.live.util.StringHelper;

import org.slf4j.LoggerFactory;

public class LogInputStreamReader extends InputStreamReader {

	/**
	 * Reused by every readLine call and emptied at its start.
	 */
	private StringBuilder sb = new StringBuilder();

	private final int BUF_SIZE = 1024 * 1024;
	private char[] cbuf = new char[BUF_SIZE];

	/**
	 * cbuf[curPos, maxPos) is the unread part of the buffer; maxPos becomes -1 once read reports
	 * end of stream.
	 */
	int curPos = 0;
	int maxPos = 0;

	/**
	 * Creates a new <tt>InputStreamReader</tt> that uses the default charset.
	 *
	 * @param filePath 로그 파일 경로
	 */
	public LogInputStreamReader(String filePath) throws IOException {
		super(new FileInputStream(filePath));
	}

	/**
	 * Opens the file that appender appenderName of logger loggerName writes for rollingDate;
	 * contextValue picks the child when that appender sifts.
	 */
	public LogInputStreamReader(String loggerName, String appenderName, String contextValue, Date rollingDate) throws IOException {
		super(getInputStream(loggerName, appenderName, contextValue, rollingDate));
	}

	/**
	 * Returns the next line with its terminating '\n' (and any '\r' before it), or the final text
	 * without one; returns null only when the stream is exhausted and nothing was gathered.
	 */
	public String readLine() throws IOException {
		sb.setLength(0);

		boolean endOfLine = false;

		while (fillBuffer()) {

			char c;
			// A line may span several buffer fills, so each pass appends only the slice scanned in
			// this fill.
			int startIdx = curPos;

			while (curPos < maxPos) {

				if ((c = cbuf[curPos++]) == '\n') {
					endOfLine = true;
					break;
				}
			}

			// curPos already stands past the newline, so the '\n' is copied into the line too.
			sb.append(cbuf, startIdx, curPos - startIdx);

			if (endOfLine) {
				break;
			}
		}

		if (sb.length() > 0) {
			return sb.toString();
		}

		return null;
	}

	private boolean fillBuffer() throws IOException {

		// Once read has returned -1 the stream is not read again.
		if (maxPos < 0) {
			return false;
		}

		// 버퍼에 아직 읽지 않은 부분이 남아 있음.
		if (curPos < maxPos) {
			return true;
		}

		// 버퍼에 채우고. (-1)은 리턴 안되었다면 더 채우자..
		maxPos = read(cbuf, 0, BUF_SIZE);
		curPos = 0;

		if (maxPos >= 0) {
			return true;
		}

		return false;
	}

	private static InputStream getInputStream(String loggerName, String appenderName, String contextValue, Date rollingDate) throws IOException {

		FileInputStream is = null;
		// The cast works only when SLF4J is bound to logback.
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		Appender appender = context.getLogger(loggerName).getAppender(appenderName);

		// A missing context value falls back to the 'anonymous' child key.
		if (StringHelper.isNull(contextValue)) {

			contextValue = "anonymous";
		}

		if (appender == null) {

			throw new IOException("Not supported logging framework 'logback'.");

		} else if (appender instanceof RollingFileAppender) {

			File logFile = getRollingFile(appender, context, rollingDate);

			return new FileInputStream(logFile.getCanonicalPath());

		} else if (appender instanceof SiftingAppender) {

			SiftingAppender siftingAppender = (SiftingAppender) appender;
			AppenderTracker appenderTracker = siftingAppender.getAppenderTracker();

			// Fetches the child appender kept for contextValue, creating one if the tracker has
			// none; 0L is passed as the timestamp.
			Appender contextAppender = (Appender) appenderTracker.getOrCreate(contextValue, 0L);

			if (contextAppender == null) {

				throw new IOException("Nested SiftingAppender class is null.");

			} else if (contextAppender instanceof RollingFileAppender) {

				File logFile = getRollingFile(contextAppender, context, rollingDate);

				return new FileInputStream(logFile.getCanonicalPath());

			} else {

				throw new IOException("Unknown contextAppender class '" + contextAppender.getClass().getName() + "'.");
			}

		} else {

			throw new IOException("Unknown appender class '" + appender.getClass().getName() + "'.");
		}

	} // End of getInputStream()

	/**
	 * RollingFileAppender에 대해서 롤링된 로그 파일명을 얻어낸다.
	 *
	 * @param appender
	 * @param context
	 * @param rollingDate		로그 롤링 날짜
	 * @return					로그 파일
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	private static File getRollingFile(Appender<ILoggingEvent> appender, LoggerContext context, Date rollingDate) throws IOException {

		RollingFileAppender rollingFileAppender = (RollingFileAppender) appender;
		RollingPolicy rollingPolicy = rollingFileAppender.getRollingPolicy();

		File logFile = null;

		if (rollingPolicy instanceof TimeBasedRollingPolicy) {

			TimeBasedRollingPolicy timeBasedRollingPolicy = (TimeBasedRollingPolicy) rollingPolicy;
			FileNamePattern fileNamePattern = new FileNamePattern(timeBasedRollingPolicy.getFileNamePattern(), context);

			// Converting with rollingDate fills the date part of the pattern, so
			// logs/app.%d{yyyy-MM-dd}.log gives the name of that day's rolled file.
			logFile = new File(fileNamePattern.convert(rollingDate));

		} else {

			// Only time-based policies map a date to a file name here; any other policy is
			// refused.
			throw new IOException("Unknown rollingPolicy class '" + rollingPolicy.getClass().getName() + "'.");
		}

		return logFile;
	} // End of getRollingFile()
}
