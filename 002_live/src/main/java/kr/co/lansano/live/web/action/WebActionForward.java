package kr.co.lansano.live.web.action;

/**
 * WebAction 실행 후 요청을 넘길(forward) 경로이다.
 */
public class WebActionForward {

	/** forward 경로 */
	private String path = null;

	/** forward 경로로 만든다. */
	public WebActionForward(String path) {
		this.path = path;
	}

	/** forward 경로를 반환한다. */
	public String getPath() {
		return path;
	}
}
