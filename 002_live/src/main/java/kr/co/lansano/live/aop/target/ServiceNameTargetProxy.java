package kr.co.lansano.live.aop.target;

import java.lang.reflect.Method;

import kr.co.lansano.live.util.ObjectHelper;

/**
 * Service Target 의 Proxy.<br>
 * 
 * <b>[ 프록시 플로우 ]</b><br>
 * <pre>{@literal
 *                               +------------------+
 * +------------------+          | ServiceContainer |          +------------------+
 * | Live Service App |--------->| - getService()   |--------->| targetObject     |
 * | - serviceName()  |  (1)  (3)|                  |          +------------------+
 * +------------------+          |                  |<---+
 *        ^                      +------------------+    |     (local or remote)  
 *        |(1)|(2)                                       |               
 *        |   |                                          |
 * +------------------+                                   |
 * | PROXY PROCESS    |                                   |
 * | - find targetObj |-----------------------------------+     
 * |   (use svcName)  |                                         
 * +------------------+
 * }</pre>
 * Service Context 는 프록시 프로세스로부터 부모(invoker)로부터 전파 받은 것을
 * 그대로 사용한다. <br>  
 * 
 *
 * @see kr.co.lansano.live.context.ContextManager
 * @see kr.co.lansano.live.context.ServiceContext
 */
public class ServiceNameTargetProxy extends AbstractTargetProxy {

	/**
	 * 타겟 서비스명
	 */
	private String serviceName = null;

	/**
	 * 생성자.<br>
	 * 
	 */
	public ServiceNameTargetProxy() {
	}//end Constructor

	/**
	 * 타겟 서비스명 설정.<br>
	 * 
	 * @param svcName 타겟 서비스명
	 */
	public void setServiceName(String svcName) {
		// Must be set before the first call, because every invoke looks the service up by this
		// name.
		this.serviceName = svcName;
	}//end method

	/**
	 * 타겟 객체 호출 - Service Name Location.<br>
	 * 
	 */
	@Override
	public Object invoke(Method method, Object[] args) throws Throwable {

		// Live Service (managed interceptor) 경유시 타겟 객체
		Object svcObject = getServiceContainer().getService(this.serviceName);

		// The target is fetched from the container on each call rather than cached, so the current
		// registration is always used. Only the method name and args are passed on, with null
		// parameter types.
		Object retObject = ObjectHelper.invokeWithTransaction(null, svcObject, method.getName(), null, args, false, 0);

		return retObject;	
	}//end method
}//end class
