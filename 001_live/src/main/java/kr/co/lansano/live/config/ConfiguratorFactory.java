/*
 * Finds a configuration file, picks a Configurator implementation from the file's extension, loads
 * the file into it, and stores the result in a static field that every caller shares. getInstance
 * builds the factory once, and the constructor runs initialize. Besides loading, initialize
 * publishes system properties derived from the file's location and can reset Logback from a file
 * named in the loaded configuration. removeInstance clears the configurator and drops both
 * statics, so the next getInstance reloads everything. Calling initialize again on an existing
 * instance reloads and replaces the shared configurator.
 */
package kr.co.lansano.live.config;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.util.StatusPrinter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import kr.co.lansano.live.util.ObjectHelper;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.util.SystemHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configurator를 생성하는 Factory이다.
 *
 */
public class ConfiguratorFactory {
	/**
	 * Implementation class names are built from this prefix and passed to reflection in
	 * initialize.
	 */
	private static final String LIVE_CONFIGURATOR_IMPL_KEY = "kr.co.lansano.live"
			.concat(".config");
	private static final String LIVE_CONFIGURATOR_IMPL_PROPERTIES = LIVE_CONFIGURATOR_IMPL_KEY
			.concat(".impl.PropertiesConfiguratorImpl");
	private static final String LIVE_CONFIGURATOR_IMPL_XML = LIVE_CONFIGURATOR_IMPL_KEY
			.concat(".impl.XMLConfiguratorImpl");

	private static final String LIVE_CONFIGURATION_PROPERTIES_FILE_NAME_VALUE = 
			"live-config.properties";
	
	private static final String LIVE_CONFIGURATION_PROPERTIES_FILE_PATH_VALUE = 
				"resources/";

	/**
	 * Static state shared by every instance; it is written only by initialize and removeInstance.
	 */
	private static ConfiguratorFactory factorySingleton = null;
	private static Configurator configuratorSingleton = null;
	private static String configFileName = null;

	/**
	 * Default Constructor for Singleton pattern
	 * @throws ConfiguratorException
	 */
	private ConfiguratorFactory() throws ConfiguratorException {
		// If initialize throws, getInstance propagates the exception and factorySingleton stays
		// null, so the next getInstance call tries again.
		initialize();
	}
	
	/**
	 * Singleton pattern을 위한 static 멤버 메소드이다.
	 * @return ConfiguratorFactory 생성된 Configurator에 대한 Factory 객체이다.
	 * @throws ConfiguratorException 환경설정 초기화 중 에러가 발생할 경우, 발생된다.
	 */
	public static synchronized ConfiguratorFactory getInstance()
			throws ConfiguratorException {
		if (factorySingleton == null) {
			factorySingleton = new ConfiguratorFactory();
		}
		return factorySingleton;
	}

	/**
	 * 생성된 Configurator를 정리하고 Configurator 및 Factory 인스턴스를 제거한다.
	 */
	public static synchronized void removeInstance() {
		// The configurator is cleared before its reference is dropped.
		if (configuratorSingleton != null) {
			configuratorSingleton.clear();
			configuratorSingleton = null;
		}

		if (factorySingleton != null) {
			factorySingleton = null;
		}
	}

	/**
	 * Configurator 인스턴스를 반환한다.
	 * @return Configurator configuratorSingleton
	 */
	public Configurator getConfigurator() {
		// Returns null after removeInstance, even through a factory reference obtained earlier,
		// until getInstance runs initialize again.
		return configuratorSingleton;
	}

	/**
	 * 설정된 파일정보를 초기화한다.
	 * @throws ConfiguratorException 파일로딩 관련 에러 발생시 ConfiguratorException Throw
	 */
	public synchronized void initialize() throws ConfiguratorException {
		String configClassInstance = null;

		InputStream is = null;

		// The live.config.path system property overrides the default file name.
		configFileName = SystemHelper.getSystemProperty("live.config.path",
				LIVE_CONFIGURATION_PROPERTIES_FILE_NAME_VALUE);

		// The suffix test is case-sensitive, so only a lower-case ".xml" name selects the XML
		// implementation; every other name, ".properties" included, selects the properties one.
		if (configFileName.endsWith(".xml")) {
			configClassInstance = LIVE_CONFIGURATOR_IMPL_XML;
		} else {
			configClassInstance = LIVE_CONFIGURATOR_IMPL_PROPERTIES;
		}

		// Keeps the first name tried so the error message can report both lookups.
		String firstConfigFileName = configFileName;
		File configFile = null;
		try {
			// A lookup failure here is ignored so that the fallback below gets a chance.
			configFile = SystemHelper.getResourceAsFile(configFileName);
		} catch (IOException e) {
		}
		
		if(configFile == null){
			try{
				// The fallback retries under "resources/", so "live-config.properties" becomes
				// "resources/live-config.properties".
				configFileName = LIVE_CONFIGURATION_PROPERTIES_FILE_PATH_VALUE.concat(configFileName);
				configFile = SystemHelper.getResourceAsFile(configFileName);
			}catch(IOException e){
				StringBuilder builder = new StringBuilder()
				.append("Configuration file not found. (neither ")
				.append(firstConfigFileName)
				.append(" and ")
				.append(configFileName)
				.append(")");
			throw new ConfiguratorException(builder.toString(), e);
			}
		}

		// The resolved name is written back, so later readers see the path that was actually used.
		SystemHelper.setSystemProperty("live.config.path", configFileName);
		// For example, "resources/live-config.properties" gives a base of "resources", and a name
		// without "/" gives ".".
		int lastIdx = configFileName.lastIndexOf("/");
		String configFileBasePath = ".";
		if (lastIdx >= 0) {
			configFileBasePath = configFileName.substring(0, lastIdx);
		}
		SystemHelper.setSystemProperty("live.config.base", configFileBasePath);
		File configDir = configFile.getParentFile();
		SystemHelper.setSystemProperty("live.config.base.absolute", configDir.getAbsolutePath());
		File parentDir = configDir.getParentFile();
		// When the config directory is a filesystem root, or sits directly under one, the missing
		// ancestor names are published as empty strings.
		if (parentDir == null) {
			SystemHelper.setSystemProperty("live.config.parent.base", "");
			SystemHelper.setSystemProperty("live.config.parent.parent.base", "");
		} else {
			SystemHelper.setSystemProperty("live.config.parent.base", parentDir.getName());
			if (parentDir.getParentFile() == null) {
				SystemHelper.setSystemProperty("live.config.parent.parent.base", "");
			} else {
				SystemHelper.setSystemProperty("live.config.parent.parent.base", 
						parentDir.getParentFile().getName());
			}
		}

		Configurator configurator = null;

		try {
			// Each reflection failure is rethrown as a ConfiguratorException that names the class.
			configurator = (Configurator) ObjectHelper
					.instantiate(configClassInstance);			
			is = new FileInputStream(configFile);
			configurator.doConfigure(is);
		} catch (InstantiationException e) {
			throw new ConfiguratorException(configClassInstance
					+ " Class Not Instantialable.");
		} catch (IllegalAccessException e) {
			throw new ConfiguratorException(configClassInstance
					+ " Class Not Accesable ");
		} catch (ClassNotFoundException e) {
			throw new ConfiguratorException(configClassInstance
					+ " Class Not Found.");
		} catch (FileNotFoundException e) {
			throw new ConfiguratorException(configFile.getAbsolutePath()
					+ " Config File Not Found.");
		} finally {
			// The stream is closed whether loading succeeded or not, and any failure to close it
			// is ignored.
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
		}
		
		// With the default empty value, Logback keeps its current configuration.
		String logbackConfig = configurator.getString("live.logback.config", "");
		
		// This cast holds only when Logback is the SLF4J binding on the classpath.
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		if (!StringHelper.isNull(logbackConfig)) {
			try {
				File logbackConfigFile = SystemHelper.getResourceAsFile(logbackConfig);
				if (logbackConfigFile != null) {
					JoranConfigurator logbackConfigurator = new JoranConfigurator();
					logbackConfigurator.setContext(context);
					// The reset discards the existing appenders and loggers, so the new file
					// replaces the configuration instead of merging into it; errors are ignored.
					context.reset();
					logbackConfigurator.doConfigure(logbackConfigFile.getPath());
				}
			} catch (IOException e) {
			} catch (JoranException e) {
			}
		}
		
		// Prints Logback's internal status messages, including any errors from the reconfiguration
		// above.
		StatusPrinter.print(context);
		
		Logger logger = LoggerFactory.getLogger(ConfiguratorFactory.class);
		try {
			
			// Logs the locations from which the SLF4J factory and the logger implementation
			// classes were loaded, which shows the jars chosen on the classpath.
			String className = LoggerFactory.class.getName();
			URL classURL = SystemHelper.getResourceURL(className.replace(".", "/").concat(".class"));
			logger.info("LogFactory class : {} from {}", className, classURL);
			className = logger.getClass().getName();
			classURL = SystemHelper.getResourceURL(className.replace(".", "/").concat(".class"));
			logger.info("Logger impl class : {} from {}", className, classURL);
			
		} catch (IOException e) {
			logger.error("", e);
		}
		
		// The shared configurator is replaced only after all earlier steps succeed, so any earlier
		// exception leaves the previous one in place.
		configuratorSingleton = configurator;
		
		
	}
}
