package kr.co.lansano.live.web.mapper.output.impl;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.vo.ValueObject;
import kr.co.lansano.live.vo.ValueObjectAssembler;
import kr.co.lansano.live.web.mapper.element.Output;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Trustforms File Control에 대한 Layout Writer Class
 *
 */
public class XFrameWebFileControlResponseWriter extends AbstractResponseWriter{
	private static final Logger logger = LoggerFactory.getLogger(XFrameWebFileControlResponseWriter.class);
	
	/**
	 * Field 종류를 나누는 Dilimeter<br>
	 * 헤드메시지와 내용을 구분한다.<br>
	 * Constant. 0x1A
	 */
	protected static final String FG_DATA_DEL = String.valueOf((char)0x1A);
	
	
	/**
	 * Data 시작 Delimeter<br>
	 * Constant. 0x1C
	 */
	protected static final String FG_DATASTART_DEL = String.valueOf((char)0x1C);
	
	/**
	 * Data 종료 Delimeter<br>
	 * Constant. 0x1F
	 */
	protected static final String FG_DATAEND_DEL = String.valueOf((char)0x1F);
	
	/**
	 * 성공시 메시지를 구분하는 헤드메시지
	 */
	protected static final String FG_SUCCESS = "success";
	
	/**
	 * 실패시 메시지를 구분하는 헤드메시지
	 */
	protected static final String FG_ERROR = "error";
	
	/**
	 * UploadResult 타입중 파일을 저장한 파일명을 나타내는 타입.
	 * <br>
	 * UploadFile ValueObject에서 받은 값은 서버에 저장한 이름이다. 
	 * 이를 클라이언트에 전송하여 2차적으로 전송작업등을 실시할때 필요하다. <br>
	 * 이 값은 Output Layout에서 UploadFile로 액션내부에서 파일 업로드 실시시 결과창에 별도로 
	 * 처리결과 즉 위치값을 넘겨줄때 사용된다.<br>
	 */
	protected static final String FG_SAVE_FILE_NAME = "SaveFileName";

	public XFrameWebFileControlResponseWriter(Output output) {
		super(output);
	}

	/*
	 * (non-Javadoc)
	 * @see kr.co.lansano.live.web.mapper.output.impl.AbstractResponseWriter#getForwardPath()
	 */
	@Override
	protected String getForwardPath() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see kr.co.lansano.live.web.mapper.output.impl.AbstractResponseWriter#writeBody(kr.co.lansano.live.vo.ValueObjectAssembler, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void writeBody(ValueObjectAssembler voa,
			HttpServletRequest req, HttpServletResponse res)
			throws IOException {
		// The success frame is 0x1C, "success", 0x1A, "SaveFileName=" plus the stored path from
		// the "files" value object, then 0x1F. The client uses that server-side name for later
		// transfers of the uploaded file.
		Writer out = res.getWriter();
		ValueObject vo = voa.get("files");
		
		StringBuilder returnMsg = new StringBuilder();
		returnMsg.append(FG_DATASTART_DEL);
		returnMsg.append(FG_SUCCESS);
		returnMsg.append(FG_DATA_DEL);
		returnMsg.append(FG_SAVE_FILE_NAME);
		returnMsg.append("=");
		returnMsg.append(vo.getString("apnd_file_path_nm"));
		returnMsg.append(FG_DATAEND_DEL);	
		
    	out.write(returnMsg.toString());
    	out.flush();  
    	
    	if(logger.isDebugEnabled()){
			logger.debug(new StringBuilder(String.valueOf(getOutput().getType())).append(" write output is done...").toString());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see kr.co.lansano.live.web.mapper.output.impl.AbstractResponseWriter#writeException(java.lang.Throwable, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void writeException(Throwable thr, 
			HttpServletRequest req, HttpServletResponse res) throws IOException {
		Writer out = res.getWriter();
		String code = null;
		String msg = null;
		
		if(thr instanceof LiveException){
			code = ((LiveException)thr).getKey();
			msg = StringHelper.null2void(thr.getLocalizedMessage());
		}else{
			code = StringHelper.null2void(thr.getMessage());
			msg = StringHelper.null2void(thr.toString());			
		}		
		
		// The error frame uses the same markers, with the body written as "code(message)", e.g.
		// 0x1C "error" 0x1A "E1(M)" 0x1F. For a LiveException the code is its key. Otherwise
		// getMessage() is the code and toString() is the message.
		StringBuilder returnMsg = new StringBuilder();
		returnMsg.append(FG_DATASTART_DEL);
		returnMsg.append(FG_ERROR);
		returnMsg.append(FG_DATA_DEL);
		returnMsg.append(code);
		returnMsg.append("(");
		returnMsg.append(msg);
		returnMsg.append(")");
		returnMsg.append(FG_DATAEND_DEL);
		
		out.write(returnMsg.toString());
		
		if(logger.isDebugEnabled()){
			logger.debug(new StringBuilder(String.valueOf(getOutput().getType())).append(" write output is done...").toString());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see kr.co.lansano.live.web.mapper.output.impl.AbstractResponseWriter#writeHead(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void writeHead(HttpServletRequest req,
			HttpServletResponse res) throws IOException {
		// Nothing is written before the body, so the response holds only the single 0x1C…0x1F
		// frame.
		return;
	}

	/*
	 * (non-Javadoc)
	 * @see kr.co.lansano.live.web.mapper.output.impl.AbstractResponseWriter#writeMessage(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void writeMessage(HttpServletRequest req, HttpServletResponse res)
			throws IOException {
		// No separate message is sent; the result travels only inside the frame.
		return;
	}

	/*
	 * (non-Javadoc)
	 * @see kr.co.lansano.live.web.mapper.output.impl.AbstractResponseWriter#writeTail(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void writeTail(HttpServletRequest req,
			HttpServletResponse res) throws IOException {
		// Nothing follows the frame's 0x1F end marker.
		return;
	}
}
