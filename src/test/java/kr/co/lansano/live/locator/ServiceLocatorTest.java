/*
 * Checks that ServiceLocator returns typed values, a URL and a DataSource bound under JNDI names,
 * and that missing or wrongly typed names raise ServiceLocatorException. MapContextFactory
 * supplies the JNDI context: a dynamic proxy over a static map. The test fills the map, then
 * passes the factory class name in the environment given to the locator.
 */
package kr.co.lansano.live.locator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;

/**
 * ServiceLocator 로 JNDI 이름의 값, URL, DataSource 를 찾는다 (JVM 안의 간단한 JNDI context 사용).
 */
class ServiceLocatorTest {

	/** 이름과 객체를 Map 에 담아 lookup 만 하는 JNDI context. */
	public static class MapContextFactory implements InitialContextFactory {
		/**
		 * Static and shared by every context the factory creates. Entries put by a test stay there
		 * for the rest of the JVM.
		 */
		static final Map<String, Object> BINDINGS = new HashMap<String, Object>();

		@Override
		public Context getInitialContext(Hashtable<?, ?> env) {
			// The proxy answers lookup from the map and throws NameNotFoundException for an
			// unknown name. close does nothing. Any other Context method throws
			// OperationNotSupportedException, so these tests pass only while the locator uses
			// lookup and close alone.
			return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Context.class },
					(proxy, method, args) -> {
						if (method.getName().equals("lookup")) {
							String name = args[0].toString();
							if (!BINDINGS.containsKey(name)) {
								throw new NameNotFoundException(name);
							}
							return BINDINGS.get(name);
						} else if (method.getName().equals("close")) {
							return null;
						}
						throw new OperationNotSupportedException(method.getName());
					});
		}
	}

	@Test
	void looksUpJndiNames() throws Exception {
		// An H2 in-memory data source named "locator" gives the locator a real DataSource to
		// return.
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL("jdbc:h2:mem:locator");
		MapContextFactory.BINDINGS.put("jdbc/live", ds);
		MapContextFactory.BINDINGS.put("env/maxConnection", Integer.valueOf(8));
		MapContextFactory.BINDINGS.put("env/node", "node01");
		MapContextFactory.BINDINGS.put("url/home", new URL("http://localhost/"));
		Properties env = new Properties();
		env.put(Context.INITIAL_CONTEXT_FACTORY, MapContextFactory.class.getName());

		ServiceLocator locator = ServiceLocator.getServiceLocator(env);

		assertEquals(8, locator.getEnvInteger("env/maxConnection"));
		assertEquals("node01", locator.getEnvString("env/node"));
		assertEquals("localhost", locator.getURL("url/home").getHost());
		try (Connection con = locator.getDataSource("jdbc/live").getConnection()) {
			// isValid waits at most 1 second for the database to answer.
			assertTrue(con.isValid(1));
		}
		assertThrows(ServiceLocatorException.class, () -> locator.getObject("jdbc/none"));
		// 다른 타입으로 등록된 이름
		assertThrows(ServiceLocatorException.class, () -> locator.getEnvInteger("env/node"));
	}
}
