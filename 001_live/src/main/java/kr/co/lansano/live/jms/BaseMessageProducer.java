package kr.co.lansano.live.jms;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageProducer;
import javax.jms.Session;

import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.util.DateHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MapMessage를 전송하기 위한 MessageProducer 공통 기반 클래스
 */
public class BaseMessageProducer {
	/**
	 * Subclasses fill these fields in initResource. The message is built once per producer and
	 * reused by every send.
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(BaseMessageProducer.class);
	// ConnectionFactory
	protected ConnectionFactory connectionFactory = null;
	// QueueConnection or TopicConnection
	protected Connection connection = null;
	// QueueSession or TopicSession
	protected Session session = null;
	// QueueSender or TopicPublisher
	protected MessageProducer producer = null;
	// Queue or Topic
	protected Destination destination = null;
	// Destination type( Queue or Topic)
	private String destinationType = null;
	// JMS Engine(벤더) 명
	private String jmsEngineName = null;
	// MapMessage
	protected MapMessage message = null;
	// Queue Type 문자열
	protected final String DESTINATION_TYPE_QUEUE = "Queue";
	// Topic Type 문자열
	protected final String DESTINATION_TYPE_TOPIC = "Topic";
	// Default message key 값(= Message)
	protected final String DEFAULT_MESSAGE_KEY_VALUE = "Message";
	// Default message key 프로퍼티 이름
	protected final String DEFAULT_MESSAGE_KEY = "live.jms.message.default.key";

	/**
	 * MQ 전송 시작
	 */
	public void startConnection() throws LiveException {
		if (logger.isDebugEnabled()) {
			logger.debug("startConnection..................");
		}
		try {
			// MQ 전송 시작  
			if (connection != null) {
				// A producer whose initResource never set a connection starts as a no-op. Messages
				// are not delivered to consumers until the connection is started.
				connection.start();
			}
		} catch (JMSException e) {
			if (logger.isErrorEnabled()) {
				logger.error("There was an error while start Connection.....");
			}
			throw new LiveException("live.error.11005", e);
		}
	}

	/**
	 * MQ 사용 자원 해제
	 */
	public void releaseResource() throws LiveException {
		if (logger.isDebugEnabled()) {
			logger.debug("releaseResource..................");
		}
		try {
			// Producer 해제 
			if (producer != null) {
				// Resources close in reverse order of creation: producer, then session, then
				// connection. The first close that throws stops the rest and is reported as
				// live.error.11005.
				producer.close();
			}
			// Session 해제 
			if (session != null) {
				session.close();
			}
			// Connection 해제 
			if (connection != null) {
				connection.close();
			}

		} catch (JMSException e) {
			if (logger.isErrorEnabled()) {
				logger.error("There was an error while release resource....");
			}
			throw new LiveException("live.error.11005", e);
		}
	}

	/**
	 * 전송할 MessageType을 설정
	 * 
	 * @param msgType - 전송할 MessageType
	 */
	public void setMessageType(String msgType) throws LiveException {
		try {
			// Only the first call builds the message and header. Later calls keep the first
			// msgType. The session must already exist, so initResource has to run first.
			if (message == null) {
				message = session.createMapMessage();
				createMessageHeader(msgType);
			}
		} catch (JMSException e) {
			if (logger.isErrorEnabled()) {
				logger.error("There was an error while creating message header....");
			}
			throw new LiveException("live.error.11006", e);
		}
	}

	/**
	 * 메시지 설정
	 * 
	 * @param msgKey - message key
	 * @param msg - 전송할 메시지
	 */
	public void setMessage(String msgKey, String msg) throws LiveException {
		if (logger.isDebugEnabled()) {
			logger.debug("setMessage..................");
		}

		try {
			// setMessageType must be called before this so that message exists. Reusing a key
			// overwrites the earlier value in the map.
			message.setString(msgKey, msg);
		} catch (JMSException e) {
			if (logger.isErrorEnabled()) {
				logger.error("There was an error while processing map message.....");
			}
			throw new LiveException("live.error.11007", e);
		}

	}

	/**
	 * 메시지 헤더 설정
	 * 
	 * @param msgType - 전송할 메시지 type
	 */
	protected void createMessageHeader(String msgType) throws LiveException {
		if (logger.isDebugEnabled()) {
			logger.debug("createMessageHeader..................");
		}

		try {
			// JMSType holds the destination kind ("Queue" or "Topic"), not msgType. msgType goes
			// into the MESSAGE_TYPE map entry.
			message.setJMSType(getDestinationType());
			message.setJMSDestination(getDestination());
			// The JMS provider assigns JMSMessageID on send, so the JMS_MESSAGE_ID map entry is
			// the copy a receiver sees. Each value calls DateHelper separately, so the two can
			// differ if the clock moves between the calls.
			message.setJMSMessageID("MSG_"
					+ DateHelper.getCurrentDateTimeMilliSecondAsString());
			message.setString("JMS_ENGINE", this.jmsEngineName);
			message.setString("MESSAGE_TYPE", msgType);
			message.setString(
					"JMS_MESSAGE_ID",
					"MSG_"
							+ DateHelper
									.getCurrentDateTimeMilliSecondAsString());
		} catch (JMSException e) {
			if (logger.isErrorEnabled()) {
				logger.error("There was an error while processing message.....");
			}
			throw new LiveException("live.error.11007", e);
		}
	}

	/**
	 * 트랜잭션 commit
	 */
	public void commitSession() throws LiveException {
		try {
			// Both subclasses create transacted sessions, so sent messages reach the destination
			// only after this commit.
			session.commit();
		} catch (JMSException e) {
			if (logger.isErrorEnabled()) {
				logger.error("There was an error while commiting session.....");
			}
			throw new LiveException("live.error.11008", e);
		}

	}

	/**
	 * 트랜잭션 rollback
	 */
	public void rollbackSession() throws LiveException {
		try {
			session.rollback();
		} catch (JMSException e) {
			if (logger.isErrorEnabled()) {
				logger.error("There was an error while processing text message.....");
			}
			throw new LiveException("live.error.11009", e);
		}
	}

	/**
	 * Destination 설정
	 * 
	 * @param dest 	- 설정할 Destination
	 */
	protected void setDestination(Destination dest) {
		destination = dest;
	}

	/**
	 * Destination 조회
	 * 
	 * @return Destination
	 */
	protected Destination getDestination() {
		return destination;
	}

	/**
	 * Destination Type을 설정
	 * 
	 * @param destType Destination type
	 */
	protected void setDestinationType(String destType) {
		destinationType = destType;
	}

	/**
	 *  Destination Type을 조회
	 * 
	 * @return Destination type 이름
	 */
	protected String getDestinationType() {
		return destinationType;
	}

	/**
	 * JMS Engine(벤더) type을 설정
	 * 
	 * @param jmsEngine type
	 */
	protected void setJmsEngine(String jmsEngine) {
		jmsEngineName = jmsEngine;
	}

	/**
	 * JMS Engine(벤더) type을 조회
	 * 
	 * @return JMS Engine(벤더) type
	 */
	protected String getJmsEngine() {
		return jmsEngineName;
	}
}
