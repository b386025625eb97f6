package kr.co.lansano.live.aop.target;

import java.lang.reflect.Method;

import kr.co.lansano.live.config.Configurator;
import kr.co.lansano.live.config.ConfiguratorException;
import kr.co.lansano.live.config.ConfiguratorFactory;
import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.context.ServiceContext;
import kr.co.lansano.live.delegator.EJBBizDelegator;

/**
 * EJB Delegator를 타겟으로 한 Target 객체 Proxy.<br> 
 * 
 * <b>[전제 조건]</b><br>
 * - 타겟 대리자 EJB 정의<br>
 *     사전 생성된 kr.co.lansano.live.delegator.EJBBizDelegator 객체<br>
 *     invoke() 시그니처 메소드를 생성해야 함.<br>
 * - 콜백 EJB 정의<br>
 *     보통의 경우 스테틀리스로서 정의.<br>
 *     command method 실행하도록 정의해야 함.<br>
 *     해당 command 메소드 수행시 targetBean 에 대한 calling 을 수행한다.<br> 
 * <br>
 * <b>[ 프록시 플로우 ]</b><br>
 * <pre>{@literal
 *                               +------------------+
 *                               | EjbDelegator     |
 * +------------------+          | - invoke(args[]) |         +------------------+
 * | Live Service App |--------->| + callTarget()   |-------->| EJB Target Boss  |
 * | - invoke(args[]) |          |                  |    (1) +------------------+
 * +------------------+          |                  |         | - command()      | 
 *         ^                     |                  |<--------| - callbackTarget |
 *      (2)|                     |                  |    (2)  +------------------+ 
 *         |                     +------------------+        
 *    +------------------+
 *    | PROXY PROCESS    | -> EJB Delegator : 객체 이전 (inject)
 *    | - service object |    EJB Target Boss : command() 실행
 *    | - service name   |
 *    | - model object   | <- LiveService App : callTarget() 실행              
 *    | - arguments      |    EJB Target Boss : find()...          
 *    +------------------+
 * }</pre>
 * 서비스 객체 저장 메커니즘에 따라 로컬 시도에 실패시(별도의 Jvm 에서 수행) 식별함수(hashCode) 정의해야 함.<br>
 * 그리고 식별객체를 서비스 객체와 함께 이전함.<br>  
 * 
 *
 */
public class EJBDelegatorTargetProxy extends AbstractTargetProxy {

	/**
	 * 콜백 EJB 스테이트리스 직업 조회를 위한 JNDI Property 명
	 */
	public static final String DEFAULT_EJB_COMMAND_JNDI_PROPERTY = "live.ejb.commander.jndi";

	/**
	 * 서비스 잡(Commander) JNDI 명칭
	 */
	public static final String DEFAULT_EJB_COMMAND_JNDI_NAME = "live_ejb_commander";

	/**
	 * EJB 잡(Commander) 명령 메소드 명칭
	 */
	public static final String EJB_COMMAND_METHOD_NAME = "command";

	/**
	 * 타겟 JNDI 파라미터
	 */
	private String targetJndiSvcName = null;

	/**
	 * 타겟 서비스명
	 */
	private String targetSvcName = null;
	
	/**
	 * EJB 잡(Commander) 명령 JNDI
	 */
	private static String commanderJndiName = DEFAULT_EJB_COMMAND_JNDI_NAME;

	/**
	 * 설정부에서 잡(Callbacker) Jndi EL 선언시 해당 설정을 객체명으로 한다.
	 */
	static {

		// Runs once when the class loads. On ConfiguratorException, the default commander JNDI
		// name is kept.
		try {
			Configurator configurator = ConfiguratorFactory.getInstance().getConfigurator();
			// The configured property, when present, replaces the default name.
			commanderJndiName = configurator.getString(DEFAULT_EJB_COMMAND_JNDI_PROPERTY, DEFAULT_EJB_COMMAND_JNDI_NAME);

		} catch(ConfiguratorException ce) {
		}//end try

	}//end static

	/**
	 * 생성자.<br>
	 * 
	 */
	public EJBDelegatorTargetProxy() {
	}//end Constructor

	/**
	 * 콜백 EJB 스테이트리스 빈 JNDI 설정.<br>
	 *    
	 * @param jndiName 서비스 잡(Commander) 명령 JNDI
	 */
	public void setCommanderJndi(String jndiName) {
		// The field is static, so this setter changes the commander JNDI for every instance in the
		// class loader. It also overrides the configured value.
		commanderJndiName = jndiName;
	}//end method

	/**
	 * 타겟 서비스명 설정.<br>
	 * 
	 * @param name 타겟 서비스명
	 */
	public void setTargetName(String name) {
		targetSvcName = name;
	}//end method

	/**
	 * 타겟 JNDI (EJBDelegatorTargetProxy 인자 전달용) 설정.<br>
	 * 
	 * @param jndiSvcName 타겟 JNDI
	 */
	public void setJndiProvider(String jndiSvcName) {
		this.targetJndiSvcName = jndiSvcName;
	}//end method

	/* (non-Javadoc)
	 * @see kr.co.lansano.live.aop.target.AbstractTargetProxy#invoke(java.lang.reflect.Method, java.lang.Object[])
	 */
	@Override
	public Object invoke(Method method, Object[] args) throws Throwable {
		
		// The current context is sent to the commander as the fourth argument of command(service
		// name, method name, args, context).
		ServiceContext context = ContextManager.getServiceContext();
		
		// 객체 이전을 위한 콜백 실행
		Object[] retObjs = (Object[])EJBBizDelegator.getInstance().callService(this.targetJndiSvcName, commanderJndiName, EJB_COMMAND_METHOD_NAME, new Class[] {String.class, String.class, Object[].class, ServiceContext.class}, new Object[] {this.targetSvcName, method.getName(), args, context});

		// The commander must return an array of at least two elements: index 0 holds the method
		// result and index 1 holds the context after the call. Installing that context lets
		// changes made on the EJB side be seen by the caller's thread.
		context = (ServiceContext)retObjs[1];
		ContextManager.setServiceContext(context);
		
		// Only the method result goes back to the proxy caller.
		return retObjs[0];
	}//end method

}//end class
