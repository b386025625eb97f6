package kr.co.lansano.live.delegator;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import kr.co.lansano.live.config.ConfiguratorException;
import kr.co.lansano.live.config.ConfiguratorFactory;
import kr.co.lansano.live.container.ContainerConfig;
import kr.co.lansano.live.container.ServiceContainer;
import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.context.ServiceContext;
import kr.co.lansano.live.util.ObjectHelper;

/**
 * 서비스 잡(Commander) stateless session bean (EJB 2.x, bean-managed transaction).<br>
 * 호출측 ServiceContext 를 받아 컨테이너 서비스를 트랜잭션 안에서 실행하고
 * 결과와 실행 후 ServiceContext 를 돌려준다. 서비스는 "live.ejb.commander.container"
 * 에 지정된 컨테이너(기본값 "": 기본 컨테이너)에서 찾는다.
 * 
 * @see kr.co.lansano.live.aop.target.EJBDelegatorTargetProxy
 */
public class EJBCommanderBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	/** 서비스 컨테이너 이름 설정 키 */
	private static final String COMMANDER_CONTAINER_PROPERTY = "live.ejb.commander.container";

	/** 서비스 컨테이너 (bean 인스턴스들이 함께 쓴다) */
	private static ServiceContainer container = null;

	private SessionContext sessionContext = null;

	/** EJB 생성. */
	public void ejbCreate() {
	}

	/**
	 * 컨테이너 서비스의 메소드를 서비스 컨텍스트와 함께 실행한다.
	 * 
	 * @see EJBCommander#command(String, String, Object[], ServiceContext)
	 */
	public Object[] command(String svcName, String methodName, Object[] args, ServiceContext context) throws Exception {
		ContextManager.setServiceContext(context);
		ContextManager.setEJBContext(sessionContext);
		try {
			Object svcObject = getContainer().getService(svcName);
			Object result = ObjectHelper.invokeWithTransaction(null, svcObject, methodName, null, args, false, 0);
			return new Object[] { result, ContextManager.getServiceContext() };
		} finally {
			ContextManager.clearEJBContext();
			ContextManager.clearUserTransaction();
			ContextManager.clearServiceContext();
		}
	}

	/** 서비스 컨테이너를 처음 쓸 때 만든다. */
	private static synchronized ServiceContainer getContainer() throws ConfiguratorException {
		if (container == null) {
			String name = ConfiguratorFactory.getInstance().getConfigurator().getString(COMMANDER_CONTAINER_PROPERTY, "");
			container = ContainerConfig.instantiateContainer(name);
		}
		return container;
	}

	@Override
	public void setSessionContext(SessionContext ctx) {
		this.sessionContext = ctx;
	}

	@Override
	public void ejbRemove() {
	}

	@Override
	public void ejbActivate() {
	}

	@Override
	public void ejbPassivate() {
	}
}
