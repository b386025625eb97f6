/*
 * Runs BatchAdapter.main with system properties that choose a job class or a batch service, an
 * iteration count, interval, run time, stop time and lock file, and records each run in
 * CountingJob's static lists. setUp points the configurator at batch/batch-config.properties and
 * resets the counters and defaults; tearDown clears every property in PROPS. Each test therefore
 * starts from one iteration, no interval and a fresh lock path. The tests check the run count, how
 * arguments become a request, that the lock file exists during runs, and the stop conditions.
 */
package kr.co.lansano.live.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import kr.co.lansano.live.config.ConfiguratorFactory;
import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.vo.ValueObject;

/**
 * BatchAdapter.main 으로 배치 클래스(live.batch.class)와 "batch" 컨테이너의 배치 서비스(live.batch.service)를 실행한다.
 */
class BatchAdapterTest {

	/**
	 * Suffixes of the live.batch properties that tearDown clears; a property set by a test but not
	 * listed here stays set for later tests.
	 */
	private static final String[] PROPS = { "class", "service", "iterate", "interval", "runtime", "until", "lockfile" };

	/** 실행마다 요청을 기록하는 배치 업무. 두 번째 실행에서 stopAt 이면 잠금 파일을 지운다. */
	public static class CountingJob implements BatchJob {
		/**
		 * Static because the adapter creates the job itself, so the test can read the results only
		 * through the class; setUp clears them.
		 */
		static List<ValueObject> requests = new ArrayList<ValueObject>();
		static List<Boolean> lockSeen = new ArrayList<Boolean>();
		static String outFile = null;
		static boolean deleteLockAtSecond = false;

		private BatchLogger logger;

		public void setLogger(BatchLogger logger) {
			this.logger = logger;
		}

		public BatchLogger getLogger() {
			return logger;
		}

		public void preProcess() {
		}

		public void execute(ValueObject request) throws Exception {
			requests.add(request);
			File lock = new File(System.getProperty("live.batch.lockfile"));
			// Records at each run whether the lock file exists at that moment.
			lockSeen.add(lock.exists());
			if (outFile != null) {
				// Writing through the logger's out-file writer lets the test check what the file
				// holds after the last run.
				logger.getOutFileWriter(outFile).write("run " + requests.size() + "\n");
			}
			// With iterate 0 the service test stops only once the lock file is gone, so deleting
			// it at the second run ends the loop after two runs.
			if (deleteLockAtSecond && requests.size() == 2) {
				lock.delete();
			}
			ContextManager.getServiceContext().setMessage("runs=" + requests.size());
		}
	}

	@TempDir
	Path dir;

	@BeforeEach
	void setUp() {
		// Dropping the cached configurator makes the next use reread the file named by
		// live.config.path.
		ConfiguratorFactory.removeInstance();
		System.setProperty("live.config.path", "batch/batch-config.properties");
		CountingJob.requests.clear();
		CountingJob.lockSeen.clear();
		CountingJob.outFile = null;
		CountingJob.deleteLockAtSecond = false;
		System.setProperty("live.batch.iterate", "1");
		System.setProperty("live.batch.interval", "0");
		System.setProperty("live.batch.runtime", "0");
		System.setProperty("live.batch.lockfile", dir.resolve("batch.lock").toString());
	}

	@AfterEach
	void tearDown() {
		for (String p : PROPS) {
			System.clearProperty("live.batch." + p);
		}
		ConfiguratorFactory.removeInstance();
		System.clearProperty("live.config.path");
	}

	@Test
	void runsBatchClassForIterateCount() throws Exception {
		System.setProperty("live.batch.class", CountingJob.class.getName());
		System.setProperty("live.batch.iterate", "3");
		CountingJob.outFile = dir.resolve("out.txt").toString();
		Logger batchLog = (Logger) LoggerFactory.getLogger(DefaultBatchLogger.class);
		ListAppender<ILoggingEvent> events = new ListAppender<ILoggingEvent>();
		events.start();
		batchLog.addAppender(events);
		try {
			// The arguments set up the checks below: name:kim lands in row 0, amount,1:10 puts 10
			// in row 1, and time:12:30 keeps everything after the first colon as the value.
			BatchAdapter.main(new String[] { "name:kim", "amount,1:10", "time:12:30" });
		} finally {
			batchLog.detachAppender(events);
		}

		assertEquals(3, CountingJob.requests.size());
		ValueObject request = CountingJob.requests.get(0);
		assertEquals("kim", request.getString(0, "name"));
		assertEquals("10", request.getString(1, "amount"));
		assertEquals("12:30", request.getString(0, "time"));
		assertEquals(List.of(true, true, true), CountingJob.lockSeen);
		// 실행마다 closeOutFiles 로 닫혀 마지막 실행의 내용만 남는다
		assertEquals("run 3\n", Files.readString(dir.resolve("out.txt")));
		String last = events.list.get(events.list.size() - 1).getFormattedMessage();
		// The last log line names the job class with OK and carries the message set by the third
		// run.
		assertTrue(last.contains("batch end : " + CountingJob.class.getName() + " OK"), last);
		assertTrue(last.contains("runs=3"), last);
	}

	@Test
	void runsBatchServiceUntilLockFileIsRemoved() {
		System.setProperty("live.batch.service", "countJob");
		System.setProperty("live.batch.iterate", "0");
		CountingJob.deleteLockAtSecond = true;

		// The timeout ends the test if the loop keeps going, since with iterate 0 only the removed
		// lock file stops it.
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> BatchAdapter.main(new String[0]));

		assertEquals(2, CountingJob.requests.size());
		assertFalse(new File(System.getProperty("live.batch.lockfile")).exists());
	}

	@Test
	void existingLockFileRefusesToRun() throws Exception {
		System.setProperty("live.batch.class", CountingJob.class.getName());
		// A lock file present before start makes the adapter run the job zero times.
		Files.createFile(dir.resolve("batch.lock"));

		BatchAdapter.main(new String[0]);

		assertEquals(0, CountingJob.requests.size());
	}

	@Test
	void stopsAtUntilTime() {
		System.setProperty("live.batch.class", CountingJob.class.getName());
		System.setProperty("live.batch.iterate", "0");
		System.setProperty("live.batch.interval", "100");
		// until is an HHmmss time two seconds ahead; with iterate 0 and a 100 ms interval the job
		// runs several times before that time stops it.
		System.setProperty("live.batch.until", new SimpleDateFormat("HHmmss").format(new Date(System.currentTimeMillis() + 2000)));

		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> BatchAdapter.main(new String[0]));

		assertTrue(CountingJob.requests.size() > 1);
	}
}
