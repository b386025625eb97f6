/*
 * Builds a service container from the "test" container configuration and checks lookups by name,
 * by pattern, by service info and by type, plus the timing of post processors. The first test
 * takes a container that ContainerConfig.instantiateContainer returns already populated. The
 * second builds a SpringServiceContainer itself, adds a post processor and only then calls
 * populateServices. Both close the container in finally. A configuration name without a path must
 * be refused with ServiceContainerException.
 */
package kr.co.lansano.live.container;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kr.co.lansano.live.container.impl.SpringServiceContainer;

/**
 * ContainerConfig 설정(live.container.test.*)으로 Spring 서비스 파일 컨테이너를 만들고 서비스를 이름으로 부른다.
 */
public class ContainerConfigTest {

	/**
	 * Type the services are cast to, and the type name passed to getServicesOfType.
	 */
	public interface Greeter {
		String greet(String name);
	}

	public static class GreeterImpl implements Greeter {
		/**
		 * Starts empty, so an instance whose setGreeting is never called greets as ", name".
		 */
		private String greeting = "";

		public void setGreeting(String greeting) {
			this.greeting = greeting;
		}

		@Override
		public String greet(String name) {
			// "Hello" + ", " + "live" gives "Hello, live".
			return greeting + ", " + name;
		}
	}

	@Test
	void runsServiceByName() {
		ServiceContainer container = ContainerConfig.instantiateContainer("test");
		try {
			assertTrue(container.containsService("greeter"));
			assertFalse(container.containsService("nothing"));
			assertEquals("Hello, live", ((Greeter) container.getService("greeter")).greet("live"));
			assertArrayEquals(new String[] { "sample.*" }, container.getPatternServiceNames());
			assertEquals(GreeterImpl.class.getName(), container.getServiceInfo("greeter").getClassName());
			// With no argument, getServiceInfo lists every registered service, three here, the
			// same count that getServicesOfType reports for Greeter.
			assertEquals(3, container.getServiceInfo().length);
			assertThrows(ServiceContainerException.class, () -> container.getService("nothing"));
			assertEquals(3, container.getServicesOfType(Greeter.class.getName()).size());

			// 등록 뒤에 만들어지는 서비스(prototype)에 ServicePostProcessor 가 적용된다
			List<String> processed = new ArrayList<String>();
			// The container is already populated at this point, so greeter was created before this
			// processor existed and is not recorded; only greeter.copy, made on request, passes
			// through it.
			container.addPostProcessor((svc, name) -> {
				processed.add(name);
				return svc;
			});
			// greeter.copy has its own greeting, "Hi", so it is a separate instance from greeter.
			assertEquals("Hi, live", ((Greeter) container.getService("greeter.copy")).greet("live"));
			assertEquals(List.of("greeter.copy"), processed);
		} finally {
			container.close();
		}
	}

	@Test
	void postProcessorAddedBeforePopulateRunsOnSingletons() {
		ServiceContainer container = new SpringServiceContainer("test");
		try {
			List<String> processed = new ArrayList<String>();
			container.addPostProcessor((svc, name) -> {
				processed.add(name);
				return svc;
			});
			// Calling populateServices after addPostProcessor is what lets the processor see the
			// singleton greeter; contains is used because other services may be recorded too.
			container.populateServices();
			assertTrue(processed.contains("greeter"));
			assertEquals("Hello, live", ((Greeter) container.getService("greeter")).greet("live"));
		} finally {
			container.close();
		}
	}

	@Test
	void containerWithoutPathIsRefused() {
		// "unknown" has no configured path, so no container is built.
		assertThrows(ServiceContainerException.class, () -> ContainerConfig.instantiateContainer("unknown"));
	}
}
