package kr.co.lansano.live.web.mapper.action.impl;

import kr.co.lansano.live.context.ApplicationContext;
import kr.co.lansano.live.delegator.EJBBizDelegator;
import kr.co.lansano.live.web.mapper.action.ActionDelegator;
import kr.co.lansano.live.web.mapper.element.Action;

/**
 * map xml내 action tag를 통해 요청한 서비스가 EJB 서비스일 경우 실제 서비스를 호출하는 delegator
 * JNDI를 이용해 서비스를 호출한다.
 */
public class EJBServiceDelegator implements ActionDelegator {
  /** local 서비스호출일 경우 JNDI Context Holder 에서 local jndi contextname을 뜻한다. */
  public static final String LOCAL_JNDI_SVC_NAME = "local";

  /** map 파일 내 인식된 action tag정보 */
  private Action action = null;
  /** action tag에 정의된 jndi context 정보 */
  private String jndiSvc = null;

  /**
   * action tag정보를 분석한다.
   *
   * @param action 요청된 서비스에 대한 정보
   */
  public EJBServiceDelegator(Action action) {
    this.action = action;

    String url = action.getUrl();
    int idx = url.indexOf("://");
    if (idx > 0) {
      jndiSvc = url.substring(idx+3, url.length());
      if (LOCAL_JNDI_SVC_NAME.equals(jndiSvc)) {
        jndiSvc = null;
      }
    }
  }

  /**
   * action tag에 정의된 jndi context 정보로 EJB 서비스를 호출한다.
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
    String method = action.getMethod();
    String target = action.getTarget();
    retObj = EJBBizDelegator.getInstance().callService(jndiSvc, target, method, argTypes, argValues);
    return retObj;
  }
  public Object execute(Object[] argValues, ApplicationContext ctx)
  throws Throwable {
    // This overload passes the argument types as null.
    return execute(null, argValues, ctx);
  }
}
