package kr.co.lansano.live.web.action;

import javax.servlet.http.HttpServletRequest;

/**
 * A WebAction whose method name is taken from each request.
 */
public interface WebMultiAction extends WebAction{
	/**
	 * HttpServletRequest로 부터 Method Name을 추출
	 * @param request
	 * @return
	 */
	public String getMethodName(HttpServletRequest request);
}
