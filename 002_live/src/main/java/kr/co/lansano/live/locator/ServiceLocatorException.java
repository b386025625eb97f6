package kr.co.lansano.live.locator;

/**
 * ServiceLocator 로 자원을 찾는 중 발생하는 예외이다.
 */
public class ServiceLocatorException extends Exception {

	private static final long serialVersionUID = 1L;

	/** 메시지로 예외를 만든다. */
	public ServiceLocatorException(String msg) {
		super(msg);
	}

	/** 원인으로 예외를 만든다. */
	public ServiceLocatorException(Throwable cause) {
		super(cause);
	}

	/** 메시지와 원인으로 예외를 만든다. */
	public ServiceLocatorException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
