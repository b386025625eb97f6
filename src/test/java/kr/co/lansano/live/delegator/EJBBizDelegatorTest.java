package kr.co.lansano.live.delegator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kr.co.lansano.live.config.ConfiguratorFactory;
import kr.co.lansano.live.exception.LiveException;

/**
 * 내장 OpenEJB 에 배치된 예제 EJB 를 EJBBizDelegator 로 부른다.
 * ejb-lookup.xml(live.ejb.lookup.configuration) 에 있는 이름은 그 jndi-svc 로 remote 호출하고,
 * 표에 없는 이름은 조회가 필수가 아닐 때(live.ejb.lookup.mandatory=false) 기본 JNDI 의 local home 으로 호출한다.
 */
class EJBBizDelegatorTest {

	/**
	 * OpenEJB must be up before the first delegator call, or the JNDI lookups fail.
	 */
	@BeforeAll
	static void startHost() throws Exception {
		OpenEJBHost.start();
	}

	@AfterAll
	static void stopHost() {
		OpenEJBHost.stop();
	}

	@Test
	void callsRemoteEJBThroughLookupTable() throws Exception {
		// "Hello" is listed in the lookup table, so the call goes through its remote home.
		assertEquals("Hello, live", EJBBizDelegator.getInstance().callService("Hello", "hello", new Object[] { "live" }));
	}

	/** 인자 타입 없이 부르면 값의 타입으로 찾고, 기본형 파라미터에는 wrapper 값이 맞는다. */
	@Test
	void inferredArgumentTypesMatchPrimitiveParameters() throws Exception {
		// Calls String.substring(int, int) on "abc". Integer values match the int parameters,
		// giving "b".
		assertEquals("b", EJBBizDelegator.getInstance().dispatchMethod("abc", "substring", new Object[] { 1, 2 }));
	}

	@Test
	void callsLocalEJBOnlyWhenLookupIsNotMandatory() throws Exception {
		// 기본값(필수): 표에 없는 이름은 거부된다
		LiveException e = assertThrows(LiveException.class,
				() -> EJBBizDelegator.getInstance().callService("LocalHello", "hello", new Object[] { "local" }));
		assertEquals("live.error.03014", e.getKey());

		// Overrides one key in the cached configurator. configure() must follow, or the delegator
		// keeps the mandatory setting it read earlier.
		ConfiguratorFactory.getInstance().getConfigurator()
				.doConfigure(new ByteArrayInputStream("live.ejb.lookup.mandatory=false".getBytes(StandardCharsets.ISO_8859_1)));
		EJBBizDelegator.configure();
		try {
			// LocalHello 는 local home 만 있으므로 local 경로로만 호출된다
			assertEquals("Hello, local", EJBBizDelegator.getInstance().callService("LocalHello", "hello", new Object[] { "local" }));
		} finally {
			// Dropping the factory reloads the file settings. Reconfiguring then restores the
			// mandatory default for later tests.
			ConfiguratorFactory.removeInstance();
			EJBBizDelegator.configure();
		}
	}
}
