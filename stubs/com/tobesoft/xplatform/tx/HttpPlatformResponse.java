// Stand-in for TOBESOFT XPlatform X-API com.tobesoft.xplatform.tx.HttpPlatformResponse (no registry serves the SDK).
// Writes PlatformXml to the servlet response (see PlatformResponse).
package com.tobesoft.xplatform.tx;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/** PlatformData를 HTTP 응답으로 보낸다. */
public class HttpPlatformResponse extends PlatformResponse {

	private final HttpServletResponse response;

	/** 응답 스트림, 데이터 형식, 문자셋을 받는다. */
	public HttpPlatformResponse(HttpServletResponse response, String contentType, String charset) throws IOException {
		super(response.getOutputStream(), contentType, charset);
		this.response = response;
	}

	/** Content-Type을 정하고 데이터를 쓴다. */
	@Override
	public void sendData() throws PlatformException {
		response.setContentType(protocolTypes.isEmpty() ? "text/xml; charset=" + charset : "application/octet-stream");
		super.sendData();
	}
}
