package kr.co.lansano.live.aop.auto;

import kr.co.lansano.live.aop.InterceptorProxy;
import kr.co.lansano.live.container.support.ServiceDefinition;

/**
 * Interceptor 주입(inject)을 위한 Proxy 객체만을 위한 인터페이스.<br>
 * 규칙(Rule)과 엔진(Engine)을 정의한다. <br>
 * 
 * 서비스 객체의 자동 AOP를 생성하기 위한 프록시로서
 * 자기자신을 Target 객체로 하여 프록시 처리를 한다. <br>
 * 내부적으로는 Delegation을 대신하여 Inheritance 방식을 사용한다. <br>
 * 왜냐하면 Delegation의 경우 proxyProcess 메소드 호출시 
 * form 객체에 대한 호출이 아니고 대리(proxy)에 대한 순환 호출이 된다. <br>
 * Inheritance 방식에서도 자기 자신을 객체로 갖고 있므로 순환 호출이 될 수 있으나
 * 사용자가 마음대로 calling target object 및 service name을 설정할 수 없도록
 * 접근 제어를 한다. <br>
 * 
 *  <br>
 */
public interface AutoProxy extends InterceptorProxy {

	/**
	 * 서비스 객체 AOP 메소드
	 * 
	 * @param fromObject  AOP 받을 대상 클래스 객체
	 * @param svcDf  대상 객체 정보
	 */
	public Object proxyProcess(Object fromObject, ServiceDefinition svcDf);

}
