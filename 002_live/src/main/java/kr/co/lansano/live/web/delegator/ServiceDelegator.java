package kr.co.lansano.live.web.delegator;

import kr.co.lansano.live.context.ApplicationContext;

/**
 * ServiceDelegator는 Message를 받아서 호출할 서비스의 메소드를 호출한다.
 */
public interface ServiceDelegator
{
	/**
	 * message를 수신하여 지정된 서비스의 메소드를 실행한다.
	 * 
	 * @param message
	 * @param context
	 * @return
	 * @throws Throwable
	 */
	public Object callService(Message message, ApplicationContext context) throws Throwable;
}
