package kr.co.lansano.live.jms;

import java.util.Properties;

import kr.co.lansano.live.exception.LiveException;

/**
 * Queue 또는 Topic 에 MapMessage 를 보내는 MessageProducer 인터페이스.
 * 
 * @see JMSProducerFactory#getProducer(String, String)
 */
public interface JMSMessageProducer {

	/** JNDI 로 ConnectionFactory 와 Destination 을 찾아 연결, 세션, 생산자를 만든다. */
	void initResource(String jmsFactoryName, String dest, String jmsEngine, Properties env) throws LiveException;

	/** 설정된 메시지를 보낸다. */
	void sendMessage() throws LiveException;

	/** 연결을 시작한다. */
	void startConnection() throws LiveException;

	/** 생산자, 세션, 연결을 닫는다. */
	void releaseResource() throws LiveException;

	/** 메시지를 만들고 메시지 타입을 헤더에 설정한다. */
	void setMessageType(String msgType) throws LiveException;

	/** 메시지에 키와 값을 넣는다. */
	void setMessage(String msgKey, String msg) throws LiveException;

	/** 세션을 commit 한다. */
	void commitSession() throws LiveException;
}
