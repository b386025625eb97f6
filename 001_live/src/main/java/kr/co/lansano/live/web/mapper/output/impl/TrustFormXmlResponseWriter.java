/*
 * Renders TrustForm XML status output as a single self-closing resultKM element followed by
 * LINE_SEPARATOR. Errors carry error="yes" and updateinstance="false"; the service's info message
 * carries error="no" and updateinstance="true". All other output steps are inherited from
 * XmlResponseWriter.
 */
package kr.co.lansano.live.web.mapper.output.impl;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.resources.Messages;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.util.XmlStringHelper;
import kr.co.lansano.live.web.mapper.element.Output;

/**
 * TrustForm output XML Writer Class
 *
 */
public class TrustFormXmlResponseWriter extends XmlResponseWriter{

	public TrustFormXmlResponseWriter(Output output) {
		super(output);
	}

	@Override
	protected void writeException(Throwable tr, HttpServletRequest req,
			HttpServletResponse res) throws IOException {
		Writer out = res.getWriter();
				
		String code = null;
		String msg = null;
		String svrTime = String.valueOf(System.currentTimeMillis());
		if(tr instanceof LiveException){
			code = ((LiveException)tr).getKey();
			msg = StringHelper.null2void(tr.getLocalizedMessage());
		}else{
			code = StringHelper.null2void(tr.getMessage());
			msg = StringHelper.null2void(tr.toString());			
		}		
		
		// The description reads "error|code|message", with the code and text chosen the same way
		// as in the delimited writer.
		msg = new StringBuilder("error|")
					.append(code).append("|")
					.append(msg).toString();
		
		// Entity-escaping lets quotes or angle brackets in the message sit safely inside the
		// description attribute.
		msg = XmlStringHelper.escapeEntity(msg);	
		out.write(new StringBuilder("<resultKM error=\"").append("yes").append("\" type=\"")
				.append("status").append("\" clear=\"").append("true").append("\" description=\"")
				.append(msg).append("\" updateinstance=\"").append("false")
				.append("\" source=\"").append(svrTime).append("\"")
				.append("/>").toString());
		out.write(LINE_SEPARATOR);		
	}

	@Override
	protected void writeMessage(HttpServletRequest req, HttpServletResponse res)
			throws IOException {
		Writer out = res.getWriter();
		String msg = ContextManager.getServiceContext().getMessage();		
		String svrTime = String.valueOf(System.currentTimeMillis());
		
		// When the service context holds no message, the text for key com.info.00001 is used
		// instead.
		if(msg == null){
			msg = Messages.getMessages().getMessage("com.info.00001");
		}
		// The code slot stays empty, giving "info||text".
		msg = new StringBuilder("info||")
					.append(msg).toString();
		
		msg = XmlStringHelper.escapeEntity(msg);	
		out.write(new StringBuilder("<resultKM error=\"").append("no").append("\" type=\"")
				.append("status").append("\" clear=\"").append("true").append("\" description=\"")
				.append(msg).append("\" updateinstance=\"").append("true")
				.append("\" source=\"").append(svrTime).append("\"")
				.append("/>").toString());
		out.write(LINE_SEPARATOR);
	}
}
