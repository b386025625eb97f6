/*
 * Records a batch run's start, end, free messages and key/value status through an SLF4J logger,
 * putting the attached context's service transaction ID in front of each line. It also keeps
 * output files open between calls, with writers and byte streams cached by file name until they
 * are closed one by one or all at once by closeOutFiles. logStart stores the target and start time
 * that logEnd reads to report the elapsed milliseconds, so logStart is expected to run first.
 */
package kr.co.lansano.live.batch;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.lansano.live.context.ServiceContext;
import kr.co.lansano.live.exception.LiveException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 기본 배치 로거.<br>
 * 배치 시작, 종료, 메시지와 상태 항목을 로거(kr.co.lansano.live.batch.DefaultBatchLogger)에 남긴다.
 * 
 * <pre>
 * live.batch.logger.class=kr.co.lansano.live.batch.DefaultBatchLogger
 * </pre>
 */
public class DefaultBatchLogger implements BatchLogger {

	private static final Logger logger = LoggerFactory.getLogger(DefaultBatchLogger.class);

	private ServiceContext context = null;
	private String target = null;
	private long startTime = 0;
	/**
	 * LinkedHashMap keeps status entries in the order they were first set, so logStatus prints
	 * them in that order; setting an existing key again replaces the value but keeps its position.
	 */
	private Map<String, Object> status = new LinkedHashMap<String, Object>();
	/**
	 * Writers and streams are cached separately by file name, so the same name can be open in both
	 * maps at once.
	 */
	private Map<String, Writer> writers = new HashMap<String, Writer>();
	private Map<String, OutputStream> streams = new HashMap<String, OutputStream>();

	@Override
	public void setContext(ServiceContext ctx) {
		this.context = ctx;
	}

	@Override
	public ServiceContext getContext() {
		return context;
	}

	@Override
	public void logStart(String target, String[] args) throws LiveException {
		this.target = target;
		this.startTime = System.currentTimeMillis();
		logger.info("[{}] batch start : {} {}", getTransactionId(), target, Arrays.toString(args));
	}

	@Override
	public void logEnd(boolean status, String message) throws LiveException {
		// If logStart was never called, startTime is still 0 and elapsed is the whole current
		// epoch time in milliseconds.
		long elapsed = System.currentTimeMillis() - startTime;
		// The status map is logged only on success; a failure is logged at error level without it.
		if (status) {
			logStatus();
			logger.info("[{}] batch end : {} OK ({} msec) {}", getTransactionId(), target, elapsed, message == null ? "" : message);
		} else {
			logger.error("[{}] batch end : {} FAIL ({} msec) {}", getTransactionId(), target, elapsed, message == null ? "" : message);
		}
	}

	@Override
	public void logEnd(boolean status) throws LiveException {
		logEnd(status, null);
	}

	@Override
	public void logMessage(String message) throws LiveException {
		logger.info("[{}] {}", getTransactionId(), message);
	}

	@Override
	public void setStatus(String key, Object value) {
		status.put(key, value);
	}

	@Override
	public Object getStatus(String key) {
		return status.get(key);
	}

	@Override
	public Object getStatus(String key, Object defaultValue) {
		Object value = status.get(key);
		// A key stored with a null value also yields defaultValue.
		return (value == null) ? defaultValue : value;
	}

	@Override
	public void logStatus() throws LiveException {
		logger.info("[{}] batch status : {}", getTransactionId(), status);
	}

	@Override
	public Writer getOutFileWriter(String fileName) throws LiveException {
		// Repeated calls with one name return the same open writer, so all output goes to one
		// file; FileWriter(String) truncates an existing file only when it is first opened.
		Writer writer = writers.get(fileName);
		if (writer == null) {
			try {
				writer = new FileWriter(fileName);
			} catch (IOException e) {
				// Nothing is cached on failure, so a later call with the same name tries to open
				// the file again.
				throw new LiveException("live.error.02422", fileName, e);
			}
			writers.put(fileName, writer);
		}
		return writer;
	}

	@Override
	public OutputStream getOutFileStream(String fileName) throws LiveException {
		OutputStream stream = streams.get(fileName);
		if (stream == null) {
			try {
				stream = new FileOutputStream(fileName);
			} catch (IOException e) {
				throw new LiveException("live.error.02422", fileName, e);
			}
			streams.put(fileName, stream);
		}
		return stream;
	}

	@Override
	public void closeOutFileWriter(String fileName, boolean isDelete) {
		// The writer is removed before closing, so it leaves the cache even if close fails; an
		// unknown name still allows the file to be deleted.
		close(writers.remove(fileName), fileName, isDelete);
	}

	@Override
	public void closeOutFileStream(String fileName, boolean isDelete) {
		close(streams.remove(fileName), fileName, isDelete);
	}

	@Override
	public void closeOutFiles() {
		// The keys are copied because closeOutFileWriter removes entries from the map, which would
		// break iteration over the live key set.
		List<String> names = new ArrayList<String>(writers.keySet());
		for (String name : names) {
			closeOutFileWriter(name, false);
		}
		names = new ArrayList<String>(streams.keySet());
		for (String name : names) {
			closeOutFileStream(name, false);
		}
	}

	private void close(Closeable out, String fileName, boolean isDelete) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				logger.warn("cannot close " + fileName, e);
			}
		}
		if (isDelete) {
			// The result of delete is ignored, so a file that cannot be deleted is left in place
			// without notice.
			new File(fileName).delete();
		}
	}

	private String getTransactionId() {
		// With no context set, log lines get an empty ID inside the brackets.
		return (context == null) ? "" : context.getServiceTransactionID();
	}
}
