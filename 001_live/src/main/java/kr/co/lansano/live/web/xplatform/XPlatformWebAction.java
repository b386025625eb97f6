/*
 * Serves XPlatform HTTP requests end to end: execute reads the request into an XPlatformMessage,
 * passes it through the configured ServiceDelegator, and writes the resulting message back in the
 * configured format. A failure in reading, in the service call or in the first write becomes an
 * error message, so the client gets ErrorCode -1 as long as the error response can still be
 * written. Setters choose the request parameter names that select target and method, the response
 * format, compression and debug dumping. handleMessage also records start, end and elapsed times
 * and any error text in the diagnostic context.
 */
package kr.co.lansano.live.web.xplatform;

import com.tobesoft.xplatform.data.Debugger;
import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.tx.HttpPlatformRequest;
import com.tobesoft.xplatform.tx.HttpPlatformResponse;
import com.tobesoft.xplatform.tx.PlatformException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.util.ValueObjectUtil;
import kr.co.lansano.live.vo.ValueObject;
import kr.co.lansano.live.vo.ValueObjectAssembler;
import kr.co.lansano.live.web.action.AbstractWebAction;
import kr.co.lansano.live.web.action.WebActionForward;
import kr.co.lansano.live.web.delegator.ServiceDelegator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XPlatformWebAction extends AbstractWebAction {


	private Logger log = LoggerFactory.getLogger(XPlatformWebAction.class);
	/**
	 * Default request parameter names for the service target and method; setSvcSelector and
	 * setMethodSelector replace them.
	 */
	private static final String DEFAULT_SERVICE_SELECTOR = "target";
	private static final String DEFAULT_METHOD_SELECTOR = "method";
	private static final String TYPE_ENCODING="UTF-8";

	protected ServiceDelegator serviceDelegator = null;
	private String svcSelector = DEFAULT_SERVICE_SELECTOR;
	private String methodSelector = DEFAULT_METHOD_SELECTOR;
	/**
	 * Response format passed to HttpPlatformResponse; only setDataType changes it, to one of three
	 * values.
	 */
	protected String dataType = "PlatformBinary";
	private boolean compress = true;
	private boolean debug=false;
	
	
	@Override
	public void showConfiguration(HttpServletResponse response)
			throws IOException {
		// Reads serviceDelegator, so it must be set before this is called.
		super.showConfiguration(response);
		PrintWriter out = response.getWriter();
		out.println("<p><ul>");
		out.println("<li> ServiceDelegator Class : "
				+ serviceDelegator.getClass().getName());
		out.println("<li> Service Selector : " + svcSelector);
		out.println("<li> Method Selector : " + methodSelector);
		out.println("<li> Response Data type : " + dataType);
		out.println("<li> isCompress : " + compress);
		out.println("<li> isDebugEnable : " + debug);
		out.println("</ul></p>");
	}	
	
	public boolean isDebug(){
		return debug;
	}
	public void setDebug(boolean debug){
		this.debug=debug;
	}

	public void setSvcSelector(String svcSelector) {
		this.svcSelector = svcSelector;
	}

	public void setMethodSelector(String methodSelector) {
		this.methodSelector = methodSelector;
	}

	public void setDataType(String type) {
		// Accepts only "xml", "bin" or "ssv"; anything else, null included unless StringHelper
		// matches it, throws and leaves the previous format in place.
		if (StringHelper.strEquals("xml", type)) {
			this.dataType = "PlatformXml";
		}
		else if (StringHelper.strEquals("bin", type)) {
			this.dataType = "PlatformBinary";
		} 
		else if (StringHelper.strEquals("ssv", type)) {
			this.dataType = "PlatformSsv";
		}
		else {
			throw new IllegalArgumentException("Not Supported Type [" + type + "]");
		}
	}

	public void setCompress(boolean comp) {
		this.compress = comp;
	}
	
	public void setServiceDelegator(ServiceDelegator serviceDelegator) {
		this.serviceDelegator = serviceDelegator;
	}

	protected XPlatformMessage getMessage(HttpServletRequest request)
			throws IOException {
		XPlatformMessage message = new XPlatformMessage();
		HttpPlatformRequest httpPlatformRequest = new HttpPlatformRequest(
				request);

		PlatformData platformData = null;
		try {
			// The body is read only for a positive length, so a request with length 0 or unknown
			// (-1) is handled as having no data and gets an empty body.
			if (request.getContentLength() > 0) {
				httpPlatformRequest.receiveData();
				platformData = httpPlatformRequest.getData();
			}

			message.setBody(platformData);
			message.setTarget(request.getParameter(this.svcSelector));
			message.setMethod(request.getParameter(this.methodSelector));
		} catch (Exception ex) {
			// Any parse failure becomes an IOException, which execute catches and answers with an
			// error response.
			throw new IOException("read error from PlatformData", ex);
		}
		
		return message;
	}

	protected XPlatformMessage handleMessage(XPlatformMessage message) {
		Map<String, Object> diagMap = ContextManager.getDiagnosticContext();
		long stime = System.currentTimeMillis();
		// Start time goes in before the call so the finally block can compute the elapsed time.
		diagMap.put("live.web.action.svc.stime", stime);
		
		Object retObj =  null;
		ValueObjectAssembler retVOs = null;
		XPlatformMessage retMsg = null;
		
		try {
			if(message.getError() != null) {
				log.debug("### XPlatformMessage has error." + message.getError().getLocalizedMessage());
				// Rethrowing the stored error routes it through the same catch blocks and
				// diagnostics as a service failure.
				throw message.getError();
			} 
			
			retObj = this.serviceDelegator.callService(message, this.getWebApplicationContext());
			
			// The service result is normalised to an assembler: a single value object or any other
			// object is stored under "ret", the latter converted by ValueObjectUtil.build.
			if(retObj instanceof ValueObjectAssembler) {
				retVOs = (ValueObjectAssembler)retObj;
			}
			else if(retObj instanceof ValueObject) {
				retVOs = new ValueObjectAssembler();
				retVOs.set("ret", (ValueObject)retObj);
			}
			else {
				retVOs = new ValueObjectAssembler();
				retVOs.set("ret", ValueObjectUtil.build(retObj));
			}

			retMsg = new XPlatformMessage();
			retMsg.setBody(retVOs);
		} 
		catch(LiveException ex) {
			// LiveException is caught first so its localized message, rather than toString, goes
			// to the diagnostic map.
			log.error("", ex);
			retMsg = new XPlatformMessage(ex);
			
			diagMap.put("live.web.action.svc.errmsg", ex.getLocalizedMessage());
		}
		catch(Throwable thr) {
			log.error("", thr);
			retMsg = new XPlatformMessage(thr);
			
			diagMap.put("live.web.action.svc.errmsg", thr.toString());
		}
		finally {
			// Runs on success and failure alike, so end and elapsed times are always recorded.
			long etime = System.currentTimeMillis();
			diagMap.put("live.web.action.svc.etime", etime);
			diagMap.put("live.web.action.svc.rtime", etime - stime);
		}
		
		return retMsg;
	}

	@Override
	public WebActionForward execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.debug("************* XPlatFormWebAction Start ***********");
		XPlatformMessage message = null;
		
		try {
			message = this.getMessage(request);
			message = this.handleMessage(message);
			this.writePlatformData(response, message);
		} catch (Throwable e) {
			// Errors from any step, writing included, are answered with a second write; if that
			// one throws, the exception leaves execute.
			e.printStackTrace();
			message = new XPlatformMessage(e);
			this.writePlatformData(response, message);
		}
		
		// No forward is returned because the response has already been written here.
		return null;
	}

	protected void writePlatformData(HttpServletResponse response, XPlatformMessage message)
			throws IOException, PlatformException {
		log.debug("************* writePlatformData ***********");
		HttpPlatformResponse httpPlatformResponse = new HttpPlatformResponse(
				response, dataType, TYPE_ENCODING);

		// With compression on, the zlib protocol type is added on top of the chosen format.
		if ( compress == true ) { 
			httpPlatformResponse.addProtocolType("PlatformZlib");
		}
		// Debug output builds the platform data once more just for logging, separate from the copy
		// that is sent.
		if(isDebug()){
			Debugger debugger = new Debugger();
			
			logger.debug("= XPlatForm Debug Data =\n {}", debugger.detail(message.getPlatformData()));
		}
		
		// getPlatformData picks the success or error layout from the message's error field.
		httpPlatformResponse.setData(message.getPlatformData());
		httpPlatformResponse.sendData();
	}

	
}
