// Stand-in for TOBESOFT XPlatform X-API com.tobesoft.xplatform.data.Debugger (no registry serves the SDK).
// detail() gives the data as the PlatformXml text the tx stand-ins send.
package com.tobesoft.xplatform.data;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import com.tobesoft.xplatform.tx.PlatformException;
import com.tobesoft.xplatform.tx.PlatformResponse;

/** 송수신 데이터를 디버그 문자열로 보여준다. */
public class Debugger {

	/** 데이터를 PlatformXml 문자열로 돌려준다. */
	public String detail(PlatformData data) throws PlatformException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PlatformResponse res = new PlatformResponse(out, PlatformResponse.PLATFORM_XML, "UTF-8");
		res.setData(data);
		res.sendData();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
