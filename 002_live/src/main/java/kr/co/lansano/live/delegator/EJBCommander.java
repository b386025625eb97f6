package kr.co.lansano.live.delegator;

import javax.ejb.EJBObject;

import kr.co.lansano.live.context.ServiceContext;

/**
 * 서비스 잡(Commander) EJB 의 remote 인터페이스.<br>
 * EJBDelegatorTargetProxy 가 EJBBizDelegator 를 거쳐 호출한다.
 * 
 * @see kr.co.lansano.live.aop.target.EJBDelegatorTargetProxy
 */
public interface EJBCommander extends EJBObject {

	/**
	 * 컨테이너 서비스의 메소드를 서비스 컨텍스트와 함께 실행한다.
	 * 
	 * @param svcName 서비스명
	 * @param methodName 메소드명
	 * @param args 인자
	 * @param context 호출측 서비스 컨텍스트
	 * @return { 실행 결과, 실행 후 서비스 컨텍스트 }
	 * @throws Exception 서비스가 던진 예외
	 */
	Object[] command(String svcName, String methodName, Object[] args, ServiceContext context) throws Exception;
}
