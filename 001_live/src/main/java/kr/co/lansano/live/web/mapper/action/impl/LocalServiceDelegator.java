package kr.co.lansano.live.web.mapper.action.impl;

import kr.co.lansano.live.context.ApplicationContext;
import kr.co.lansano.live.transaction.TransactionFactory;
import kr.co.lansano.live.util.ObjectHelper;
import kr.co.lansano.live.web.mapper.action.ActionDelegator;
import kr.co.lansano.live.web.mapper.element.Action;

/**
 * map xml내 action tag를 통해 요청한 서비스가 자바 로컬서비스일 경우 실제 서비스를 호출하는 delegator
 * ServiceContainer 객체에서 serviceName을 이용해 서비스를 찾게되며 서비스 호출중 주어진 transaction 정보대로
 * 트랜잭션을 시작하고 커밋한다.
 */
public class LocalServiceDelegator implements ActionDelegator {
  /** map 파일내 인식된 action tag정보 */
  private Action action = null;
  /** 트랜잭션에 설정된 timeout 정보 */
  private long transactionTimeout = TransactionFactory.getTransactionTimeout();

  /**
   * action tag정보를 분석한다.
   *
   * @param action 요청된 서비스에 대한 정보
   */
  public LocalServiceDelegator(Action action) {
    this.action = action;
  }

  /**
   * 서비스 호출에 주어진 transaction 정보를 기반으로 트랜잭션을 시작하고 서비스를 호출한 후 관련 트랜잭션을 커밋한다.
   *
   * @param argTypes 서비스 메쏘드 파라미터 타입배열
   * @param argValues 서비스 메쏘드 파라미터 값 배열
   * @param ctx 서비스 수행환경정보
   * @return 서비스 수행결과값
   * @exception Throwable 서비스 수행도중 에러발생시 던져지는 예외
   */
  public Object execute(Class<?>[] argTypes, Object[] argValues, ApplicationContext ctx)
  throws Throwable {
    Object retObj = null;
    Object svcObj = null;
    String method = action.getMethod();
    String target = action.getTarget();

    // The service is looked up by target on every call; nothing is cached here.
    svcObj = ctx.getServiceContainer().getService(target);
    if (action.requiresTransaction()) {
      // A timeout of 0 falls back to the factory default that was read when this delegator was
      // created. Later changes to the factory default are not seen. Any other value, including a
      // negative one, is passed unchanged.
      long timeout = action.getTimeout();
      if (timeout == 0) {
        timeout = transactionTimeout;
      }
      retObj = ObjectHelper.invokeWithTransaction(null, svcObj, method, argTypes, argValues, true, timeout);
    } else {
      // Without a transaction the same invocation runs with no timeout.
      retObj = ObjectHelper.invoke(null, svcObj, method, argTypes, argValues, true);
    }

    return retObj;
  }
  public Object execute(Object[] argValues, ApplicationContext ctx)
  throws Throwable {
    // This overload passes the argument types as null.
    return execute(null, argValues, ctx);
  }
}
