package kr.co.lansano.live.migrator.exception;

/**
 * task를 구성하는 task element를 생성할 때 발생하는 예외처리를 담당한다.
 * @see   kr.co.lansano.live.migrator.exception.TaskException
 */
public class TaskBuildException extends TaskException {
	private static final long serialVersionUID = -956094707826559600L;

	/**
	 * 원인이 되는 예외와 오류 메시지를 파라미터로 전달 받는다.
	 * @param  msg   오류 메시지
	 * @param  cause 원인이 되는 예외
	 */
	public TaskBuildException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * Used when there is no underlying exception, for example an unknown task file type.
	 */
	public TaskBuildException(String msg) {
		super(msg);
	}

}
