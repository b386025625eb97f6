package kr.co.lansano.live.web.flex.delegator;

import kr.co.lansano.live.context.ApplicationContext;
import kr.co.lansano.live.web.flex.io.type.FlexMessage;

/**
 * Service Delegator for Flex messages
 * 
 */
public interface ServiceDelegator {

	/**
	 * set message key for wrap object.
	 * 
	 * @param key
	 */
	public void setMessageKey(String key);

	/**
	 * set data key for wrap object.
	 * 
	 * @param key
	 */
	public void setDataKey(String key);

	/**
	 * set time key for wrap object.
	 * 
	 * @param key
	 */
	public void setTimeKey(String key);

	/**
	 * Call service and return result or object
	 * 
	 * @param message
	 * @param context
	 * @return Object
	 */
	public Object callService(FlexMessage message, ApplicationContext context) throws Throwable;

	/**
	 * manage service and return result or object.
	 * 
	 * @param message
	 * @param context
	 * @return Object
	 */
	public Object manageService(FlexMessage message, ApplicationContext context) throws Throwable;
}
