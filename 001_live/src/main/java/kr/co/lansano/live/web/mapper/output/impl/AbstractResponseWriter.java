package kr.co.lansano.live.web.mapper.output.impl;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.vo.ValueObjectAssembler;
import kr.co.lansano.live.web.mapper.element.Output;
import kr.co.lansano.live.web.mapper.output.ResponseWriter;

/**
 * 응답전문을 head, (예외 또는 메시지와 body), tail 순서로 쓰는 기반 클래스이다.
 */
public abstract class AbstractResponseWriter implements ResponseWriter {
	/** 줄 구분자 */
	protected static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/** map 파일의 &lt;output&gt; 정보 */
	private Output output = null;

	public AbstractResponseWriter(Output output) {
		this.output = output;
	}

	protected Output getOutput() {
		return output;
	}

	/** head 를 쓰고, 예외가 있으면 예외를, 없으면 메시지와 body 를 쓴 후 tail 을 쓴다. */
	public String write(ValueObjectAssembler voa, Throwable thr, HttpServletRequest req, HttpServletResponse res)
			throws IOException {
		writeHead(req, res);
		if (thr != null) {
			writeException(thr, req, res);
		} else {
			writeMessage(req, res);
			writeBody(voa, req, res);
		}
		writeTail(req, res);
		return getForwardPath();
	}

	/** 응답 헤더와 본문 앞부분을 쓴다. */
	protected abstract void writeHead(HttpServletRequest req, HttpServletResponse res) throws IOException;

	/** 본문 뒷부분을 쓴다. */
	protected abstract void writeTail(HttpServletRequest req, HttpServletResponse res) throws IOException;

	/** 처리 메시지를 쓴다. */
	protected abstract void writeMessage(HttpServletRequest req, HttpServletResponse res) throws IOException;

	/** 서비스 결과를 쓴다. */
	protected abstract void writeBody(ValueObjectAssembler voa, HttpServletRequest req, HttpServletResponse res)
			throws IOException;

	/** 예외 정보를 쓴다. */
	protected abstract void writeException(Throwable thr, HttpServletRequest req, HttpServletResponse res)
			throws IOException;

	/** 응답 후 forward 할 경로를 반환한다. 없으면 null 이다. */
	protected abstract String getForwardPath();
}
