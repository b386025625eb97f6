package kr.co.lansano.live.aop;

import java.lang.reflect.InvocationHandler;

import kr.co.lansano.live.container.ServiceContainer;

/**
 * 타겟 객체를 다루기 위한 Proxy 인터페이스. <br>
 * 규칙(Rule)과 엔진(Engine)을 정의한다.
 *  
 *
 */
public interface TargetProxy extends InvocationHandler {

	/**
	 * Proxy 객체에 주입될 Interface 설정.
	 * 
	 * @param inf Proxy 객체 Interface
	 */
	public void setInterface(Class<?> inf);

	/**
	 * Proxy 수행시 서비스 객체를 찾기 위한
	 * Service Container 설정.
	 *   
	 * @param svcContainer 서비스 객체를 찾기 위한 Service Container
	 */
	public void setServiceContainer(ServiceContainer svcContainer);

}
