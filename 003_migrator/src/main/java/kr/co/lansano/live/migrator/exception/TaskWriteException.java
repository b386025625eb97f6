package kr.co.lansano.live.migrator.exception;

/**
 * chunk를 구성하는 writer 객체로 부터 쓰기 과정에서 발생하는 에러를 처리한다.
 * @see   kr.co.lansano.live.migrator.exception.TaskException
 */
public class TaskWriteException extends TaskException {
	private static final long serialVersionUID = -5278474000135670031L;

	/**
	 * Message-only form. Use the two-argument form to keep the cause.
	 */
	public TaskWriteException(String msg) {
		super(msg);
	}

	public TaskWriteException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
