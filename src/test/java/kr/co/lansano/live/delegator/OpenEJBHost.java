package kr.co.lansano.live.delegator;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * 테스트의 EJB 호스트: 내장 Apache OpenEJB 를 기본 JNDI(InitialContext())로 두고 띄운다.
 * classpath 의 META-INF/ejb-jar.xml 에 있는 bean 이 "ejb-name + Home|LocalHome" 이름으로 배치된다.
 * 끝나면 시스템 속성을 되돌린다 (OpenEJB 는 JVM 안에서 계속 떠 있다).
 */
public final class OpenEJBHost {

	/**
	 * KEYS, VALUES and saved are matched by index. saved keeps each property's value from before
	 * start.
	 */
	private static final String[] KEYS = { Context.INITIAL_CONTEXT_FACTORY, "openejb.jndiname.format" };
	private static final String[] VALUES = { "org.apache.openejb.core.LocalInitialContextFactory",
			"{ejbName}{interfaceType.xmlNameCc}" };
	private static final String[] saved = new String[KEYS.length];

	private OpenEJBHost() {
	}

	public static void start() throws NamingException {
		for (int i = 0; i < KEYS.length; i++) {
			saved[i] = System.getProperty(KEYS[i]);
			System.setProperty(KEYS[i], VALUES[i]);
		}
		// Creating and closing a context boots the embedded container with the properties just
		// set.
		new InitialContext().close();
	}

	public static void stop() {
		for (int i = 0; i < KEYS.length; i++) {
			// A property that was absent before start is cleared, because System.setProperty
			// rejects null.
			if (saved[i] == null) {
				System.clearProperty(KEYS[i]);
			} else {
				System.setProperty(KEYS[i], saved[i]);
			}
		}
	}
}
