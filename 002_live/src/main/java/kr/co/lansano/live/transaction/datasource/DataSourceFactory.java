package kr.co.lansano.live.transaction.datasource;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.XADataSource;

import kr.co.lansano.live.config.Configurator;
import kr.co.lansano.live.config.ConfiguratorException;
import kr.co.lansano.live.config.ConfiguratorFactory;
import kr.co.lansano.live.locator.ServiceLocator;
import kr.co.lansano.live.locator.ServiceLocatorException;

/**
 * 이름으로 데이터소스를 만들어 주는 Factory. 데이터소스는 live-config 의 키로 정하고, 이름별로 한 번만 만든다.
 *
 * <pre>
 * live.datasource.default=live                               기본 데이터소스명 (기본값 live)
 * live.datasource.live.type=simple                           simple(기본) | pool | xa | jndi
 * live.datasource.live.jndi=java:comp/env/jdbc/live          type=jndi 의 JNDI 이름 (기본값: 데이터소스명)
 * live.datasource.live.class=org.h2.jdbcx.JdbcDataSource     type=pool|xa 의 ConnectionPoolDataSource/XADataSource
 * live.datasource.live.jdbc.driver=org.h2.Driver
 * live.datasource.live.jdbc.connectionurl=jdbc:h2:mem:live
 * live.datasource.live.jdbc.username=sa
 * live.datasource.live.jdbc.password=
 * live.datasource.live.jdbc.defaultautocommit=false
 * live.datasource.live.pool.maximumactiveconnections=5
 * live.datasource.live.pool.maximumidleconnections=1
 * live.datasource.live.pool.timetowait=0
 * live.datasource.live.sql.readtimeout=0
 * </pre>
 *
 * jdbc.driver 와 class 를 주지 않으면 URL 의 공급사(jdbc:&lt;vendor&gt;:...)로 DriverMap 에서 찾는다.
 * pool, xa 의 class 객체에는 URL, 사용자, 암호를 setURL(또는 setUrl), setUser, setPassword 로 넣는다.
 */
public class DataSourceFactory {

	/** 데이터소스 키의 머리 */
	private static final String KEY_PREFIX = "live.datasource.";

	/** 기본 데이터소스명 키 */
	private static final String DEFAULT_NAME_KEY = "live.datasource.default";

	/** 기본 데이터소스명 */
	private static final String DEFAULT_NAME = "live";

	/** 데이터소스 클래스들이 읽는 속성 키 */
	private static final String[] PROPERTY_KEYS = { "jdbc.driver", "jdbc.connectionurl", "jdbc.username",
			"jdbc.password", "jdbc.defaultautocommit", "pool.maximumactiveconnections", "pool.maximumidleconnections",
			"pool.timetowait", "sql.readtimeout" };

	/** 이름별 데이터소스 */
	private static final Map<String, javax.sql.DataSource> datasources = new HashMap<String, javax.sql.DataSource>();

	private DataSourceFactory() {
	}

	/**
	 * 기본 데이터소스명을 돌려준다 (live.datasource.default, 기본값 live).
	 * @return 기본 데이터소스명
	 */
	public static String getDefaultDataSourceName() {
		try {
			return ConfiguratorFactory.getInstance().getConfigurator().getString(DEFAULT_NAME_KEY, DEFAULT_NAME);
		} catch (ConfiguratorException ex) {
			return DEFAULT_NAME;
		}
	}

	/**
	 * 이름의 데이터소스를 돌려준다. 처음 부를 때 설정으로 만든다.
	 * @param name 데이터소스명
	 * @return 데이터소스
	 * @throws ServiceLocatorException 설정이 없거나, JNDI 에서 찾지 못했거나, 만들지 못한 경우
	 * @throws ClassNotFoundException 드라이버 또는 데이터소스 클래스가 없는 경우
	 */
	public static synchronized javax.sql.DataSource getDataSource(String name)
			throws ServiceLocatorException, ClassNotFoundException {
		javax.sql.DataSource ds = datasources.get(name);
		if (ds == null) {
			ds = createDataSource(name);
			datasources.put(name, ds);
		}
		return ds;
	}

	/** 설정으로 데이터소스를 만든다. */
	private static javax.sql.DataSource createDataSource(String name)
			throws ServiceLocatorException, ClassNotFoundException {
		Configurator config;
		try {
			config = ConfiguratorFactory.getInstance().getConfigurator();
		} catch (ConfiguratorException ex) {
			throw new ServiceLocatorException("cannot read the configuration for datasource " + name, ex);
		}
		String prefix = KEY_PREFIX + name + ".";
		String type = config.getString(prefix + "type", "simple");
		if ("jndi".equals(type)) {
			return ServiceLocator.getServiceLocator().getDataSource(config.getString(prefix + "jndi", name));
		}

		Properties props = new Properties();
		props.setProperty("datasourceName", name);
		for (String key : PROPERTY_KEYS) {
			String value = config.getString(prefix + key, null);
			if (value != null) {
				props.setProperty(key, value);
			}
		}
		String url = props.getProperty("jdbc.connectionurl");
		if (url == null) {
			throw new ServiceLocatorException("datasource is not configured : " + name);
		}
		String[] urlParts = url.split(":");
		String vendor = (urlParts.length > 1) ? urlParts[1] : "";

		if ("simple".equals(type)) {
			String driver = props.getProperty("jdbc.driver", DriverMap.getVendorDriver(vendor + ".simple"));
			if (driver != null) {
				Class.forName(driver);
			}
			return new SimpleDataSource(props);
		}
		if (!"pool".equals(type) && !"xa".equals(type)) {
			throw new ServiceLocatorException("unknown datasource type : " + type + " (" + name + ")");
		}
		String className = config.getString(prefix + "class", DriverMap.getVendorDriver(vendor + "." + type));
		if (className == null) {
			throw new ServiceLocatorException("datasource class is not configured : " + name);
		}
		Object vendorDs;
		try {
			vendorDs = Class.forName(className).getDeclaredConstructor().newInstance();
			setProperty(vendorDs, new String[] { "setURL", "setUrl" }, url);
			setProperty(vendorDs, new String[] { "setUser" }, props.getProperty("jdbc.username"));
			setProperty(vendorDs, new String[] { "setPassword" }, props.getProperty("jdbc.password"));
		} catch (ClassNotFoundException ex) {
			throw ex;
		} catch (ReflectiveOperationException ex) {
			throw new ServiceLocatorException("cannot create " + className + " for datasource " + name, ex);
		}
		if ("pool".equals(type)) {
			StandardPooledDataSource pds = new StandardPooledDataSource(props);
			pds.setConnectionPoolDataSource((ConnectionPoolDataSource) vendorDs);
			return pds;
		}
		StandardXAPooledDataSource xads = new StandardXAPooledDataSource(props);
		xads.setXADataSource((XADataSource) vendorDs);
		return xads;
	}

	/** 처음 찾은 이름의 String 설정 메소드로 값을 넣는다. 값이 null 이거나 메소드가 없으면 넣지 않는다. */
	private static void setProperty(Object target, String[] setters, String value) throws ReflectiveOperationException {
		if (value == null) {
			return;
		}
		for (String setter : setters) {
			try {
				Method method = target.getClass().getMethod(setter, String.class);
				method.invoke(target, value);
				return;
			} catch (NoSuchMethodException ex) {
				// 다음 이름
			}
		}
	}
}
