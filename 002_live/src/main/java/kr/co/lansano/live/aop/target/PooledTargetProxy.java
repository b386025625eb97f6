package kr.co.lansano.live.aop.target;

import java.lang.reflect.Method;

/**
 * Session Bean을 타겟으로 한 Target 객체 Proxy.<br> 
 * 
 * <b>[전제 조건]</b><br>
 * - 타겟 EJB 정의<br>
 * - 타겟 빈의 서비스 이름 생성.
 * 
 * 콜링 대상 객체 이름(본 예에서는 서비스명)을 전달 받고 타겟 객체에 대한
 * 커넥션풀을 생성하여 수행한다. 
 * 생성된 풀은 calling 시점에 재사용된다.  
 * 
 * TODO
 * 1. 서비스 단위 변경에 따른 타겟 객체 destination(대상) 변경 종합 기능 구현.<br> 
 * 2. 현장별로 'local'과 'EJB' 혼재된 환경에서 각각에 맞는 자동 calling 구현. 
 *
 */
public class PooledTargetProxy extends AbstractTargetProxy {

	/**
	 * 타겟 빈 이름
	 */
	protected String targetName = null;

	/**
	 * 타겟 최대가동 수
	 */
	protected int maxSize = 1;

	/**
	 * 생성자
	 */
	public PooledTargetProxy() {
	}//end Constructor

	/**
	 * 타겟 서비스명 설정.<br>
	 * 
	 * @param name 타겟 빈 이름
	 */
	public void setTargetName(String name) {
		this.targetName = name;
	}//end method

	/**
	 * TODO 풀 개수 지정시 유연 방식 대처 방안 고려 - 동적 개수 결정을 할 수 있도록..
	 * 예로 JMX 를 이용한다....
	 *  
	 * @param n 타겟 최대 가동 개수
	 */
	public void setMaxSize(int n) {
		// No range check is made here, so zero or negative values are stored as given. The value
		// stays 1 when this setter is never called.
		this.maxSize = n;
	}//end method
	/* (non-Javadoc)
	 * @see kr.co.lansano.live.aop.target.AbstractTargetProxy#invoke(java.lang.reflect.Method, java.lang.Object[])
	 */
	@Override
	public Object invoke(Method method, Object[] args) throws Throwable {
		// 풀 기반 타겟 호출은 구현되지 않아 항상 null 을 반환한다.
		return null;
	}//end method
	
}//end class
