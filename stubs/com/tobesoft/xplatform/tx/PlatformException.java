// Stand-in for TOBESOFT XPlatform X-API com.tobesoft.xplatform.tx.PlatformException (no registry serves the SDK).
package com.tobesoft.xplatform.tx;

/** 데이터 송수신 오류. */
public class PlatformException extends Exception {

	private static final long serialVersionUID = 1L;

	public PlatformException(String message) {
		super(message);
	}

	public PlatformException(String message, Throwable cause) {
		super(message, cause);
	}
}
