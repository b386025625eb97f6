package kr.co.lansano.live.aop.target;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kr.co.lansano.live.container.ContainerConfig;
import kr.co.lansano.live.container.ServiceContainer;
import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.delegator.OpenEJBHost;

/**
 * 컨테이너(ejbclient, ejb/ejb-client-services.xml)의 서비스가 EJBTargetProxy 로 예제 EJB 를,
 * EJBDelegatorTargetProxy 로 서비스 잡(live_ejb_commander)을 거쳐 서버측 컨테이너(ejb)의 서비스를 부른다.
 */
class EJBTargetProxyTest {

	/** 서비스 인터페이스 (예제 EJB 와 같은 메소드 헤더) */
	public interface Greeter {
		/**
		 * Method headers must match the example EJB for the proxy to map calls onto it.
		 */
		String hello(String name);

		String ping();

		int twice(int n);
	}

	/** 서버측 컨테이너의 서비스: 호출측 ServiceContext 의 역할 값을 읽고 메시지를 남긴다. */
	public static class GreeterService implements Greeter {
		@Override
		public String hello(String name) {
			ContextManager.getServiceContext().setMessage("greeted " + name);
			return "Hi, " + name + " (" + ContextManager.getServiceContext().getRole("user") + ")";
		}

		@Override
		public String ping() {
			return "pong";
		}

		@Override
		public int twice(int n) {
			return n * 2;
		}
	}

	private static ServiceContainer container;

	@BeforeAll
	static void start() throws Exception {
		// The EJB host starts before the container is built and stops only after it is closed.
		OpenEJBHost.start();
		container = ContainerConfig.instantiateContainer("ejbclient");
	}

	@AfterAll
	static void stop() {
		container.close();
		// The tests set a role on this thread's ServiceContext, so it is cleared.
		ContextManager.clearServiceContext();
		OpenEJBHost.stop();
	}

	@Test
	void ejbTargetProxyCallsEJB() {
		assertEquals("Hello, live", ((Greeter) container.getService("greeter.ejb")).hello("live"));
	}

	@Test
	void ejbDelegatorTargetProxyRunsServiceThroughCommander() {
		// The role travels to the server-side service in the caller's ServiceContext.
		ContextManager.getServiceContext().setRole("user", "kim");
		assertEquals("Hi, live (kim)", ((Greeter) container.getService("greeter.commander")).hello("live"));
		// The message set on the server comes back because command returns the context after the
		// call along with the result.
		assertEquals("greeted live", ContextManager.getServiceContext().getMessage());
		// 인자 없는 메소드와 기본형 인자 메소드
		Greeter greeter = (Greeter) container.getService("greeter.commander");
		assertEquals("pong", greeter.ping());
		// A primitive int argument and return value must pass through the proxy boxed and unboxed.
		assertEquals(42, greeter.twice(21));
	}
}
