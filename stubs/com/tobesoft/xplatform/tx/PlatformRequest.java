// Stand-in for TOBESOFT XPlatform X-API com.tobesoft.xplatform.tx.PlatformRequest (no registry serves the SDK).
// Reads PlatformXml only, raw or zlib-compressed (PlatformZlib).
package com.tobesoft.xplatform.tx;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import com.tobesoft.xplatform.data.PlatformData;

/** 스트림에서 PlatformData를 받는다. */
public class PlatformRequest {

	private final InputStream in;
	private PlatformData data;

	/** 읽을 스트림을 받는다. */
	public PlatformRequest(InputStream in) {
		this.in = in;
	}

	/** 스트림을 읽어 데이터를 만든다. zlib 헤더(0x78)로 시작하면 압축을 푼다. */
	public void receiveData() throws PlatformException {
		try {
			BufferedInputStream buf = new BufferedInputStream(in);
			buf.mark(1);
			boolean zlib = buf.read() == 0x78;
			buf.reset();
			data = PlatformXml.read(zlib ? new InflaterInputStream(buf) : buf);
		} catch (IOException e) {
			throw new PlatformException("Cannot read PlatformData", e);
		}
	}

	/** 받은 데이터를 돌려준다. receiveData 전이면 null. */
	public PlatformData getData() {
		return data;
	}
}
