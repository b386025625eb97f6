/*
 * Configures log4j from /logging/log4j-context.xml and checks that each MDC "ctx" value gets its
 * own log file with a prefixed line format. The first test checks the prefix and per-context
 * files. The second checks size-based and date-based rolling. Before each test, system properties
 * give the log directory and node name. After each test the log4j configuration, MDC, service
 * context and properties are cleared.
 */
package kr.co.lansano.live.log.log4j;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.xml.DOMConfigurator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.context.ServiceContext;

/** log4j XML 설정의 Context 파일 appender 와 PrefixPatternLayout 시험. */
class ContextAppenderTest {

	@TempDir
	Path dir;

	@BeforeEach
	void configure() {
		// These properties are set before configure so the XML configuration can use them when it
		// is read.
		System.setProperty("live.test.log.dir", dir.toString());
		System.setProperty("live.node", "node-1");
		DOMConfigurator.configure(getClass().getResource("/logging/log4j-context.xml"));
	}

	@AfterEach
	void restore() {
		// Resetting the configuration closes the appenders, so their files are complete before the
		// temporary directory is removed.
		LogManager.resetConfiguration();
		MDC.remove("ctx");
		ContextManager.clearServiceContext();
		System.clearProperty("live.test.log.dir");
		System.clearProperty("live.node");
		// log4j 의 FileAppender 가 작업 디렉토리에 여는 File (비어 있다)
		new File("app.log").delete();
	}

	@Test
	void linesCarryPrefixInFilePerContext() throws Exception {
		// The role user_id "kim" set here appears as the second field of each prefix.
		ServiceContext svcCtx = ContextManager.getServiceContext();
		svcCtx.setRole("user_id", "kim");
		Logger log = Logger.getLogger("live.test.rolling");

		MDC.put("ctx", "orders");
		log.info("order placed");
		MDC.put("ctx", "billing");
		log.info("invoice sent");
		MDC.remove("ctx");
		log.info("no context");
		// The reset closes the appenders and flushes their output before the files are read.
		LogManager.resetConfiguration();

		String orders = Files.readString(dir.resolve("rolling/orders/app.log"));
		// Expected prefix: service transaction id, user id, the HOME environment value and the
		// node name, joined by "|" and ending in "| ".
		String prefix = svcCtx.getServiceTransactionID() + "|kim|" + System.getenv("HOME") + "|node-1| ";
		assertEquals(prefix + "INFO  live.test.rolling - order placed" + System.lineSeparator(), orders);
		String billing = Files.readString(dir.resolve("rolling/billing/app.log"));
		assertTrue(billing.endsWith("invoice sent" + System.lineSeparator()));
		// A line logged with no ctx value goes to the "anonymous" directory.
		assertTrue(Files.readString(dir.resolve("rolling/anonymous/app.log")).contains("no context"));
	}

	@Test
	void rollingFormsRoll() throws Exception {
		// 크기: 1KB 를 넘으면 app.log.1 로 넘긴다
		Logger log = Logger.getLogger("live.test.rolling");
		// Forty lines are logged to the "big" context. The test expects the first backup to hold
		// at least 1024 bytes, a second backup to exist, and no third.
		MDC.put("ctx", "big");
		for (int i = 0; i < 40; i++) {
			log.info("line " + i + " of a log that grows beyond the size limit");
		}
		assertTrue(Files.size(dir.resolve("rolling/big/app.log.1")) >= 1024);
		assertTrue(Files.exists(dir.resolve("rolling/big/app.log.2")));
		assertFalse(Files.exists(dir.resolve("rolling/big/app.log.3")));

		// 날짜: 어제 쓴 파일은 첫 기록 때 app.log.<어제> 로 넘긴다
		Path old = dir.resolve("daily/nightly/app.log");
		Files.createDirectories(old.getParent());
		Files.writeString(old, "yesterday line\n");
		// Yesterday is now minus 86,400,000 ms. Setting it as the modification time makes the
		// existing file look as if it was written the day before.
		long yesterday = System.currentTimeMillis() - 24L * 60 * 60 * 1000;
		old.toFile().setLastModified(yesterday);

		MDC.put("ctx", "nightly");
		Logger.getLogger("live.test.daily").info("today line");
		LogManager.resetConfiguration();

		// The rolled file name ends in yesterday's date in yyyy-MM-dd form.
		String rolled = new SimpleDateFormat("yyyy-MM-dd").format(new Date(yesterday));
		assertEquals("yesterday line\n", Files.readString(dir.resolve("daily/nightly/app.log." + rolled)));
		// After rolling, the current file holds only the new line.
		String today = Files.readString(old);
		assertTrue(today.endsWith(" today line" + System.lineSeparator()));
		assertFalse(today.contains("yesterday"));
	}
}
