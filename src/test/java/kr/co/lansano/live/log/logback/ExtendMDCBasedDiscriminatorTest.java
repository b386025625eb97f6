/*
 * Checks that a SiftingAppender using ExtendMDCBasedDiscriminator, set up through the
 * live.logback.config properties, splits lines into files by the MDC "ctx" value. The log
 * directory and config path are set before the configurator is rebuilt. After each test the MDC is
 * cleared, the configurator is removed, and logback is reset and auto-configured so later tests
 * get the default logging.
 */
package kr.co.lansano.live.log.logback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;
import kr.co.lansano.live.config.ConfiguratorFactory;
import kr.co.lansano.live.log.io.LogInputStreamReader;

/** live.logback.config 의 SiftingAppender + ExtendMDCBasedDiscriminator 가 MDC 값별로 파일을 나누는지 시험. */
class ExtendMDCBasedDiscriminatorTest {

	@TempDir
	Path dir;

	@BeforeEach
	void configure() throws Exception {
		System.setProperty("live.test.log.dir", dir.toString());
		System.setProperty("live.config.path", "logging/live-config-logback.properties");
		// Removing the instance first makes getInstance read the configuration again from the new
		// live.config.path.
		ConfiguratorFactory.removeInstance();
		ConfiguratorFactory.getInstance();
	}

	@AfterEach
	void restore() throws Exception {
		MDC.clear();
		ConfiguratorFactory.removeInstance();
		System.clearProperty("live.config.path");
		System.clearProperty("live.test.log.dir");
		// reset drops the sifting appenders, and autoConfig restores the default logback
		// configuration.
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		context.reset();
		new ContextInitializer(context).autoConfig();
	}

	@Test
	void splitsLinesIntoFilePerContext() throws Exception {
		Logger log = LoggerFactory.getLogger("live.test.sift");
		MDC.put("ctx", "orders");
		log.info("order placed");
		// An empty ctx value ends up in the same anonymous file as a missing one, as the final
		// assertion shows.
		MDC.put("ctx", "");
		log.info("empty context");
		MDC.remove("ctx");
		log.info("no context");

		// 롤링 날짜의 컨텍스트 파일을 LogInputStreamReader 로 읽는다
		LogInputStreamReader reader = new LogInputStreamReader("live.test.sift", "SIFT", "orders", new Date());
		try {
			assertEquals("INFO  live.test.sift - order placed\n", reader.readLine());
			assertNull(reader.readLine());
		} finally {
			reader.close();
		}
		// The anonymous file name carries today's date in yyyy-MM-dd form.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals("INFO  live.test.sift - empty context\nINFO  live.test.sift - no context\n",
				Files.readString(dir.resolve("anonymous/app." + today + ".log")));
	}
}
