package kr.co.lansano.live.web.action;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WebAction 의 공통 기반 클래스이다.<br>
 * 웹 컨텍스트는 요청마다 컨트롤러가 설정하며, 설정 전(서비스 컨테이너가 action 을 만드는 중)에는
 * 컨트롤러가 먼저 등록한 웹 컨텍스트를 쓴다.
 */
public abstract class AbstractWebAction implements WebAction {

	/** 로거 */
	protected static final Logger logger = LoggerFactory.getLogger(AbstractWebAction.class);

	/** 컨트롤러가 등록한 웹 컨텍스트 */
	private static WebApplicationContext registeredContext = null;

	/** 웹 컨텍스트 */
	protected WebApplicationContext context = null;

	/** 컨트롤러가 서비스 컨테이너를 만들기 전에 웹 컨텍스트를 등록한다. */
	static void registerWebApplicationContext(WebApplicationContext webContext) {
		registeredContext = webContext;
	}

	/** 웹 컨텍스트를 설정한다. */
	@Override
	public void setWebApplicationContext(WebApplicationContext webContext) {
		this.context = webContext;
	}

	/** 웹 컨텍스트를 반환한다. 설정되지 않았으면 등록된 웹 컨텍스트이다. */
	public WebApplicationContext getWebApplicationContext() {
		return (context != null) ? context : registeredContext;
	}

	/** 서블릿 컨텍스트를 반환한다. */
	protected ServletContext getServletContext() {
		return getWebApplicationContext().getServletContext();
	}

	/** 환경 설정 정보를 출력한다. */
	@Override
	public void showConfiguration(HttpServletResponse response) throws IOException {
		PrintWriter out = response.getWriter();
		out.println("<p><ul>");
		out.println("<li> WebAction Class : " + getClass().getName());
		out.println("</ul></p>");
	}

	/** forward 경로로 WebActionForward 를 만든다. 경로가 null 이면 null 이다. */
	protected WebActionForward createForward(String name) {
		return (name == null) ? null : new WebActionForward(name);
	}
}
