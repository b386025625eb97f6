/*
 * Unchecked error type for service container failures; since it extends RuntimeException, methods
 * can declare it in throws without forcing callers to catch it.
 */
package kr.co.lansano.live.container;

/**
 * ServiceContainer 호출시 발생하는 오류
 */
public class ServiceContainerException extends RuntimeException {
	private static final long serialVersionUID = -2176226771073271243L;
	
	public ServiceContainerException() {}

	public ServiceContainerException(Throwable cause) { super(cause); }
	public ServiceContainerException(String message,Throwable cause) { super(message, cause); }
	public ServiceContainerException(String message) { super(message); }
}
