// Stand-in for TOBESOFT XPlatform X-API com.tobesoft.xplatform.tx.PlatformResponse (no registry serves the SDK).
// Writes PlatformXml only (PlatformBinary/PlatformSsv fail with PlatformException), optionally zlib-compressed
// (protocol type PlatformZlib).
package com.tobesoft.xplatform.tx;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import com.tobesoft.xplatform.data.PlatformData;

/** PlatformData를 스트림으로 보낸다. */
public class PlatformResponse {

	public static final String PLATFORM_XML = "PlatformXml";
	public static final String PLATFORM_ZLIB = "PlatformZlib";

	private final OutputStream out;
	final String contentType;
	final String charset;
	final List<String> protocolTypes = new ArrayList<>();
	private PlatformData data;

	/** 쓸 스트림, 데이터 형식(PlatformXml), 문자셋을 받는다. */
	public PlatformResponse(OutputStream out, String contentType, String charset) {
		this.out = out;
		this.contentType = contentType;
		this.charset = charset;
	}

	/** 프로토콜(PlatformZlib)을 더한다. */
	public void addProtocolType(String type) {
		protocolTypes.add(type);
	}

	/** 보낼 데이터를 설정한다. */
	public void setData(PlatformData data) {
		this.data = data;
	}

	/** 데이터를 스트림에 쓴다. */
	public void sendData() throws PlatformException {
		if (!PLATFORM_XML.equals(contentType)) {
			throw new PlatformException("Not supported content type [" + contentType + "]: only " + PLATFORM_XML);
		}
		for (String type : protocolTypes) {
			if (!PLATFORM_ZLIB.equals(type)) {
				throw new PlatformException("Not supported protocol type [" + type + "]: only " + PLATFORM_ZLIB);
			}
		}
		try {
			DeflaterOutputStream zip = protocolTypes.isEmpty() ? null : new DeflaterOutputStream(out);
			PlatformXml.write(data, zip == null ? out : zip, charset);
			if (zip != null) {
				zip.finish();
			}
			out.flush();
		} catch (IOException e) {
			throw new PlatformException("Cannot write PlatformData", e);
		}
	}
}
