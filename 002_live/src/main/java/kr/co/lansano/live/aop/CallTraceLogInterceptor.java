/*
 * Method interceptor that logs a start line and an end line for each intercepted call at error
 * level to a named commons-logging log. It numbers calls and links each to its caller. A stack of
 * active call numbers and the last number used are kept in the diagnostic context map from
 * ContextManager, shared by nested intercepted calls. With no logger set, or error logging
 * disabled, calls just proceed.
 */
package kr.co.lansano.live.aop;

import java.util.Map;
import java.util.Stack;

import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.util.SystemHelper;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <pre>
 * Append call-stacked message in the format below
 *      [node name]|[transaction id]|[call no]|[parent call no]|S|[start timestamp]|[called class name]|[called method name][delimeter]
 *      [node name]|[transaction id]|[call no]|[parent call no]|E|[end timestamp][delimeter]
 * in the case if and only if the logger setup.
 * 
 * ex)
 * <bean id="callTracerInterceptor" class="kr.co.lansano.live.aop.CallTraceLogInterceptor">
 *      <property name="logger" value="calltracer" />
 *      <property name="delimeter" value="%" />
 * </bean> 
 *  
 * </pre>
 * 
 */
public class CallTraceLogInterceptor implements MethodInterceptor {
    private Log log = null;
    private String delimeter = "@";
    private String nodeName = null;

    /**
     * Constructor
     */
    public CallTraceLogInterceptor() {
        // Node name comes from the live.was.name system property, falling back to the WAS_NODE
        // environment variable and then to the host name.
        nodeName = StringHelper.null2void(System.getProperty("live.was.name", (String) System.getenv().get("WAS_NODE")));
        if (StringHelper.isNull(nodeName)) {
            nodeName = SystemHelper.getHostname();
        }
    }

    /**
     * Set logger name
     * @param name
     */
    public void setLogger(String name) {
        this.log = LogFactory.getLog(name);
    }

    /**
     * Set delimeter
     * @param dm
     */
    public void setDelimeter(String dm) {
        this.delimeter = dm;
    }

    public Object invoke(MethodInvocation invocation) throws Throwable {
        String logStr = null;
        Stack<Integer> callStack = null;
        // Error level is used so trace lines are written whatever lower threshold the log has.
        if (log != null && log.isErrorEnabled()) {
            long stime = System.currentTimeMillis();

            Map<String, Object> diagMap = ContextManager.getDiagnosticContext();
            callStack = (Stack) diagMap.get("live.aop.calltrace.stack");
            if (callStack == null) {
                callStack = new Stack<Integer>();
                diagMap.put("live.aop.calltrace.stack", callStack);
            }

            int callNo = 0;
            int parentNo = 0;
            // An empty stack marks an outermost call and restarts numbering. Example: the outer
            // call gets 1 with parent 0, a nested call gets 2 with parent 1, and a later sibling
            // gets 3 with parent 1.
            if (callStack.size() == 0) {
                diagMap.put("live.aop.calltrace.lastno", callNo);
            } else {
                callNo = (Integer) diagMap.get("live.aop.calltrace.lastno");
                parentNo = callStack.peek().intValue();
            }
            callNo++;

            String trId = ContextManager.getServiceContext().getServiceTransactionID();
            String className = invocation.getThis().getClass().getName();
            String methodName = invocation.getMethod().getName();

            StringBuilder sb = new StringBuilder();
            sb.append(nodeName).append("|");
            sb.append(trId).append("|");
            sb.append(callNo).append("|");
            sb.append(parentNo).append("|");
            // The prefix is captured before the start fields, so the end line repeats node,
            // transaction, call and parent numbers.
            logStr = sb.toString();
            sb.append("S|").append(stime).append("|");
            sb.append(className).append("|");
            sb.append(methodName).append(delimeter);

            log.error(sb.toString());

            // Pushed after logging, so calls nested inside proceed see this number as their
            // parent.
            callStack.push(callNo);
            diagMap.put("live.aop.calltrace.lastno", callNo);
        }

        Object retObj = null;
        try {
            retObj = invocation.proceed();
        } catch (Throwable e) {
            throw e;
        } finally {
            // callStack is non-null only when a start line was written. The end line and pop
            // therefore happen exactly then, even when proceed throws.
            if (callStack != null) {
                long etime = System.currentTimeMillis();
                callStack.pop();
                log.error(logStr + "E|" + etime + delimeter);
            }
        }

        return retObj;
    }

}
