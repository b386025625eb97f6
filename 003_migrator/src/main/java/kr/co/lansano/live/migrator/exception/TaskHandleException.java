package kr.co.lansano.live.migrator.exception;

/**
 * task의 handling 과정에서 발생하는 예외처리를 담당한다.
 * @see   kr.co.lansano.live.migrator.exception.TaskException
 */
public class TaskHandleException extends TaskException {
	private static final long serialVersionUID = -3229484639041302377L;

	/**
	 * 원인이 되는 예외와 오류 메시지를 파라미터로 전달 받는다.
	 * @param  msg   오류 메시지
	 * @param  cause 원인이 되는 예외
	 */
	public TaskHandleException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * Message-only form for handler failures that have no underlying cause.
	 */
	public TaskHandleException(String msg) {
		super(msg);
	}

}
