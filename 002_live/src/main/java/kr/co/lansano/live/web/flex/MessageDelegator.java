/*
 * Turns a request AmfPacket into a response AmfPacket, one request message at a time. Each
 * message's data is cut down to the first element of a list or array. A plain HashMap is copied
 * into a RemotingMessage, and the result is dispatched by type. A CommandMessage ping is
 * acknowledged directly. A RemotingMessage goes through handleMessage, which calls the
 * ServiceDelegator and records timing and errors in the diagnostic context map. Each
 * acknowledgement is wrapped in an AmfMessage aimed at the request's response URI.
 */
package kr.co.lansano.live.web.flex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.lansano.live.context.ApplicationContext;
import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.id.impl.UUIdGenerator;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.web.flex.delegator.ServiceDelegator;
import kr.co.lansano.live.web.flex.io.amf.AmfMessage;
import kr.co.lansano.live.web.flex.io.amf.AmfPacket;
import kr.co.lansano.live.web.flex.io.type.AcknowledgeMessage;
import kr.co.lansano.live.web.flex.io.type.CommandMessage;
import kr.co.lansano.live.web.flex.io.type.ErrorMessage;
import kr.co.lansano.live.web.flex.io.type.FlexMessage;
import kr.co.lansano.live.web.flex.io.type.RemotingMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MessageDelegator {

	private static final Log log = LogFactory.getLog(MessageDelegator.class);

	/**
	 * Set once by the constructor and shared by every invoke call on this instance.
	 */
	protected ServiceDelegator serviceDelegator = null;

	/**
	 * constructor
	 * 
	 * @param delegator
	 */
	public MessageDelegator(ServiceDelegator delegator) {
		super();
		this.serviceDelegator = delegator;
	}

	/**
	 * Invoke amf packet
	 * 
	 * @param amfRequestPacket
	 * @param context
	 * @return AmfPacket
	 */
	public AmfPacket invoke(AmfPacket amfRequestPacket, ApplicationContext context) {
		// Keys such as the target and method are written per message, so a packet holding several
		// messages leaves only the values from its last message.
		Map<String, Object> diagMap = ContextManager.getDiagnosticContext();

		AmfPacket amfResponsePacket = new AmfPacket();
		AmfMessage amfRequestMessage;
		AmfMessage amfResponseMessage;

		// extract amf messages with while statement.
		int i = 0;
		// An empty request packet skips the loop and yields an empty response packet.
		while (amfRequestPacket.hasNextMessage()) {

			log.debug("Handle AmfMessage: " + i++);

			amfRequestMessage = amfRequestPacket.getNextMessage();
			Object data = amfRequestMessage.getData();

			// Only the first element of a list or array body is used; any further elements are
			// ignored.
			if (data instanceof List) {
				data = ((List<?>) data).get(0);
			} else if (data instanceof Object[]) {
				data = ((Object[]) data)[0];
			}

			// Only a HashMap instance is converted here; once converted, the data takes the
			// RemotingMessage branch below.
			if (data instanceof HashMap) {
				// 2. convert old legacy 'flashgateway.io.ASObject' to
				// '...messages.RemotingMessage'
				System.out.println("convert ASObject");
				data = convertLegacy((Map<?, ?>) data);
			}

			AcknowledgeMessage ackMsg = null;
			if (data instanceof FlexMessage) {
				// 3. check client id
				FlexMessage msg = (FlexMessage) data;
				String clientId = msg.getClientId();
				// A missing client id is filled in on the request object itself, so the
				// acknowledgement copies the generated id back to the client.
				if (StringHelper.isNull(clientId)) {
					msg.setClientId(UUIdGenerator.getInstance().getNextId());
				}

				if (data instanceof CommandMessage) {
					// 4. handle messages
					diagMap.put("live.web.action.target", "CommandMessage");
					CommandMessage command = (CommandMessage) data;
					// operation 5: ping
					if (command.getOperation() == 5) {
						// Operation 5 is the only command answered; any other code leaves ackMsg
						// null, so that message gets no entry in the response packet.
						diagMap.put("live.web.action.method", "PING");
						// prepare ack message
						ackMsg = new AcknowledgeMessage();
						// The correlation id repeats the request's message id so the reply can be
						// matched to it, and each reply gets a freshly generated DSId.
						ackMsg.setHeader("DSMessagingVersion", 1.0);
						ackMsg.setHeader("DSId", UUIdGenerator.getInstance().getNextId());
						ackMsg.setClientId(command.getClientId());
						ackMsg.setCorrelationId(command.getMessageId());
					} else {
						// error
						System.out.println("Unsupported command operation:" + command.getOperation());
					}
				} else if (data instanceof RemotingMessage) {

					RemotingMessage remoting = (RemotingMessage) data;
					// handle service invokation
					ackMsg = handleMessage(remoting, context);

					// set message headers
					ackMsg.setHeader("DSMessagingVersion", 1.0);
					// handleMessage returns either an AcknowledgeMessage or an ErrorMessage, never
					// null, so these headers are also set on failure replies.
					ackMsg.setHeader("DSId", UUIdGenerator.getInstance().getNextId());
					ackMsg.setClientId(remoting.getClientId());
					ackMsg.setCorrelationId(remoting.getMessageId());

				} else {
					// error...
					System.out.println("Unsupported flex message:" + data.getClass().getName());
				}

			} else {
				// error...
				System.out.println("Not FlexMessage:" + data.getClass().getName());
			}

			// 5. return response
			if (ackMsg != null) {
				// create amf packet
				amfResponseMessage = new AmfMessage();
				// The reply is addressed to the request message's response URI, which pairs each
				// answer with its request.
				String targetURI = amfRequestMessage.getResponseURI();
				amfResponseMessage.setReponse(targetURI, ackMsg);
				amfResponsePacket.addMessage(amfResponseMessage);
				ackMsg = null;
			}

		}

		// The packet holds at most one reply per request message, in request order.
		return amfResponsePacket;
	}

	/**
	 * handle flex messages
	 * 
	 * @param message
	 * @param context
	 * @return
	 */
	protected AcknowledgeMessage handleMessage(FlexMessage message, ApplicationContext context) {
		Map<String, Object> diagMap = ContextManager.getDiagnosticContext();
		long stime = System.currentTimeMillis();
		// The start time is recorded before the call so that the finally block can compute the
		// elapsed time even when the service throws.
		diagMap.put("live.web.action.svc.stime", stime);

		Object retObject = null;
		AcknowledgeMessage ackMsg = null;
		try {
			// delegate service object handle
			retObject = serviceDelegator.callService(message, context);

			ackMsg = new AcknowledgeMessage();
			ackMsg.setBody(retObject);
		} catch (LiveException ex) {
			// Service failures are logged and turned into an ErrorMessage reply, never rethrown. A
			// LiveException records its localized message, while any other Throwable records its
			// toString.
			log.error("", ex);
			ackMsg = new ErrorMessage(ex);
			diagMap.put("live.web.action.svc.errmsg", ex.getLocalizedMessage());
		} catch (Throwable thr) {
			log.error("", thr);
			ackMsg = new ErrorMessage(thr);
			diagMap.put("live.web.action.svc.errmsg", thr.toString());
		} finally {

			long etime = System.currentTimeMillis();
			diagMap.put("live.web.action.svc.etime", etime);
			// The elapsed time is in milliseconds, for example stime 1000 and etime 1250 give
			// rtime 250; it is recorded for both success and failure.
			diagMap.put("live.web.action.svc.rtime", (etime - stime));
		}

		return ackMsg;
	}

	/**
	 * Convert legacy ASObject message into RemotingMessage.
	 * 
	 * @param data
	 * @return RemotingMessage
	 */
	protected RemotingMessage convertLegacy(Map<?, ?> data) {
		RemotingMessage msg = new RemotingMessage();
		Object[] keys = data.keySet().toArray();
		String key;
		for (int i = 0; i < keys.length; i++) {
			// Each key is stored in the message under its String.valueOf form.
			key = String.valueOf(keys[i]);
			msg.put(key, data.get(key));
		}
		return msg;
	}

}
