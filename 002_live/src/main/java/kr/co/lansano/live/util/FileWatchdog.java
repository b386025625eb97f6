package kr.co.lansano.live.util;

import java.io.File;

/**
 * 파일의 수정 시각을 주기적으로 검사해 바뀌면 listener 에 알리는 thread 이다.
 */
public class FileWatchdog extends Thread {

	/** 기본 검사 주기 (밀리초) */
	private static final long DEFAULT_DELAY = 60000L;

	/** 감시 파일 */
	private File file = null;

	/** 변경 통보 listener */
	private FileWatchdogListener listener = null;

	/** 검사 주기 (밀리초) */
	private long delay = DEFAULT_DELAY;

	/** 마지막으로 본 수정 시각 */
	private long lastModified = 0L;

	/** 종료 요청 여부 */
	private volatile boolean stopped = false;

	/** 파일 감시 thread 를 만든다 (daemon). */
	public FileWatchdog(File file) {
		super("FileWatchdog");
		this.file = file;
		this.lastModified = (file == null) ? 0L : file.lastModified();
		setDaemon(true);
	}

	/** 변경 통보 listener 를 설정한다. */
	public void setListener(FileWatchdogListener listener) {
		this.listener = listener;
	}

	/** 검사 주기(밀리초)를 설정한다. */
	public void setDelay(long millis) {
		this.delay = millis;
	}

	/** 감시를 멈춘다. */
	public void quit() {
		stopped = true;
		interrupt();
	}

	/** 주기마다 파일을 검사한다. 접근하지 못하면 listener.checkRetry() 가 false 일 때 멈춘다. */
	@Override
	public void run() {
		while (!stopped) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				break;
			}
			if (stopped) {
				break;
			}
			if (file == null || !file.exists()) {
				if (listener == null || !listener.checkRetry()) {
					break;
				}
				continue;
			}
			long modified = file.lastModified();
			if (modified != lastModified) {
				lastModified = modified;
				if (listener != null) {
					listener.fileChanged();
				}
			}
		}
	}
}
