package kr.co.lansano.live.web.action;

import javax.servlet.ServletContext;

import kr.co.lansano.live.container.ServiceContainer;
import kr.co.lansano.live.context.ApplicationContext;

/**
 * 웹 애플리케이션의 실행 환경(ServletContext 와 서비스 컨테이너)이다.
 */
public class WebApplicationContext implements ApplicationContext {

	/** 서블릿 컨텍스트 */
	private ServletContext servletContext = null;

	/** 서비스 컨테이너 */
	private ServiceContainer serviceContainer = null;

	/** 서블릿 컨텍스트와 서비스 컨테이너로 만든다. */
	public WebApplicationContext(ServletContext servletContext, ServiceContainer serviceContainer) {
		this.servletContext = servletContext;
		this.serviceContainer = serviceContainer;
	}

	/** 서블릿 컨텍스트를 반환한다. */
	public ServletContext getServletContext() {
		return servletContext;
	}

	/** 서비스 컨테이너를 반환한다. */
	@Override
	public ServiceContainer getServiceContainer() {
		return serviceContainer;
	}

	/** 서비스 컨테이너를 설정한다 (컨테이너는 이 컨텍스트를 등록한 뒤에 만든다). */
	void setServiceContainer(ServiceContainer serviceContainer) {
		this.serviceContainer = serviceContainer;
	}

	/** 애플리케이션 이름(web.xml display-name)을 반환한다. */
	@Override
	public String getApplicationName() {
		return servletContext.getServletContextName();
	}
}
