/*
 * Resolves a RemotingMessage's source to a service object in the application context's service
 * container. It then invokes the named operation through ObjectHelper.invokeWithTransaction, using
 * the body as the argument list, and records the target, method and result count in the diagnostic
 * map. Whatever comes back is wrapped by wrapResult.
 */
package kr.co.lansano.live.web.flex.delegator.impl;

import java.util.Map;

import kr.co.lansano.live.context.ApplicationContext;
import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.util.ObjectHelper;
import kr.co.lansano.live.web.flex.io.type.FlexMessage;
import kr.co.lansano.live.web.flex.io.type.RemotingMessage;

/**
 * basic service delegator for flex messages
 * 
 */
public class LocalServiceDelegator extends AbstractServiceDelegator {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * kr.co.lansano.live.web.flex.delegator.ServiceDelegator#callService(kr.co.lansano
	 * .live.web.flex.io.type.FlexMessage,
	 * kr.co.lansano.live.context.ApplicationContext)
	 */
	@Override
	public Object callService(FlexMessage message, ApplicationContext context) throws Throwable {

		Map<String, Object> diagMap = ContextManager.getDiagnosticContext();

		Object retObject = null;

		// Any other message type skips invocation, and wrapResult then wraps a null result.
		if (message instanceof RemotingMessage) {
			RemotingMessage remoting = (RemotingMessage) message;

			String source = remoting.getSource();
			String operation = remoting.getOperation();
			Object body = remoting.getBody();

			diagMap.put("live.web.action.target", source);
			diagMap.put("live.web.action.method", operation);

			// The source string is the name under which the service is looked up in the container.
			Object svcObject = context.getServiceContainer().getService(source);

			// expects no return type and returns invoked result
			retObject = ObjectHelper.invokeWithTransaction(null, svcObject, operation, null, this.getParameters(body), true, 0L);

			// The count derived from the result is stored under the retcnt key for diagnostics.
			int count = ObjectHelper.getCount(retObject, 2);
			diagMap.put("live.web.action.svc.retcnt", count);
		}

		// wrap result or exception
		return wrapResult(retObject);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * kr.co.lansano.live.web.flex.delegator.ServiceDelegator#manageService(kr.co
	 * .hit.live.web.flex.io.type.FlexMessage,
	 * kr.co.lansano.live.context.ApplicationContext)
	 */
	@Override
	public Object manageService(FlexMessage message, ApplicationContext context) throws Throwable {
		return null;
	}

	/**
	 * retrieve method parameters array.
	 * 
	 * @param param
	 *            object
	 * @return Object[]
	 */
	private Object[] getParameters(Object param) {
		// An array body is spread into separate arguments, while any other body, including a List
		// or null, becomes one argument; for example, a body of ["a", 1] gives two arguments and
		// "a" gives one.
		if (param instanceof Object[]) {
			return (Object[]) param;
		} else {
			return new Object[] { param };
		}
	}
}
