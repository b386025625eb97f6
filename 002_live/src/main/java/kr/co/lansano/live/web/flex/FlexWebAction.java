package kr.co.lansano.live.web.flex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.web.action.AbstractWebAction;
import kr.co.lansano.live.web.action.WebActionForward;
import kr.co.lansano.live.web.flex.delegator.ServiceDelegator;
import kr.co.lansano.live.web.flex.io.amf.Amf0InputStream;
import kr.co.lansano.live.web.flex.io.amf.Amf0OutputStream;
import kr.co.lansano.live.web.flex.io.amf.AmfPacket;

/**
 * WebAction for Adobe Flex integration.<br>
 * <br>
 * <code>
 *        {@literal <bean id="flexWebAction" class="kr.co.lansano.live.web.flex.FlexWebAction" scope="request">}<br>
 *                {@literal <property name="serviceDelegator" ref="local.svc.dlgtr" />}<br>
 *        {@literal </bean>}<br>
 * </code>
 * 
 */
public class FlexWebAction extends AbstractWebAction {

	/**
	 * Null until setServiceDelegator runs; execute calls invoke on it without a check, so an
	 * unconfigured action fails with a NullPointerException.
	 */
	protected MessageDelegator messageDelegator = null;

	/**
	 * set service delegator
	 * 
	 * @param delegator
	 */
	public void setServiceDelegator(ServiceDelegator delegator) {
		// Each call replaces the previous delegator with a new wrapper around the given service
		// delegator.
		messageDelegator = new MessageDelegator(delegator);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * kr.co.lansano.live.web.action.WebAction#execute(javax.servlet.http.HttpServletRequest
	 * , javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public WebActionForward execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// 1. read request
		AmfPacket amfRequest = readMessage(request);

		// 2. invoke request message
		AmfPacket amfResponse = messageDelegator.invoke(amfRequest, getWebApplicationContext());

		// 3. write response message
		response.setContentType("application/x-amf");
		// The content type is set before anything is written, because headers cannot change once
		// the response body is committed.
		writeMessage(response, amfResponse);

		// The AMF reply has already been written to the response, so no forward is returned.
		return null;
	}

	/**
	 * Read amf message packet from request
	 * 
	 * @param request
	 * @return AmfPacket
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	protected AmfPacket readMessage(HttpServletRequest request) throws IOException, ClassNotFoundException {
		InputStream in = request.getInputStream();
		AmfPacket amfMessage = new AmfPacket();
		// The whole request body is read as one AMF0 packet; the stream is left open.
		amfMessage.deserialize(new Amf0InputStream(in));
		return amfMessage;
	}

	/**
	 * Write amf message packet to response
	 * 
	 * @param response
	 * @param amfMessage
	 * @throws IOException
	 */
	protected void writeMessage(HttpServletResponse response, AmfPacket amfMessage) throws IOException {
		OutputStream out = response.getOutputStream();
		amfMessage.serialize(new Amf0OutputStream(out));
	}
}
