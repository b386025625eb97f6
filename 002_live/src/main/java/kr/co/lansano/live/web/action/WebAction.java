package kr.co.lansano.live.web.action;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Http Request 처리를 수행하는 Action Class
 */
public interface WebAction {

	/**
	 * Action
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public WebActionForward execute(HttpServletRequest request, HttpServletResponse response) throws Exception;

	/**
	 * 환경 설정정보를 출력
	 * @param response
	 * @throws IOException
	 */
	public void showConfiguration(HttpServletResponse response) throws IOException;
	
	/**
	 * Setter through which the action is given its WebApplicationContext.
	 */
	public void setWebApplicationContext(WebApplicationContext webContext);
}
