package kr.co.lansano.live.web.flex.io.amf;

import java.io.IOException;

/** AMF 메시지를 읽거나 쓸 수 없을 때 던지는 예외. */
public class AmfMessageException extends IOException
{
	private static final long serialVersionUID = 1L;

	/** 사유를 담은 예외를 만든다. */
	public AmfMessageException(String message)
	{
		super(message);
	}
}
