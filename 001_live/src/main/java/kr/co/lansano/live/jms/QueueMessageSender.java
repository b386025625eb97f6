/*
 * Sends the inherited MapMessage to a queue. initResource resolves the queue connection factory
 * and the queue through JNDI, opens a queue connection, a transacted session and a sender, and
 * records the type "Queue", the destination and the engine name in the base fields that header
 * creation reads. sendMessage then sends the base message field, so setMessageType must have built
 * that message first.
 */
package kr.co.lansano.live.jms;

import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import kr.co.lansano.live.exception.LiveException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * Queue에 MapMessage를 전송하기 위한 MessageProducer 구현체
 * 
 * </pre>
 **/
public class QueueMessageSender extends BaseMessageProducer implements JMSMessageProducer {
    
    private static final Logger logger = LoggerFactory.getLogger(QueueMessageSender.class);
    
    /**
     * The session is created transacted, so sent messages reach the queue only after commitSession
     * and are dropped by rollbackSession. JMS ignores the acknowledge mode argument for such a
     * session.
     */
    @Override
    public void initResource(String jmsFactoryName, String dest, String jmsEngine, Properties env) throws LiveException {
        
        Context ctx = null;
        
        try {
            // The environment from the factory supplies the initial context factory, the provider
            // URL and the URL package prefixes. A lookup whose result is not of the queue type
            // fails with a ClassCastException, which these catch blocks do not handle.
            ctx = new InitialContext(env);
            // Connection Factory name setting
            connectionFactory = (QueueConnectionFactory)ctx.lookup(jmsFactoryName);
            // Queue Name settings
            destination = (Queue)ctx.lookup(dest);
            // QueueConnection 생성
            connection = ((QueueConnectionFactory)connectionFactory).createQueueConnection();
            // QueueSession 생성
            session = ((QueueConnection)connection).createQueueSession(true, QueueSession.AUTO_ACKNOWLEDGE);
            // Sender 생성
            producer = ((QueueSession)session).createSender((Queue)destination);
            // Destination type 설정
            setDestinationType(DESTINATION_TYPE_QUEUE);
            // JMS destination 설정
            setDestination(destination);
            // JMS Engine(벤더)
            setJmsEngine(jmsEngine);
        } catch (JMSException e) {
            if (logger.isErrorEnabled()) {
                logger.error("There was an error while creating Queue Resources.....");
            }
            // JMS failures map to live.error.11002 and naming failures to live.error.11001, and
            // both carry the queue's JNDI name as the message argument.
            throw new LiveException("live.error.11002", new Object[] {dest}, e);
        } catch (NamingException ne) {
            if (logger.isErrorEnabled()) {
                logger.error("There was an error while creating Initial Context.... ");
            }
            throw new LiveException("live.error.11001", new Object[] {dest}, ne);
        }

    }

    /**
     * The send becomes part of the open session transaction. A JMS failure becomes
     * live.error.11003, and the caller still has to commit or roll back.
     */
    @Override
    public void sendMessage() throws LiveException {
        
        try {
            ((QueueSender)producer).send(message);
        } catch (JMSException e) {
            if (logger.isErrorEnabled()) {
                logger.error("There was an error while processing message.....");
            }
            throw new LiveException("live.error.11003", e);
        }
        
        
    }

}
