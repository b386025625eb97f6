// Stand-in for TOBESOFT XPlatform X-API com.tobesoft.xplatform.tx.HttpPlatformRequest (no registry serves the SDK).
// Reads the servlet request body as PlatformXml (see PlatformRequest).
package com.tobesoft.xplatform.tx;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/** HTTP 요청 본문에서 PlatformData를 받는다. */
public class HttpPlatformRequest extends PlatformRequest {

	/** 요청 본문을 읽을 스트림으로 쓴다. */
	public HttpPlatformRequest(HttpServletRequest request) throws IOException {
		super(request.getInputStream());
	}
}
