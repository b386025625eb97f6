package kr.co.lansano.live.aop.target;

import java.lang.reflect.Method;

import kr.co.lansano.live.delegator.EJBBizDelegator;

/**
 * Session Bean을 타겟으로 한 Target 객체 Proxy.<br> 
 * 
 * <b>[전제 조건]</b><br>
 * - 호출 Bean 동일 Interface 헤더.    
 *     타겟 EJB 스펙과 동일한 인터페이스 헤더를 갖어야 함.<br>
 * - 타겟 대리자 EJB 정의<br>
 *     사전 생성된 kr.co.lansano.live.delegator.EJBBizDelegator 객체<br>
 *     invoke() 시그니처 메소드를 갖고 있음.<br>
 * <br>
 * <b>[ 프록시 플로우 ]</b><br>
 * <pre>{@literal
 *                               +------------------+
 *                               | EjbDelegator     |               +------------------+
 * +------------------+          | - invoke(args[]) |         +-----| any Bean         |
 * | Live Service App |--------->| + callTarget()   |-------->|     | - method at loc  |
 * | - invoke(args[]) |          |                  |         |     +------------------+
 * +------------------+          |                  |         |     |                  |
 *                               |                  |         |     +------------------+
 *                               +------------------+<--------+    
 * }</pre>
 * JNDI provider injection<br>
 * 로컬(local) 혹은 리모트(remote) 동일 타겟을 구분하는 Caller<br>
 * 타겟 서버의 메소드 수행, 수행결과 반환 담당.<br>     
 * 
 *
 */
public class EJBTargetProxy extends AbstractTargetProxy {
	
	/**
	 * 타겟 JNDI 명
	 */
	private String targetJndiName = null;

	/**
	 * 타겟 JNDI 파라미타
	 */
	private String targetJndiSvcName = null;

	/**
	 * 생성자
	 */
	public EJBTargetProxy() {
	}//end Constructor

	/**
	 * 타겟 JNDI name (EJBDelegatorTargetProxy 인자 전달용) 설정.<br>
	 * 
	 * @param jndiName 타겟 JNDI 명
	 */
	public void setJndi(String jndiName) {
		// This is the name of the bean whose method is called. It must be set before the first
		// invoke.
		this.targetJndiName = jndiName;
	}//end method

	/**
	 * 타겟 JNDI provider (EJBDelegatorTargetProxy 인자 전달용) 설정.<br>
	 * 
	 * @param jndiSvcName 타겟 JNDI
	 */
	public void setJndiProvider(String jndiSvcName) {
		// Passed to the delegator as the JNDI provider for the lookup.
		this.targetJndiSvcName = jndiSvcName;
	}//end method

	/* (non-Javadoc)
	 * @see kr.co.lansano.live.aop.target.AbstractTargetProxy#invoke(java.lang.reflect.Method, java.lang.Object[])
	 */
	@Override
	public Object invoke(Method method, Object[] args) throws Throwable {
		// Only the method name is forwarded, with null parameter types. The delegator therefore
		// matches the target method by name and the given args. Its result is returned unchanged.
		return EJBBizDelegator.getInstance().callService(this.targetJndiSvcName, this.targetJndiName, method.getName(), null, args);
	}//end method
}//end class
