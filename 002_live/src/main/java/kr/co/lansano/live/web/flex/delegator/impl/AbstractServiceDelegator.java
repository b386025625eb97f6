/*
 * Holds the three configurable key names used by wrapResult, which packs a service result, a
 * message text and the current server time into one HashMap for the client. The setters replace
 * the defaults, and LocalServiceDelegator returns wrapResult's map from callService.
 */
package kr.co.lansano.live.web.flex.delegator.impl;

import java.util.HashMap;
import java.util.Map;

import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.resources.Messages;
import kr.co.lansano.live.web.flex.delegator.ServiceDelegator;

/**
 * abstract service delegator for flex messages
 * 
 */
public abstract class AbstractServiceDelegator implements ServiceDelegator {

	public static final String DEFAULT_MESSAGE_KEY = "message";
	/**
	 * A resource key, not a map key: its text is looked up in Messages when the service context
	 * carries no message.
	 */
	public static final String DEFAULT_CLIENT_MESSAGE_KEY = "live.info.00001";
	public static final String DEFAULT_DATA_KEY = "data";
	public static final String DEFAULT_SERVERTIME_KEY = "svrtime";

	/**
	 * If two keys are set to the same name, the later put in wrapResult wins; for example, equal
	 * data and time keys leave only the time.
	 */
	private String msgKey = DEFAULT_MESSAGE_KEY;
	private String dataKey = DEFAULT_DATA_KEY;
	private String timeKey = DEFAULT_SERVERTIME_KEY;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * kr.co.lansano.live.web.flex.delegator.ServiceDelegator#setMessageKey(
	 * java.lang.String)
	 */
	@Override
	public void setMessageKey(String key) {
		msgKey = key;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * kr.co.lansano.live.web.flex.delegator.ServiceDelegator#setDataKey(java
	 * .lang.String)
	 */
	@Override
	public void setDataKey(String key) {
		dataKey = key;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see kr.co.lansano.live.web.flex.delegator.ServiceDelegator#setTimeKey(
	 * java.lang.String)
	 */
	@Override
	public void setTimeKey(String key) {
		timeKey = key;
	}

	/**
	 * wrap an object of response data.
	 * 
	 * @param result
	 * @return {@link HashMap}
	 */
	protected Object wrapResult(Object result) {
		// A message set on the service context takes priority over the default resource text.
		String msg = ContextManager.getServiceContext().getMessage(); // can be
																		// set
																		// on
																		// service
																		// method
																		// call.
		if (msg == null) {
			msg = Messages.getMessages().getMessage(DEFAULT_CLIENT_MESSAGE_KEY);
		}

		Map<String, Object> wrap = new HashMap<String, Object>();
		wrap.put(dataKey, result);
		wrap.put(msgKey, msg);
		// The server time is in epoch milliseconds, taken when the result is wrapped rather than
		// when the service started.
		wrap.put(timeKey, System.currentTimeMillis());

		return wrap;
	}
}
