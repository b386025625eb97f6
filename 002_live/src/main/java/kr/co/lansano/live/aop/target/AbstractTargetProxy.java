package kr.co.lansano.live.aop.target;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import kr.co.lansano.live.aop.TargetProxy;
import kr.co.lansano.live.container.ServiceContainer;

/**
 * 타겟객체 Proxy 구현을 위한 선언부.
 *  
 *
 */
public abstract class AbstractTargetProxy implements TargetProxy {

	/**
	 * 생성된 프록시 객체가 할당할 타겟 클래스 객체.
	 * TODO 타겟 객체 주입 방법에 대한 별도 인터페이스 정의 필요. 
	 */
	protected Class<?> targetInterface = null;
    
	/**
	 * 서비스 컨테이너.
	 */
	private ServiceContainer serviceContainer = null;
	
	/**
	 * 생성자.<br>
	 * 
	 */
	public AbstractTargetProxy() {
		
	}

	/* (non-Javadoc)
	 * @see kr.co.lansano.live.aop.TargetProxy#setInterface(java.lang.Class)
	 */
	@Override
	public void setInterface(Class<?> inf) {
		this.targetInterface = inf;
	}//end method
	
	/**
	 * TargetProxy 객체 정의 Interface 반환. <br>
	 * Proxy 객체 생성 시점에 주입해야 하므로
	 * invoke() 메소드에서는 TargetProxy 객체 선언을 
	 * Interface 타입으로 해야함 유의 바람.   
	 * 
	 * @return TargetProxy 객체 정의 Interface
	 */
	protected Class<?> getInterface() {
		// Returns null unless setInterface was called before the proxy was built.
		return this.targetInterface;
	}//end method

	/* (non-Javadoc)
	 * @see kr.co.lansano.live.aop.TargetProxy#setServiceContainer(kr.co.lansano.live.container.ServiceContainer)
	 */
	@Override
	public void setServiceContainer(ServiceContainer svcContainer) {
		this.serviceContainer = svcContainer;
	}//end method
	
	/**
	 * 서비스 컨테이너 객체 반환. <br> 
	 * 서비스 조회 혹은 주입등에 사용.    
	 * 
	 * @return 서비스 컨테이너 
	 */
	protected ServiceContainer getServiceContainer() {
		// Returns null if setServiceContainer was never called. ServiceNameTargetProxy reads it on
		// every call.
		return this.serviceContainer;
	}//end method

	/* (non-Javadoc)
	 * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// 프록시 주입 확인 
		if( this!=Proxy.getInvocationHandler(proxy) ) {
			// Rejects calls arriving through a proxy whose handler is another instance.
			// Proxy.getInvocationHandler itself throws IllegalArgumentException when proxy is not
			// a proxy instance.
			throw new IllegalArgumentException("Invocation from an invalid proxy object.");
		}//end if
		// The proxy argument is dropped, so subclasses get only the method and its arguments.
		return invoke(method, args);
	}//end method
	
	
    /**
     * 타겟 객체 호출.<br>
     * 선언할 서브 클래스를 개별적으로 정의한다.   
     *
     *<pre>
     *{@code
     *	
     *<!-- ================================================= -->
     *<!-- Proxy Test Bean Definition                         -->
     *<!-- ================================================= -->
     *
     *<bean id="coreServiceTarget" class="kr.co.lansano.live.aop.AuthInterceptMethodInterceptor">
     *  <property name="targetName" value="CoreServiceMain" />
     *</bean>
     *
     *<bean id="coreServiceDestination" class="kr.co.lansano.live.aop.target.ProxyFactoryBean">
     *  <property name="targetInterface" value="kr.co.lansano.live.service.ServiceExecutor"/>
	 *  <property name="targetHandlerClass" value="kr.co.lansano.live.aop.target.ServiceNameTargetProxy" />
     *  <property name="serviceContainer" ref="serviceContainer"/>
     *  <property name="targetBean"><ref bean="coreServiceTarget" /></property>
     *  <property name="proxyInterfaces">
     *   <list>
     *    <value>kr.co.lansano.live.service.ServiceExecutor</value>
     *   </list>
     *  </property>     
     *</bean>
     *}
     *</pre>
     * 
     *
     * @param method method object
     * @param args arguments
     * @return {@link Object}
     * @throws Throwable  an exception
     */
    public abstract Object invoke(Method method, Object args[]) throws Throwable;
}
