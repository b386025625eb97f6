package kr.co.lansano.live.web.action;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.Constants;
import kr.co.lansano.live.container.ContainerConfig;
import kr.co.lansano.live.container.ServiceContainer;
import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.util.DateHelper;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.util.SystemHelper;
import kr.co.lansano.live.util.UrlPatternMatcher;
import kr.co.lansano.live.web.upload.MultipartRequestWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * 요청을 WebAction 으로 보내는 front controller 서블릿이다 (web.xml 에서 *.live 에 매핑).
 *
 * <pre>
 * 시작: 웹 컨텍스트를 등록하고 init-param "container" (기본 "") 이름의 서비스 컨테이너를 만든다.
 * 요청: action 이름 = servlet path 에서 앞의 "/" 를 뗀 것 (예: json.live).
 *       같은 이름의 서비스, 없으면 이름이 맞는 패턴 이름(예: scr/*.xrw)의 서비스가 action 이다.
 *       execute 결과가 null 이면 응답이 이미 쓰인 것이고, 아니면 그 경로로 forward 한다. 예외는 ServletException 이다.
 * 서비스 호출 로그: 요청마다 로거 "live.web.servicecall" 에 한 줄을 남긴다 (ServiceCallViewWebAction 이 읽는다).
 *       time|node|tr_id|user_id|ip_addr|svc_url|total_msec|svc_name|op_name|svc_msec|succ_yn|ret_count
 *       요청 처리 중의 로그에는 MDC "trid" 로 같은 숫자 tr_id 를 붙일 수 있다 (ServiceLogViewWebAction).
 * </pre>
 */
public class WebActionServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** 서비스 컨테이너 이름 init-param */
	private static final String CONTAINER_PARAM = "container";

	/** 서비스 호출 로그 로거 이름 */
	private static final String SERVICE_CALL_LOGGER = "live.web.servicecall";

	/** tr_id 를 담는 MDC 키 */
	private static final String TRID_MDC_KEY = "trid";

	/** 서비스 호출 로그의 시간 형식 */
	private static final String LOG_TIME_PATTERN = "yyyy.MM.dd HH:mm:ss";

	private static final Logger logger = LoggerFactory.getLogger(WebActionServlet.class);

	private static final Logger callLogger = LoggerFactory.getLogger(SERVICE_CALL_LOGGER);

	/** tr_id 일련번호 */
	private static final AtomicInteger sequence = new AtomicInteger();

	/** 웹 컨텍스트 */
	private WebApplicationContext webContext = null;

	/** 노드 이름 */
	private String node = SystemHelper.getHostname();

	/** 웹 컨텍스트를 등록하고 서비스 컨테이너를 만든다. */
	@Override
	public void init() throws ServletException {
		ServletContext servletContext = getServletContext();
		String rootPath = servletContext.getRealPath("/");
		if (rootPath != null) {
			SystemHelper.setSystemProperty(Constants.LIVE_WEBCONTEXT_ABSOLUTE_ROOTPATH_KEY, rootPath);
		}
		webContext = new WebApplicationContext(servletContext, null);
		AbstractWebAction.registerWebApplicationContext(webContext);

		String containerName = StringHelper.null2void(getInitParameter(CONTAINER_PARAM));
		webContext.setServiceContainer(ContainerConfig.instantiateContainer(containerName));
		logger.info("web actions started with container [{}]", containerName);
	}

	/** 서비스 컨테이너를 닫는다. */
	@Override
	public void destroy() {
		if (webContext != null && webContext.getServiceContainer() != null) {
			webContext.getServiceContainer().close();
		}
	}

	/** 요청을 action 에 보내고, 서비스 호출 로그를 남긴 뒤 ContextManager 를 비운다. */
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		long stime = System.currentTimeMillis();
		String actionName = request.getServletPath().substring(1);
		String trId = DateHelper.toString(new Date(stime), "yyyyMMddHHmmssSSS", Locale.getDefault())
				+ String.format("%03d", sequence.getAndIncrement() % 1000);
		MDC.put(TRID_MDC_KEY, trId);
		ContextManager.getDiagnosticContext().put("live.web.action.svcname", actionName);
		boolean success = false;
		try {
			HttpServletRequest req = MultipartRequestWrapper.isMultipart(request) ? new MultipartRequestWrapper(request) : request;
			WebAction action = getAction(actionName);
			if (action == null) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND, actionName);
				return;
			}
			action.setWebApplicationContext(webContext);
			WebActionForward forward = action.execute(req, response);
			if (forward != null) {
				req.getRequestDispatcher(forward.getPath()).forward(req, response);
			}
			success = true;
		} catch (Exception e) {
			throw (e instanceof ServletException) ? (ServletException) e : new ServletException(e);
		} finally {
			writeServiceCallLog(request, actionName, trId, stime, success);
			MDC.clear();
			ContextManager.clearAll();
		}
	}

	/**
	 * 이름의 action 을 찾는다. 같은 이름의 서비스, 없으면 이름에 맞는 첫 패턴 이름의 서비스이다. 없으면 null 이다.
	 */
	protected WebAction getAction(String actionName) {
		ServiceContainer container = webContext.getServiceContainer();
		String svcName = container.containsService(actionName) ? actionName : null;
		String[] patterns = container.getPatternServiceNames();
		for (int i = 0; svcName == null && i < patterns.length; i++) {
			if (UrlPatternMatcher.match(actionName, patterns[i])) {
				svcName = patterns[i];
			}
		}
		return (svcName == null) ? null : (WebAction) container.getService(svcName);
	}

	/** 서비스 호출 로그 한 줄을 남긴다. */
	private void writeServiceCallLog(HttpServletRequest request, String actionName, String trId, long stime, boolean success) {
		Map<String, Object> diagMap = ContextManager.getDiagnosticContext();
		Object userId = ContextManager.getServiceContext().getRole("user_id");
		Object target = diagMap.get("live.web.action.target");
		boolean succ = success && diagMap.get("live.web.action.svc.errmsg") == null;
		StringBuilder sb = new StringBuilder();
		sb.append(DateHelper.toString(new Date(stime), LOG_TIME_PATTERN, Locale.getDefault())).append('|');
		sb.append(node).append('|');
		sb.append(trId).append('|');
		sb.append(userId == null ? "" : userId).append('|');
		sb.append(StringHelper.null2void(request.getRemoteAddr())).append('|');
		sb.append(request.getRequestURI()).append('|');
		sb.append(System.currentTimeMillis() - stime).append('|');
		sb.append(target == null ? actionName : target).append('|');
		sb.append(valueOf(diagMap.get("live.web.action.method"), "")).append('|');
		sb.append(valueOf(diagMap.get("live.web.action.svc.rtime"), "0")).append('|');
		sb.append(succ ? "Y" : "N").append('|');
		sb.append(valueOf(diagMap.get("live.web.action.svc.retcnt"), "0"));
		callLogger.info(sb.toString());
	}

	private static String valueOf(Object value, String def) {
		return (value == null) ? def : String.valueOf(value);
	}
}
