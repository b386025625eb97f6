package kr.co.lansano.live.migrator.exception;

/**
 * task 의 생성, 열기, 읽기, 쓰기, handling 중에 발생하는 예외의 상위 클래스이다.
 */
public class TaskException extends Exception {
	private static final long serialVersionUID = 4021375935562364501L;

	/**
	 * 오류 메시지를 파라미터로 전달 받는다.
	 * @param  msg   오류 메시지
	 */
	public TaskException(String msg) {
		super(msg);
	}

	/**
	 * 원인이 되는 예외와 오류 메시지를 파라미터로 전달 받는다.
	 * @param  msg   오류 메시지
	 * @param  cause 원인이 되는 예외
	 */
	public TaskException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
