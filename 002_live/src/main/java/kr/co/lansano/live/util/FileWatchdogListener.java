package kr.co.lansano.live.util;

/**
 * FileWatchdog 가 파일 변경을 알리는 listener 이다.
 */
public interface FileWatchdogListener {

	/** 감시하는 파일이 바뀌었을 때 호출된다. */
	void fileChanged();

	/** 파일에 접근하지 못했을 때 호출된다. true 이면 감시를 계속한다. */
	boolean checkRetry();
}
