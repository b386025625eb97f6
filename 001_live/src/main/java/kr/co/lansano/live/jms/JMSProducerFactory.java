/*
 * Builds JMS producers for a named connection factory and destination. It reads the JNDI settings
 * and the engine name from the shared configuration, picks a queue sender or a topic publisher,
 * and has that object look up and open its own connection, session and producer through
 * initResource. Callers get the single factory through getInstance, then call getProducer once for
 * each producer they need.
 */
package kr.co.lansano.live.jms;

import java.util.Properties;

import javax.naming.Context;

import kr.co.lansano.live.config.Configurator;
import kr.co.lansano.live.config.ConfiguratorException;
import kr.co.lansano.live.config.ConfiguratorFactory;
import kr.co.lansano.live.exception.LiveException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JMSProducerFactory {

	private static final String JNDI_CONTEXT_FACTORY_NAME = "live.context.initialize.factory";
	private static final String PROVIDER_URL_NAME = "live.context.provider.url";
	private static final String PROVIDER_URL_DEFAULT_NAME = "localhost";
	private static final Logger logger = LoggerFactory
			.getLogger(JMSProducerFactory.class);
	private static final String JMS_ENGINE_NAME = "live.jms.engine.name";
	private static final String URL_PKG_PREFIXES_NAME = "live.url.package.prefix.name";

	private static JMSProducerFactory factorySingleton = null;

	/**
	 * 
	 * @return JMSProducerFactory singleton object
	 */
	public static synchronized JMSProducerFactory getInstance() {
		// Lazy creation runs under the method's synchronized lock, so concurrent first calls still
		// share one instance.
		if (factorySingleton == null) {
			factorySingleton = new JMSProducerFactory();
		}
		return factorySingleton;
	}

	/**
	 * 
	 * @param jmsFactoryType
	 *            ConnectionFactory Type name. 2가지 타입으로 구분된다. 
	 *            QueueConnectionFactory
	 *            - Register되어 있는 Queue ConnectionFactory name
	 *            TopicConnectionFactory 
	 *            - Register되어 있는 Topic ConnectionFactory name
	 * @param destinationName
	 *            Register되어 있는 Queue or Topic name
	 * @return JMSMessageProducer - Queue or Topic (Sender or Publisher)
	 * @throws LiveException
	 */
	public JMSMessageProducer getProducer(String jmsFactoryType,
			String destinationName) throws LiveException {
		JMSMessageProducer producer = null;
		Configurator configurator = null;
		try {
			// Get properties
			configurator = ConfiguratorFactory.getInstance().getConfigurator();

			// Only the exact string "QueueConnectionFactory" selects a queue sender. Any other
			// value, including a misspelled one, yields a topic publisher, and a null type throws
			// NullPointerException here. The same string is passed on as the JNDI name of the
			// connection factory to look up.
			if (jmsFactoryType.equals("QueueConnectionFactory")) {
				producer = new QueueMessageSender();
			} else {
				producer = new TopicMessagePublisher();
			}

			Properties env = new Properties();
			env.setProperty(Context.INITIAL_CONTEXT_FACTORY,
					configurator.getString(JNDI_CONTEXT_FACTORY_NAME));
			// "localhost" is passed as the fallback value for the provider URL.
			env.setProperty(Context.PROVIDER_URL,
					configurator.getString(PROVIDER_URL_NAME,
							PROVIDER_URL_DEFAULT_NAME));
			env.setProperty(Context.URL_PKG_PREFIXES,
					configurator.getString(URL_PKG_PREFIXES_NAME));

			producer.initResource(jmsFactoryType, destinationName,
					configurator.getString(JMS_ENGINE_NAME), env);
			return producer;

		} catch (ConfiguratorException e) {
			if (logger.isErrorEnabled()) {
				logger.error("There was an error while getting configuration properties.");
			}
			// Configuration failures are wrapped with code live.error.11000. A LiveException
			// raised by initResource is logged and rethrown unchanged.
			throw new LiveException("live.error.11000", e);
		} catch (LiveException e) {
			if (logger.isErrorEnabled()) {
				logger.error("There was an error while getting producer object.");
			}
			throw e;
		}

	}
}
