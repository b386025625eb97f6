package kr.co.lansano.live.config;

/**
 * 환경설정 처리 중 발생하는 예외이다.
 */
public class ConfiguratorException extends Exception {

	private static final long serialVersionUID = 1L;

	/** 메시지로 예외를 만든다. */
	public ConfiguratorException(String msg) {
		super(msg);
	}

	/** 메시지와 원인으로 예외를 만든다. */
	public ConfiguratorException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
