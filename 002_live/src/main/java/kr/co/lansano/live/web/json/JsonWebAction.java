package kr.co.lansano.live.web.json;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.resources.Messages;
import kr.co.lansano.live.util.JsonHelper;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.web.action.AbstractWebAction;
import kr.co.lansano.live.web.action.WebActionForward;
import kr.co.lansano.live.web.delegator.ServiceDelegator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON 메시지를 처리하는 Web Action 클래스.
 * 
 */
public class JsonWebAction extends AbstractWebAction
{
	/** 로거 */
	private static final Logger logger = LoggerFactory.getLogger(JsonWebAction.class);
	
	/** 서비스 호출 처리기 */
	protected ServiceDelegator serviceDelegator = null;

	/** 기본 서비스 타입 선언자 */
	public static final String DEFAULT_SERVICE_SELECTOR = "target";

	/** 기본 메서드 선언자 */
	public static final String DEFAULT_METHOD_SELECTOR = "method";

	/** 기본 캐릭터셋 선언자 */
	protected static final String DEFAULT_ENCODING = "UTF-8";

	/** 기본 컨텐트 타입 선언자 */
	protected static final String DEFAULT_CONTENT_TYPE = "application/json";

	/** 서비스 타입 선언자 */
	private String svcSelector = DEFAULT_SERVICE_SELECTOR;

	/** 서비스 메서드 형태 */
	private String methodSelector = DEFAULT_METHOD_SELECTOR;

	/** 기본 클라이언트 전송 메세지 Key */
	public static final String DEFAULT_MESSAGE_KEY = "message";

	/** 기본 클라이언트 전송 데이터 Key */
	public static final String DEFAULT_DATA_KEY = "data";

	/** 기본 클라이언트 전송 서버시간 Key */
	public static final String DEFAULT_SERVERTIME_KEY = "svrtime";

	/** 기본 클라이언트 전송 메세지 리소스 Key */
	public static final String DEFAULT_CLIENT_MESSAGE_KEY = "live.info.00001";
	
	/** 클라이언트 전송 메세지 Key */
	private String msgKey  = DEFAULT_MESSAGE_KEY;

	/** 클라이언트 전송 데이터 Key */
	private String dataKey = DEFAULT_DATA_KEY;

	/** 클라이언트 전송 서버시간 Key */
	private String timeKey = DEFAULT_SERVERTIME_KEY;

	@Override
	public void showConfiguration(HttpServletResponse response) 
		throws IOException
	{
		super.showConfiguration(response);
		
		PrintWriter out = response.getWriter();

		out.println("<p><ul>");
		// serviceDelegator must be set before this is called, or getClass() throws
		// NullPointerException.
		out.println("<li> ServiceDelegator Class : " + this.serviceDelegator.getClass().getName());
		out.println("<li> Service Selector : " + this.svcSelector);
		out.println("<li> Method Selector : " + this.methodSelector);
		out.println("<li> Message Key : " + this.msgKey);
		out.println("<li> Data Key : " + this.dataKey);
		out.println("<li> Time Key : " + this.timeKey);
		out.println("</ul></p>");
	}
	
	/**
	 * MessageKey 설정.
	 * 
	 * @param key MessageKey String
	 */
	public void setMessageKey(String key)
	{
		this.msgKey = key;
	}

	/**
	 * DataKey 설정.
	 * 
	 * @param key DataKey String
	 */
	public void setDataKey(String key)
	{
		this.dataKey = key;
	}

	/**
	 * TimeKey 설정.
	 * 
	 * @param key TimeKey String
	 */
	public void setTimeKey(String key)
	{
		this.timeKey = key;
	}
	
	/**
	 * 서비스 selector 설정
	 * 
	 * @param svcSelector 서비스 선언자
	 */
	public void setSvcSelector(String svcSelector)
	{
		this.svcSelector = svcSelector;
	}

	/**
	 * 메서드 selector 설정
	 * 
	 * @param methodSelector 메서드 선언자
	 */
	public void setMethodSelector(String methodSelector)
	{
		this.methodSelector = methodSelector;
	}

	/**
	 * Service Delegator 설정.
	 * 
	 * @param delegator Service Delegator 객체
	 */
	public void setServiceDelegator(ServiceDelegator delegator)
	{
		this.serviceDelegator = delegator;
	}
	
	/**
	 * HTTP 요청을 처리하는 메소드.
	 * 
	 * @param request HTTP 요청 객체
	 * @param response HTTP 응답 객체
	 * 
	 * @return 실행 결과. 응답은 JSON으로 직접 쓰므로 항상 null.
	 * 
	 * @throws Exception 예상치 못한 에러.
	 */
	@Override
	public WebActionForward execute(HttpServletRequest request, HttpServletResponse response)
		throws Exception
	{
		// json 메시지 읽기.
		JsonMessage jsonRequestMessage  = readMessage(request);
		JsonMessage jsonResponseMessage = handleMessage(jsonRequestMessage);

		// json 메시지 쓰기.
		writeMessage(response, jsonResponseMessage);
		// The JSON has already been written to the response, so there is no forward.
		return null;
	}

	/**
	 * json 메시지 읽기.
	 * 
	 * @param request Http Servlet Request 객체
	 * 
	 * @return Json Msssage 객체
	 *
	 * @throws IOException 입출력 예외.
	 * @throws ClassNotFoundException 클래스 산출불능 예외.
	 */
	protected JsonMessage readMessage(HttpServletRequest request)
		throws IOException, ClassNotFoundException
	{
		JsonMessage message = new JsonMessage();
		
		// The body is read only when Content-Length is positive. A request of unknown length (-1)
		// or an empty one leaves the body null, while target and method are still set.
		if( request.getContentLength() > 0 )
		{
			StringBuilder sb = new StringBuilder();
			String line = null;
			Object obj = null;

			BufferedReader reader = request.getReader();

			while ((line = reader.readLine()) != null)
			{
				// readLine drops line breaks, so lines are joined with nothing in between. JSON
				// outside string values does not depend on them.
				sb.append(line);
			}

			// Unicode escapes are turned into characters before parsing, so the parser sees the
			// decoded text.
			String reqJSONStr = StringHelper.unescapeUnicode(sb.toString());
			// Request Logging
			logger.debug("------------------------- request info -----------------------"); 
			logger.debug("1. Service Info.");
			logger.debug(" - Target Service Name : {}", request.getParameter(this.svcSelector));
			logger.debug(" - Target Service Method : {}", request.getParameter(this.methodSelector));
			logger.debug(" - Requset JSON String : {}", reqJSONStr);

			obj = JsonHelper.reader(new StringReader(reqJSONStr));
			logger.debug("2. JSON Info.");
			logger.debug(" - JSON Object Name : {}", obj.getClass().getName());
			logger.debug(" - JSON Object Data : {}", obj);
			logger.debug("--------------------------------------------------------------");
			
			// setting!
			message.setBody(obj);
		}


		// Target and method come from request parameters such as the query string, never from the
		// JSON body.
		message.setTarget(request.getParameter(this.svcSelector));
		message.setMethod(request.getParameter(this.methodSelector));
		
		return message;
	}

	/**
	 * json 메시지 쓰기.
	 * 
	 * @param response Http Servlet Response 객체
	 * @param message Json Msssage 객체
	 *
	 * @throws IOException 입출력 예외.
	 */
	protected void writeMessage(HttpServletResponse response, JsonMessage message)
		throws IOException
	{
		logger.debug("------------------------- response info -----------------------");
		logger.debug(" - Return Object Data : {}", message.getBody());
		logger.debug("--------------------------------------------------------------");

		// The encoding and content type are set before getWriter, because the writer's charset is
		// fixed once it is obtained.
		response.setCharacterEncoding(DEFAULT_ENCODING);
		response.setContentType(DEFAULT_CONTENT_TYPE);
		// Both headers are sent so that HTTP/1.1 and HTTP/1.0 caches do not store the reply.
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");

		PrintWriter writer = response.getWriter();

		JsonHelper.write(message.getBody(), writer);
	}

	/**
	 * 메시지 처리 메소드.
	 * 
	 * @param jsonRequest Json Message 요청 객체
	 * 
	 * @return Json Message 응답 객체
	 */
	protected JsonMessage handleMessage(JsonMessage jsonRequest)
	{
		// Diagnostic Context 활용.
		Map diagMap = ContextManager.getDiagnosticContext();

		// Service 호출 시점 기록.
		long stime =  System.currentTimeMillis();
		diagMap.put("live.web.action.svc.stime", stime);
		
		JsonMessage jsonResponse = new JsonMessage();
		
		try
		{
			// retObj is declared Object, so wrapResult(Object) is chosen even if the service
			// returns a Throwable.
			Object retObj = serviceDelegator.callService(jsonRequest, getWebApplicationContext());
			
			// retObj를 wrapping 후, 셋팅
			jsonResponse.setBody(wrapResult(retObj));
		}
		catch (LiveException ex)
		{
			logger.error("", ex);
			// 오류 내역 처리
			jsonResponse.setBody(wrapResult(ex));

			// 로그내역!!
			diagMap.put("live.web.action.svc.errmsg", ex.getLocalizedMessage());
			long etime =  System.currentTimeMillis();
			diagMap.put("live.web.action.svc.etime", etime);
			diagMap.put("live.web.action.svc.rtime", etime - stime);
		}
		catch (Throwable thr)
		{
			logger.error("", thr);
			// 오류 내역 처리
			jsonResponse.setBody(wrapResult(thr));

			// 로그내역!!
			diagMap.put("live.web.action.svc.errmsg", thr.toString());
			long etime =  System.currentTimeMillis();
			diagMap.put("live.web.action.svc.etime", etime);
			diagMap.put("live.web.action.svc.rtime", etime - stime);
		}
		finally
		{
			// 로그내역!!
			long etime = System.currentTimeMillis();
			// finally runs after either catch, so the etime and rtime written there are the values
			// left in the context.
			diagMap.put("live.web.action.svc.etime", etime);
			diagMap.put("live.web.action.svc.rtime", etime - stime);
		}
		
		return jsonResponse;
	}

	/**
	 * 결과 값 처리.
	 * 
	 * @param result 처리 결과
	 * 
	 * @return Wrapper 결과
	 */
	protected Object wrapResult(Object result)
	{
		String code = "info";

		// A message placed in the service context takes precedence. Only when it is null is the
		// default resource message used, and then the code becomes that resource key.
		String msg = ContextManager.getServiceContext().getMessage();
		
		if (msg == null)
		{
			msg = Messages.getMessages().getMessage(DEFAULT_CLIENT_MESSAGE_KEY);
			code = DEFAULT_CLIENT_MESSAGE_KEY;
		}

		HashMap<String, Object> wrap = new HashMap<String, Object>();

		wrap.put(this.dataKey, result);
		// The type is always "info", and the same text fills both msg and description.
		wrap.put(this.msgKey, wrapMessage("info", code, msg, msg, null));
		wrap.put(this.timeKey, System.currentTimeMillis());
		
		return wrap;
	}

	/**
	 * 결과 값 처리.
	 * 
	 * @param thr 예외 객체
	 * 
	 * @return Wrapper 결과
	 */
	protected Object wrapResult(Throwable thr)
	{
		String code = "error";
		String msg  = null;
		String desc = null;

		if (thr instanceof LiveException)
		{
			msg = StringHelper.null2void(thr.getMessage());
			desc = StringHelper.null2void(thr.getLocalizedMessage());
			// A LiveException supplies its own key as the code. Any other Throwable keeps the code
			// "error".
			code = ((LiveException)thr).getKey();
		}
		else
		{
			msg = StringHelper.null2void(thr.getMessage());
			desc = StringHelper.null2void(thr.toString());
		}
		
		StringWriter sw = new StringWriter();
		PrintWriter  pw = new PrintWriter(sw);

		// The full stack trace text goes into the client message under "stacktrace".
		thr.printStackTrace(pw);

		HashMap<String, Object> wrap = new HashMap<String, Object>();

		// On error the data entry is present with a null value, because HashMap accepts null.
		wrap.put(this.dataKey, null);
		wrap.put(this.msgKey, wrapMessage("error", code, msg, desc, sw.toString()));
		wrap.put(this.timeKey, System.currentTimeMillis());

		return wrap;
	}
	
	// value key값들을 이런 느낌으로.. 넣어 줌..
	// 현재는 하드 코딩 한 부분
	private Map<String, Object> wrapMessage(
			String type, String code,
			String msg, String desc, String stacktrace)
	{
		// The client message always has these five keys, whatever the message and data keys are
		// set to.
		HashMap<String, Object> sysMsg = new HashMap<String, Object>();

		sysMsg.put("type", type);
		sysMsg.put("code", code);
		sysMsg.put("msg", msg);
		sysMsg.put("description", desc);
		sysMsg.put("stacktrace", stacktrace);

		return sysMsg;
	}
}
