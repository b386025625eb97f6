package kr.co.lansano.live.migrator.exception;

/**
 * chunk를 구성하는 reader 객체로 부터 읽기 과정에서 발생하는 에러를 처리한다.
 * @see   kr.co.lansano.live.migrator.exception.TaskException
 */
public class TaskReadException extends TaskException {
	private static final long serialVersionUID = -7494585657755274490L;

	/**
	 * Message-only form. Use the two-argument form to keep the cause.
	 */
	public TaskReadException(String msg) {
		super(msg);
	}

	public TaskReadException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
