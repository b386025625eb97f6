/*
 * JUnit extension that points live.config.path at the example web config and starts the example
 * webapp at /live in Jetty on a loopback port. base() is valid only between beforeAll and
 * afterAll. afterAll stops the server, puts the property back, discards the configurator again and
 * reloads the default logback configuration.
 */
package kr.co.lansano.live.web;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;

import kr.co.lansano.live.config.ConfiguratorFactory;

/**
 * 예제 웹 앱(002_live/src/main/webapp/live, 설정 live-web/live-config.properties)을 테스트 클래스 앞에서
 * 내장 Jetty 로 띄운다 (<code>@RegisterExtension static ExampleWebApp app = new ExampleWebApp();</code>).
 * 멈출 때 설정과 로그 설정을 되돌린다.
 */
public final class ExampleWebApp implements BeforeAllCallback, AfterAllCallback {

	/**
	 * Null when the property was unset; afterAll then clears it instead of setting it.
	 */
	private String savedConfigPath;
	private Server server;
	private String base;

	/** 루프백의 빈 포트로 띄운다. */
	@Override
	public void beforeAll(ExtensionContext extension) throws Exception {
		savedConfigPath = System.getProperty("live.config.path");
		System.setProperty("live.config.path", "live-web/live-config.properties");
		// Discards the current configurator after the property changes, so the app is not handed
		// the one built from the previous path.
		ConfiguratorFactory.removeInstance();

		InetAddress loopback = InetAddress.getLoopbackAddress();
		// Port 0 lets the OS choose a free port; the real port is read from the connector after
		// start.
		server = new Server(new InetSocketAddress(loopback, 0));
		WebAppContext context = new WebAppContext("002_live/src/main/webapp/live", "/live");
		// Jetty then loads classes from the test class path before the webapp's own, so the app
		// and the test share the same classes and their static state.
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
		// getLocalPort reports the bound port only after start.
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		base = "http://" + loopback.getHostAddress() + ":" + port + "/live/";
	}

	/** 앱의 URL (끝에 /) */
	public String base() {
		return base;
	}

	/** 멈추고 설정을 되돌린다. */
	@Override
	public void afterAll(ExtensionContext extension) throws Exception {
		server.stop();
		if (savedConfigPath == null) {
			System.clearProperty("live.config.path");
		} else {
			System.setProperty("live.config.path", savedConfigPath);
		}
		ConfiguratorFactory.removeInstance();
		LoggerContext logContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		// reset drops the logging setup the webapp installed, and autoConfig loads the default
		// configuration again.
		logContext.reset();
		new ContextInitializer(logContext).autoConfig();
	}
}
