package kr.co.lansano.live.migrator.exception;

/**
 * chunk를 구성하는 reader나 writer를 open할 때 발생하는 에러를 처리한다.
 * @see   kr.co.lansano.live.migrator.exception.TaskException
 */
public class TaskOpenException extends TaskException {
	private static final long serialVersionUID = 3258375813408392700L;

	/**
	 * 원인이 되는 예외와 오류 메시지를 파라미터로 전달 받는다.
	 * @param  msg   오류 메시지
	 * @param  cause 원인이 되는 예외
	 */
	public TaskOpenException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * Message-only form for open failures of a reader or writer with no cause.
	 */
	public TaskOpenException(String msg) {
		super(msg);
	}

}
