/*
 * Builds the aop container, calls its greeter through the proxy while a list appender captures the
 * calltrace logger, and checks the two trace lines plus a call forwarded to another container's
 * service.
 */
package kr.co.lansano.live.aop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import kr.co.lansano.live.container.ContainerConfig;
import kr.co.lansano.live.container.ContainerConfigTest.Greeter;
import kr.co.lansano.live.container.ServiceContainer;
import kr.co.lansano.live.context.ContextManager;

/**
 * "aop" 컨테이너 서비스 파일의 Spring AOP 프록시(call-trace 인터셉터 두 개)와 ServiceNameTargetProxy 를 부른다.
 */
class AopBeanFileTest {

	@Test
	void callsThroughInterceptorsAndTargetProxy() {
		// The appender is attached straight to the calltrace logger and detached in finally, so
		// later tests do not collect events.
		Logger traceLog = (Logger) LoggerFactory.getLogger("calltrace");
		ListAppender<ILoggingEvent> events = new ListAppender<ILoggingEvent>();
		events.start();
		traceLog.addAppender(events);
		ServiceContainer container = ContainerConfig.instantiateContainer("aop");
		try {
			// Read before the call so the trace lines can be tied to this call's transaction id.
			String trId = ContextManager.getServiceContext().getServiceTransactionID();
			assertEquals("Hello, aop", ((Greeter) container.getService("greeter")).greet("aop"));

			// 바깥 인터셉터(commons-logging)가 1번, 안쪽 인터셉터(slf4j)가 그 자식 2번 호출로 남긴다
			List<ILoggingEvent> lines = events.list;
			// The first line ends with S, a number, the target class and the method; the second
			// ends with E and a number.
			assertEquals(2, lines.size());
			String start = lines.get(0).getFormattedMessage();
			assertTrue(start.matches(".*\\|" + trId + "\\|2\\|1\\|S\\|\\d+\\|.*GreeterImpl\\|greet@"), start);
			assertTrue(lines.get(1).getFormattedMessage().matches(".*\\|" + trId + "\\|2\\|1\\|E\\|\\d+@"));

			// 프록시 호출이 ServiceNameTargetProxy 를 거쳐 "test" 컨테이너의 greeter 서비스로 간다
			assertEquals("Hello, remote", ((Greeter) container.getService("remoteGreeter")).greet("remote"));
		} finally {
			traceLog.detachAppender(events);
			// Closing the container and clearing contexts in finally keeps a failed assertion from
			// leaving state behind.
			container.close();
			ContextManager.clearAll();
		}
	}
}
