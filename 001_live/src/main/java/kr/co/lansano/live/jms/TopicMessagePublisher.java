/*
 * Publishes the inherited MapMessage to a topic. initResource resolves the topic connection
 * factory and the topic through JNDI, opens a topic connection, a transacted session and a
 * publisher, and records the type "Topic", the destination and the engine name in the base fields
 * that header creation reads. sendMessage publishes the base message field, so setMessageType must
 * have created it beforehand.
 */
package kr.co.lansano.live.jms;

import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import kr.co.lansano.live.exception.LiveException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * Topic에 MapMessage를 전송하기 위한 MessageProducer 구현체
 * 
 * </pre>
 **/
public class TopicMessagePublisher extends BaseMessageProducer implements JMSMessageProducer {
    
    private static final Logger logger = LoggerFactory.getLogger(TopicMessagePublisher.class);

    /**
     * The session is transacted, so published messages are delivered only after commitSession and
     * are discarded by rollbackSession. The acknowledge mode argument has no effect here.
     */
    @Override
    public void initResource(String jmsFactoryName, String destination, String jmsEngine, Properties env) throws LiveException {
       
        
        Context ctx = null;
        
        try {
            // The parameter named destination hides the inherited field. For that reason the field
            // is always written and read as this.destination, while the error messages below use
            // the parameter, which is the JNDI name string.
            ctx = new InitialContext(env);
            // Connection Factory name setting
            connectionFactory = (TopicConnectionFactory)ctx.lookup(jmsFactoryName);
            // Topic Name settings
            this.destination = (Topic)ctx.lookup(destination);
            // TopicConnection 생성
            connection = ((TopicConnectionFactory)connectionFactory).createTopicConnection();
            // TopicSession 생성
            session = ((TopicConnection)connection).createTopicSession(true,TopicSession.AUTO_ACKNOWLEDGE);
            // Publisher 생성
            producer = ((TopicSession)session).createPublisher((Topic)this.destination);
            // Destination type 설정
            setDestinationType(DESTINATION_TYPE_TOPIC);
            // JMS destination 설정
            setDestination(this.destination);
            // JMS Engine(벤더)
            setJmsEngine(jmsEngine);  
        } catch (JMSException e) {
            if (logger.isErrorEnabled()) {
                logger.error("There was an error while creating Topic Resources.....");
            }
            // JMS failures become live.error.11002 and naming failures become live.error.11001,
            // both with the topic name as the argument. A lookup result of the wrong type raises
            // an uncaught ClassCastException instead.
            throw new LiveException("live.error.11002", new Object[] {destination}, e);
        } catch (NamingException ne) {
            if (logger.isErrorEnabled()) {
                logger.error("There was an error while creating Initial Context.... ");
            }
            throw new LiveException("live.error.11001", new Object[] {destination}, ne);
        }
        
        
    }

    /**
     * Publishing joins the session transaction. A JMS failure is wrapped as live.error.11003.
     */
    @Override
    public void sendMessage() throws LiveException {
        try {
            ((TopicPublisher)producer).publish(message);
        } catch (JMSException e) {
            if (logger.isErrorEnabled()) {
                logger.error("There was an error while processing message.....");
            }
            throw new LiveException("live.error.11003", e);
        }
    }

}
