package kr.co.lansano.live.aop.intercept;

import java.util.Map;
import java.util.Stack;

import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.util.SystemHelper;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Call Trace에 대한 로그를 생성하기 위한 Interceptor <br>
 * 해당 플러그인 클래스의 메소드 처리 시 로그를 생성한다.<br>
 * <pre>
 * {@code
 * 
 * AS-IS ^@
 * TO-BE @
 * node01||1||0||S|1427881653657|kr.co.lansano.live.service.AllServiceMain|main@
 * node01||1||0||E|1427881653701@
 * }
 * </pre>
 * 
 *
 * @see kr.co.lansano.live.aop.plugin.AspectInfo
 */
public class CallTraceLogInterceptor implements MethodInterceptor {

	private Logger logger = null;
	private String delimeter = "@";

	/**
	 * Node 식별자. <br>
	 * System property 에 live.was.name 로 지정하거나<br>
	 * 환경변수 WAS_NODE 로 지정한다.<br>
	 * 미지정시는 hostname 사용 
	 */
	private String nodeName = StringHelper.null2void(System.getProperty("live.was.name", (String)System.getenv().get("WAS_NODE"))); 
	
	/**
	 * 생성자.<br>
	 * 호스트 명을 로드한다.. 
	 */
	public CallTraceLogInterceptor() {
		// Falls back to the host name only when neither the live.was.name property nor WAS_NODE
		// yields a value.
		if(StringHelper.isNull(this.nodeName) ) this.nodeName = SystemHelper.getHostname();
	}
	/**
	 * 해당 플러그인 로거 설정 
	 * @param loggerName 로거 이름
	 */
	public void setLogger(String loggerName) {
		logger = LoggerFactory.getLogger(loggerName);
	}//end method

	/**
	 * 테그 구분자 설정
	 * @param dm 구분자 
	 */
	public void setDelimeter(String dm) {
		this.delimeter = dm;
	}//end method
	
	/* (non-Javadoc)
	 * @see org.aopalliance.intercept.MethodInterceptor#invoke(org.aopalliance.intercept.MethodInvocation)
	 */
	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		
		Object retObj;
		String logStr = null;
		Stack<Integer> callStack = null;
		// Tracing is written at error level, so it runs whenever error is enabled. If it is
		// skipped, callStack stays null and the finally block skips the pop under the same
		// condition.
		if( logger!=null && logger.isErrorEnabled() ) {
			// 개시 로깅
			long stime = System.currentTimeMillis();
			
			Map diagMap = ContextManager.getDiagnosticContext();
			callStack = (Stack<Integer>)diagMap.get("live.aop.calltrace.stack");
			if( callStack==null ) {
				callStack = new Stack<Integer>();
				diagMap.put("live.aop.calltrace.stack", callStack);
			}//end if			
			
			// TODO 기록 내역을 수행 컨텍스트 내에 유지하도록 함. 대용량 자원 사용에 따라 주의한다.
			// 비동기 수행(AsyncInvokeInterceptor)을 사용할 때는 scope 가 달라지므로 적용이 안될 수 있다. 
			// 아울러 인터셉션에는 루프백 호출(this calling)에 대해서는 동기화 처리가 일괄 적용되지 않으므로
			// 해당 플러그인 등록시에는 aspect 레벨만에서만 next 객체를 대상으로 설정한다.       
			int callNo = 0;
			int parentNo = 0;
			// An empty stack marks a top-level call, so numbering restarts from 0. A nested call
			// continues from the last number used and takes the stack top as its parent. For
			// example, the root is 1 with parent 0, its first child is 2 with parent 1, and the
			// next sibling is 3 with parent 1.
			if( callStack.size()==0 ) {
				diagMap.put("live.aop.calltrace.lastno", callNo);
			} else {
				// 이전에 지정된 Child 수행일 경우 last position 값을 numbering 기준값으로 한다.
				callNo = (Integer)diagMap.get("live.aop.calltrace.lastno");
				parentNo = callStack.peek();
			}//end if
			String trId = ContextManager.getServiceContext().getServiceTransactionID();
			String className = invocation.getThis().getClass().getName();
			String methodName = invocation.getMethod().getName();

			StringBuilder sb = new StringBuilder();
			sb.append(this.nodeName).append("|");
			sb.append(trId).append("|");
			sb.append(++callNo).append("|");
			sb.append(parentNo).append("|");
			// The node|trId|callNo|parentNo| prefix is kept so the end line matches its start
			// line.
			logStr = sb.toString();
			sb.append("S|");
			sb.append(stime).append("|");
			sb.append(className).append("|");
			sb.append(methodName).append(this.delimeter);
			logger.error(sb.toString());
			callStack.push(callNo);
			// The last number is stored so later siblings and children keep counting up rather
			// than reusing numbers.
			diagMap.put("live.aop.calltrace.lastno", callNo);
		}//end if

		try {
			// 바디 로직 수행
			retObj = invocation.proceed();
			
		} finally {
			
			if( logger!=null && logger.isErrorEnabled() ) {					
				// 종료 로깅 (예외 유무와 상관없이 기록한다.)
				long etime = System.currentTimeMillis();
				// The pop runs in finally so the stack stays balanced even when proceed() throws.
				callStack.pop();
				logger.error(logStr + "E|" + etime + this.delimeter);
			}//end if
	        
		}//end finally

		return retObj;
	}//end method

	
}//end class
