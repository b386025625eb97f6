package kr.co.lansano.live.aop;

import java.lang.reflect.InvocationHandler;

/**
 * 서비스 컨테이너와 독립된 별개의 객체로
 * Interceptor 속성들을 다루기 위한 Proxy 인터페이스. <br>
 * 규칙(Rule)과 엔진(Engine)을 정의한다.
 *  
 *
 */
public interface InterceptorProxy extends InvocationHandler {

	/**
	 * Interceptor 내부에서 사용할 서비스 이름과
	 * 서비스 객체 설정.
	 *  
	 * @param svcName  Interceptor 내부에서 사용할 서비스 이름
	 * @param svcTarget  Interceptor 내부에서 사용할 서비스 객체
	 */
	public void setTarget(String svcName, Object svcTarget);

	/**
	 * Proxy 객체 생성.<br>
	 * 
	 * @param intfs Proxy 에 부착할 Interface들 
	 * @return Proxy 객체
	 */
	public Object newProxyInstance(Class<?>[] intfs, ClassLoader cl);

}
