/*
 * Writes an HTML table about the services in the web application's service container. With no name
 * parameter it lists each service's name, class and interface, each linking back with ?name=; with
 * a name it shows that service's class, interface and operation signatures. getServiceList and
 * getServiceInfo gather the data into ValueObject form, execute turns it into rows, and every
 * value passes through escapeHtml.
 */
package kr.co.lansano.live.container;

import java.io.PrintWriter;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.util.XmlStringHelper;
import kr.co.lansano.live.vo.ValueObject;
import kr.co.lansano.live.vo.ValueObjectAssembler;
import kr.co.lansano.live.web.action.AbstractWebAction;
import kr.co.lansano.live.web.action.WebActionForward;

/**
 * 서비스 컨테이너에 등록된 서비스 정보를 보여준다.<br>
 * <code>?name=서비스이름</code> 이면 그 서비스의 클래스와 오퍼레이션을, 없으면 서비스 목록을 보여준다.
 */
public class ServiceWebAction extends AbstractWebAction {

	@Override
	public WebActionForward execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String svcName = request.getParameter("name");
		// The encoding is set before getWriter, because the writer's charset is fixed once it is
		// obtained.
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.print("<!doctype html><head><title>svc.live</title></head><body><table border='1'>");
		if (StringHelper.isNull(svcName)) {
			ValueObject svcVO = getServiceList();
			out.print("<tr><th>svcname</th><th>classname</th><th>infname</th></tr>");
			for (int i = 0; i < svcVO.size(); i++) {
				String name = escapeHtml(svcVO.getString(i, "svcname", ""));
				// The same escaped name is used both in the link's query and as the link text.
				out.print("<tr><td><a href=\"?name=" + name + "\">" + name + "</a></td><td>");
				out.print(escapeHtml(svcVO.getString(i, "classname", "")) + "</td><td>");
				out.println(escapeHtml(svcVO.getString(i, "infname", "")) + "</td></tr>");
			}
		} else {
			ServiceInfo info = getWebApplicationContext().getServiceContainer().getServiceInfo(svcName);
			out.print("<tr><th>svcname</th><td>" + escapeHtml(svcName) + "</td></tr>");
			out.print("<tr><th>classname</th><td>" + escapeHtml(info.getClassName()) + "</td></tr>");
			out.print("<tr><th>infname</th><td>" + escapeHtml(info.getInterfaceName()) + "</td></tr>");
			// getServiceInfo looks the service up again by name to build the operation list.
			ValueObject opVO = getServiceInfo(svcName).get("ops");
			for (int i = 0; i < opVO.size(); i++) {
				out.println("<tr><th>op</th><td>" + escapeHtml(opVO.getString(i, "op", "")) + "</td></tr>");
			}
		}
		out.print("</table></body></html>");
		// The page is already written to the response, so no forward is returned.
		return null;
	}

	/**
	 * 등록된 서비스 목록(svcname, classname, infname)을 반환한다.
	 */
	protected ValueObject getServiceList() {
		ValueObject svcVO = new ValueObject();
		ServiceInfo[] infos = getWebApplicationContext().getServiceContainer().getServiceInfo();
		for (int i = 0; i < infos.length; i++) {
			svcVO.set(i, "svcname", infos[i].getName());
			svcVO.set(i, "classname", infos[i].getClassName());
			svcVO.set(i, "infname", infos[i].getInterfaceName());
		}
		return svcVO;
	}

	/**
	 * 서비스의 오퍼레이션 목록을 "ops" (컬럼 "op" = 메소드 선언)로 반환한다.<br>
	 * 인터페이스가 있으면 인터페이스의 메소드, 없으면 클래스의 public 메소드(Object 의 것 제외)이다.
	 * 클래스를 읽지 못하면 오퍼레이션은 비어 있다.
	 */
	protected ValueObjectAssembler getServiceInfo(String svcName) {
		ServiceContainer container = getWebApplicationContext().getServiceContainer();
		ServiceInfo info = container.getServiceInfo(svcName);
		// An interface name is preferred; a blank one falls back to the implementation class.
		String typeName = StringHelper.isNull(info.getInterfaceName()) ? info.getClassName() : info.getInterfaceName();
		ValueObject opVO = new ValueObject();
		Method[] methods = new Method[0];
		try {
			if (!StringHelper.isNull(typeName)) {
				// initialize=false loads the type through the container's class loader without
				// running static initializers; getMethods returns public methods, inherited ones
				// included.
				methods = Class.forName(typeName, false, container.getClassLoader()).getMethods();
			}
		} catch (ClassNotFoundException e) {
			// A missing class leaves methods empty, so the page shows no op rows.
			logger.warn("cannot read operations of service [" + svcName + "]", e);
		}
		for (Method method : methods) {
			// Only methods declared by Object itself are skipped; overrides such as toString
			// declared in the service type still appear.
			if (method.getDeclaringClass() != Object.class) {
				// Using size() as the row index appends: after two ops, size is 2 and the next
				// goes to row 2.
				opVO.set(opVO.size(), "op", method.toString());
			}
		}
		ValueObjectAssembler voa = new ValueObjectAssembler();
		voa.set("ops", opVO);
		return voa;
	}

	private static String escapeHtml(String text) {
		// null becomes an empty string before entity escaping.
		return XmlStringHelper.escapeEntity(StringHelper.null2void(text));
	}
}
