package kr.co.lansano.live.web.xframe;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.context.ServiceContext;
import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.resources.Messages;
import kr.co.lansano.live.util.DateHelper;
import kr.co.lansano.live.util.ObjectHelper;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.vo.ValueObjectAssembler;
import kr.co.lansano.live.web.action.AbstractWebAction;
import kr.co.lansano.live.web.action.WebActionForward;
import kr.co.lansano.live.web.delegator.ServiceDelegator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * <p> XFrame에서 호출된 메세지를 처리하기 위한 Action 클래스.
 */
public class XFrameWebAction extends AbstractWebAction {

    private static final Logger logger = LoggerFactory.getLogger(XFrameWebAction.class);

    public static final String DEFAULT_SERVICE_SELECTOR = "target";
    public static final String DEFAULT_METHOD_SELECTOR = "method";

    protected ServiceDelegator serviceDelegator = null;

    private String svcSelector = DEFAULT_SERVICE_SELECTOR;
    private String methodSelector = DEFAULT_METHOD_SELECTOR;

    /**
     * <p> Action의 설정 정보를 출력.
     * 
     * <pre>
     * 			  1. ServiceDelegator 클래스 및 XFrame과의 교신시 사용 할 Selector 정보를 출력.
     * 			  </pre>
     * 
     * @param response
     * @throws IOException
     */
    @Override
    public void showConfiguration(HttpServletResponse response) throws IOException {
        super.showConfiguration(response);
        PrintWriter out = response.getWriter();
        out.println("<p><ul>");
        // Requires serviceDelegator to be set before this method is called.
        out.println(new StringBuilder("<li> ServiceDelegator Class : ").append(serviceDelegator.getClass().getName())
                .toString());
        out.println(new StringBuilder("<li> Service Selector : ").append(svcSelector).toString());
        out.println(new StringBuilder("<li> Method Selector : ").append(methodSelector).toString());
        out.println("</ul></p>");
    }

    /**
     * <p> ServiceDelegator를 설정 합니다.
     * 
     * @param delegator
     *        ServiceDelegator
     */
    public void setServiceDelegator(ServiceDelegator delegator) {
        serviceDelegator = delegator;
    }

    /**
     * <p> Setter 메서드로 제공된 Service Selector값을 설정.
     * 
     * @param svcSelector
     *        Service Selector
     */
    public void setSvcSelector(String svcSelector) {
        this.svcSelector = svcSelector;
    }

    /**
     * <p> Setter 메서드로 제공된 Method Selector값을 설정.
     * 
     * @param methodSelector
     *        Method Selector
     */
    public void setMethodSelector(String methodSelector) {
        this.methodSelector = methodSelector;
    }

    /**
     * <p> Web Browser(Client)로 부터 Http request가 전달되었을 때 Container쪽으로 부터 Callback되는 메서드.
     * 
     * <pre>
     * 			  1. XFrame 연동관련 parameter 정보(terminal ip, screen id, transaction map id, transaction header,
     * 			     transaction code, user header)를 ServiceContext 및 MDC 정보로서 저장.
     * 			  2. XFrame에서 전달된 XDataSet 객체내의 메세지를 분석.<br/>
     * 			   -> 메세지에 target/method값을 설정하고 ServiceDelegator를 통해 대응되는 ServiceBean내의 메서드를 호출한다.
     * 			  </pre>
     * 
     * @param request
     *        HttpRequest
     * @param response
     *        HttpResponse
     * @return
     * @throws Exception
     */
    @Override
    public WebActionForward execute(HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Create the message first, because its constructor resets the response buffer and reads
        // the incoming dataset.
        XFrameMessage message = new XFrameMessage(request, response);

        // Parameter names come from the configured selectors, "target" and "method" by default.
        // Either value is null if the parameter is absent.
        String svcSelectorValue = request.getParameter(svcSelector);
        String methodSelectorValue = request.getParameter(methodSelector);

        message.setTarget(svcSelectorValue);
        message.setMethod(methodSelectorValue);

        // XFrame의 연동 정보를 ServiceContext 및 MDC에 설정
        String terminalIP = message.getTerminalIpAddress();
        String scrnId = message.getScreenNo();
        String txMapId = message.getTransactionMapId();
        String txHeader = message.getTransactionHeader();
        String txCode = message.getTransactionCode();
        String usrHeader = message.getUserHeader();

        // The roles are stored before the service call so that the called service can read them
        // from the context.
        ServiceContext svcCtx = ContextManager.getServiceContext();
        svcCtx.setRole("tmip", terminalIP);
        svcCtx.setRole("scrnid", scrnId);
        svcCtx.setRole("txmapid", txMapId);
        svcCtx.setRole("txheader", txHeader);
        svcCtx.setRole("txcode", txCode);
        svcCtx.setRole("usrheader", usrHeader);

        MDC.put("scrnid", scrnId);
        MDC.put("user_id", StringHelper.null2void((String) svcCtx.getRole("user_id")));

        handleMessage(message);

        // Returns no forward because returnData has already written the response.
        return null;
    }

    /**
     * <p> Service Delegator에 의해 결정되어 전달된 Message 정보를 처리.
     * 
     * @param retMsg
     *        XFrameMessage
     * @throws Exception
     */
    private void handleMessage(XFrameMessage retMsg) throws Exception {
        Map<String, Object> diagMap = ContextManager.getDiagnosticContext();

        long stime = System.currentTimeMillis();
        diagMap.put("live.web.action.svc.stime", stime);

        try {
            // 1. Service Delegator에 의해 제공된 Service Call Bridge 정보로 부터 대응되는 Service Bean을 호출합니다.
            Object retObject = serviceDelegator.callService(retMsg, context);

            // 2. 서비스로 부터 전달된 결과정보를 XFrameMessage instance에 설정.
            if (retObject instanceof ValueObjectAssembler) {
                retMsg.setBody((ValueObjectAssembler) retObject);
                diagMap.put("live.web.action.svc.retcnt", ObjectHelper.getCount(retObject, 3));
            }

            // 3. 이전 서비스에서 전달된 user message정보가 있는 경우에는 user message로 설정하고, 아닌 경우에는 기본 메세지를 설정.
            String msg = ContextManager.getServiceContext().getMessage();
            // With no message from the service, the default com.info.00001 is sent.
            if (msg == null) {
                msg = Messages.getMessages().getMessage("com.info.00001");
            }
            retMsg.setMessage(msg);
            // The user header returns the current date string to the client.
            retMsg.setUserHeader(DateHelper.getCurrentDateAsString());

        } catch (LiveException ex) {
            logger.error("", ex);
            diagMap.put("live.web.action.svc.errmsg", ex.getLocalizedMessage());
            // LiveException is caught before Throwable so that its own key and localized message
            // reach the client.
            retMsg.setError(ex);

        } catch (Throwable thr) {
            logger.error("", thr);
            diagMap.put("live.web.action.svc.errmsg", thr.toString());
            // Any other failure is reported with the generic target-based message.
            retMsg.setError(thr);

        } finally {
            // Elapsed time is in milliseconds and also covers error handling.
            long etime = System.currentTimeMillis();
            diagMap.put("live.web.action.svc.etime", etime);
            diagMap.put("live.web.action.svc.rtime", (etime - stime));

            // Runs on success and on failure, so the client always gets a dataset response.
            // Exceptions from returnData itself propagate to the caller.
            retMsg.returnData();
        }
    }

}
