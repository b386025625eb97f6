/*
 * Calls a named method on a service looked up by target name in the application context's service
 * container. The call runs inside a transaction when the message asks for one. The message body
 * becomes the argument array. Target, method and a count from the result are written to the
 * diagnostic context map.
 */
package kr.co.lansano.live.web.delegator.impl;

import java.util.Map;

import kr.co.lansano.live.context.ApplicationContext;
import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.util.ObjectHelper;
import kr.co.lansano.live.web.delegator.Message;
import kr.co.lansano.live.web.delegator.ServiceDelegator;

/**
 * 라이브 컨테이너 Local Component를 직접 호출할 경우 Delegation을 수행한다.
 * 
 * 파라미터는 Object, Object[]를 모두 가능하도록 한다.
 */
public class LocalServiceDelegator implements ServiceDelegator 
{

	/**
	 * 지정된 서비스의 메소드를 호출한다. diagnositc context에 메세지 정보를 로깅한다.
	 * @see kr.co.lansano.live.web.delegator.ServiceDelegator#callService(kr.co.lansano.live.web.delegator.Message, kr.co.lansano.live.context.ApplicationContext)
	 */
	@Override
	public Object callService( Message message, ApplicationContext context ) throws Throwable
	{	
		Map diagMap = ContextManager.getDiagnosticContext();
		Object retObject = null;
		boolean needTransaction = message.requireTransaction();
		String target = message.getTarget();
		String operation = message.getMethod();
		Object body = message.getBody();
		// These entries are stored before lookup and invocation, so they are already in the
		// diagnostic map if either step throws.
		diagMap.put( "live.web.action.target", target );
		diagMap.put( "live.web.action.method", operation );
		Object svcObject = context.getServiceContainer().getService( target );
		retObject = needTransaction 
						? ObjectHelper.invokeWithTransaction( (Class)null, svcObject, operation, (Class[])null, (Object[])getParameters( body ), true, 0L )
						: ObjectHelper.invoke( (Class)null, svcObject, operation, (Class[])null, (Object[])getParameters( body ), true );
		// The count is recorded only after a call that returns normally, because a thrown
		// exception skips this step.
		int count = ObjectHelper.getCount( retObject, 2 );
		diagMap.put( "live.web.action.svc.retcnt", count );
		return retObject;
	}
	

	/**
	 * 포워딩 파라미터를 object array로 변환
	 * @param param
	 * @return
	 */
	private Object[] getParameters( Object param )
	{
		// A null body gives an empty array, so the method is called with no arguments.
		if ( param == null ) return (Object[])new Object[0];
		// An Object[] body is used as the argument list itself, and any other body is wrapped as a
		// single argument.
		if ( param instanceof Object[] )
		{
			return (Object[])param;
		}
		else
		{
			return (Object[]) new Object[] { param };
		}
	}
}
