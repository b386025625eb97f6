/*
 * Checks that ConfiguratorFactory reads the default properties file and an XML file named by
 * live.config.path, reports a missing file, and that validation rejects the configured key. reset
 * runs before and after each test so the cached instance and the path property never carry over.
 */
package kr.co.lansano.live.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kr.co.lansano.live.config.impl.BaseValidator;

/**
 * ConfiguratorFactory 로 properties/XML 설정 파일을 읽고, 라이선스 검증이 잘못된 키를 거부하는지 확인한다.
 */
class ConfiguratorFactoryTest {

	@BeforeEach
	@AfterEach
	void reset() {
		ConfiguratorFactory.removeInstance();
		System.clearProperty("live.config.path");
	}

	@Test
	void readsPropertiesFileWithDefaults() throws Exception {
		Configurator config = ConfiguratorFactory.getInstance().getConfigurator();

		// The second argument is only a fallback; getting 500 shows the value came from the file.
		assertEquals(500, config.getInt("live.dao.fetch.limit", Integer.MAX_VALUE));
		assertTrue(config.getBoolean("live.ejb.lookup.mandatory", true));
		assertThrows(ConfiguratorException.class, () -> config.getString("live.batch.logger.class"));

		// With no path property the factory reads live-config.properties and records that path and
		// its absolute base directory as system properties.
		assertEquals("live-config.properties", System.getProperty("live.config.path"));
		assertTrue(new File(System.getProperty("live.config.base.absolute"), "live-config.properties").isFile());
	}

	@Test
	void readsXmlFileNamedBySystemProperty() throws Exception {
		System.setProperty("live.config.path", "live-config.xml");
		Configurator config = ConfiguratorFactory.getInstance().getConfigurator();

		assertEquals(200, config.getInt("live.dao.fetch.limit", Integer.MAX_VALUE));
	}

	@Test
	void missingConfigFileIsReported() {
		System.setProperty("live.config.path", "no-such-live-config.properties");
		// The failure comes from getInstance itself, before any configurator is obtained.
		assertThrows(ConfiguratorException.class, () -> ConfiguratorFactory.getInstance());
	}

	@Test
	void licenceValidatorRefusesInvalidKey() throws Exception {
		Configurator config = ConfiguratorFactory.getInstance().getConfigurator();
		assertThrows(ConfiguratorException.class, () -> config.validate(new BaseValidator()));
	}
}
