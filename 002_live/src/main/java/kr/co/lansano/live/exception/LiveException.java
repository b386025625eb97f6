package kr.co.lansano.live.exception;

import kr.co.lansano.live.resources.Messages;

/**
 * Live 프레임워크의 기본 예외이다.<br>
 * 메시지 키(예: live.error.02107)와 인자를 가지며, 메시지는 Messages 에서 찾는다.
 */
public class LiveException extends Exception {

	private static final long serialVersionUID = 1L;

	/** 메시지 키 */
	private String key = null;

	/** 메시지 인자 */
	private Object[] args = null;

	/** 메시지 키로 예외를 만든다. */
	public LiveException(String key) {
		super(key);
		this.key = key;
	}

	/** 메시지 키와 인자로 예외를 만든다. */
	public LiveException(String key, String arg) {
		this(key, new Object[] { arg }, null);
	}

	/** 메시지 키와 원인으로 예외를 만든다. */
	public LiveException(String key, Throwable cause) {
		this(key, (Object[]) null, cause);
	}

	/** 메시지 키, 인자, 원인으로 예외를 만든다. */
	public LiveException(String key, Object arg, Throwable cause) {
		this(key, new Object[] { arg }, cause);
	}

	/** 메시지 키, 인자 배열, 원인으로 예외를 만든다. */
	public LiveException(String key, Object[] args, Throwable cause) {
		super(key, cause);
		this.key = key;
		this.args = args;
	}

	/** 원인 예외로 만든다. 메시지 키는 없다. */
	public LiveException(Throwable cause) {
		super(cause);
	}

	/** 메시지 키를 반환한다. */
	public String getKey() {
		return key;
	}

	/** 메시지 키에 해당하는 메시지를 인자로 채워 반환한다. */
	@Override
	public String getMessage() {
		if (key == null) {
			return super.getMessage();
		}
		return Messages.getMessages().getMessage(key, args);
	}
}
