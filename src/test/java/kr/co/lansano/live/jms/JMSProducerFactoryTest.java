/*
 * Starts an embedded ActiveMQ broker, then sends to a queue and publishes to a topic through
 * JMSProducerFactory. A consumer checks the MapMessage that arrives. For each destination, the
 * consumer connects through its own InitialContext built from the configured live.context keys. It
 * starts listening before the producer sends, then checks the JMS type and the map keys in the
 * received message. The broker is shared by the test and stopped after all tests.
 */
package kr.co.lansano.live.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.MapMessage;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kr.co.lansano.live.config.ConfiguratorFactory;

/**
 * 내장 ActiveMQ 브로커(vm://live-test)에 Queue 전송과 Topic 발행을 하고, 소비자가 받은 MapMessage 의 키를 확인한다.
 * JNDI 설정은 live-config.properties 의 live.context.* 키를 쓴다.
 */
class JMSProducerFactoryTest {

	private static BrokerService broker;

	@BeforeAll
	static void startBroker() throws Exception {
		broker = new BrokerService();
		broker.setBrokerName("live-test");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.start();
	}

	@AfterAll
	static void stopBroker() throws Exception {
		broker.stop();
	}

	@Test
	void sendsQueueAndPublishesTopic() throws Exception {
		assertDelivered("QueueConnectionFactory", "dynamicQueues/live.test.queue", "Queue");
		assertDelivered("TopicConnectionFactory", "dynamicTopics/live.test.topic", "Topic");
	}

	private void assertDelivered(String factoryName, String destName, String destType) throws Exception {
		// 소비자는 같은 JNDI 설정으로 브로커에 붙는다
		Properties env = new Properties();
		// Takes the same factory class and provider URL from the configuration so the consumer
		// reaches the same broker as the producer.
		env.setProperty(Context.INITIAL_CONTEXT_FACTORY, ConfiguratorFactory.getInstance().getConfigurator().getString("live.context.initialize.factory"));
		env.setProperty(Context.PROVIDER_URL, ConfiguratorFactory.getInstance().getConfigurator().getString("live.context.provider.url"));
		InitialContext ctx = new InitialContext(env);
		Connection con = ((ConnectionFactory) ctx.lookup("ConnectionFactory")).createConnection();
		try {
			Session session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// The consumer exists and its connection is started before anything is sent. For a
			// non-durable topic subscriber, a message published before subscribing is not
			// delivered.
			MessageConsumer consumer = session.createConsumer((Destination) ctx.lookup(destName));
			con.start();

			// The producer is chosen by connection factory name and destination name, and its
			// resources are released in finally even if sending fails.
			JMSMessageProducer producer = JMSProducerFactory.getInstance().getProducer(factoryName, destName);
			try {
				producer.startConnection();
				producer.setMessageType("ORDER");
				producer.setMessage("orderNo", "A-100");
				producer.sendMessage();
				producer.commitSession();
			} finally {
				producer.releaseResource();
			}

			// Waits up to 5000 ms. A null result fails with the destination name as the message.
			MapMessage msg = (MapMessage) consumer.receive(5000);
			assertNotNull(msg, destName);
			// The JMS type equals "Queue" or "Topic" for the destination kind. The map carries
			// JMS_ENGINE, MESSAGE_TYPE and JMS_MESSAGE_ID alongside the user key orderNo.
			assertEquals(destType, msg.getJMSType());
			assertEquals("ActiveMQ", msg.getString("JMS_ENGINE"));
			assertEquals("ORDER", msg.getString("MESSAGE_TYPE"));
			assertNotNull(msg.getString("JMS_MESSAGE_ID"));
			assertEquals("A-100", msg.getString("orderNo"));
		} finally {
			con.close();
			ctx.close();
		}
	}
}
