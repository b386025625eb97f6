package kr.co.lansano.live.container;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.util.ValueObjectUtil;
import kr.co.lansano.live.vo.ValueObject;
import kr.co.lansano.live.vo.ValueRow;
import kr.co.lansano.live.web.action.WebActionForward;

/**
 * 서비스 오퍼레이션 이름을 목록으로 보여준다.
 * 
 *         <pre>
 * 서비스 등록시 설정한 name 과 Operation 정보를 목록으로 보여준다.
 * 
 *         <pre>
 */

public class OperationWebAction extends ServiceWebAction {
	
	public static final String NAME_PARAM = "name"; 
	public static final String TYPE_PARAM = "type"; 

	@Override
	public WebActionForward execute(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		// Operation 목록을 표시할 서비스 타입 파라미터
		String svcType = StringHelper.null2void(request.getParameter(TYPE_PARAM));
		
		// Operation 정보를 가져올 서비스 ValueObject
		ValueObject svcAllVO = getServiceList();
		ValueObject svcVO = null;
		
		// 서비스 타입이 파라미터로 넘어오지 않았으면 전체 서비스 목록에 대해 Operation 목록을 표시하고,
		// 서비스 타입이 넘어왔다면 해당 서비스 타입의 서비스만 Operation 정보를 가져오기 위해 서비스 VO를 필터링 한다.
		svcVO = StringHelper.isNull(svcType) ? svcAllVO : getServiceTypeList(svcAllVO, svcType);

		return showOperationList(response, request.getRequestURI(), svcVO);
	}

	/**
	 * 서비스 ValueObject 중에서 요청 타입의 서비스정보만 필터링하여 가져온다.
	 * 
	 * @param svcVO  서비스 VO
	 * @param svcType 요청한 서비스 타입
	 * @return 요청한 서비스 타입의 서비스 VO
	 * @throws Exception
	 */
	protected ValueObject getServiceTypeList(ValueObject svcVO, String svcType) throws Exception {
		ValueObject retVO = new ValueObject();
		
		for (ValueRow curRow : svcVO) {
			// Matches the type plus a dot anywhere in the name, not only at the start: type "user"
			// keeps "user.find" and also "admin.user.find".
			if (curRow.getString("svcname", "").indexOf(svcType+".") < 0)
				continue;
			retVO.addRow(curRow);
		}
		return retVO;
	}

	
	/**
	 * 서비스 VO에 정의된 서비스의 Operation 정보를 출력한다.
	 * 
	 * @param response 응답 객체
	 * @param requestURI 요청 URI
	 * @param svcVO 서비스 VO
	 * @return 항상 null
	 * @throws IOException
	 */
	protected WebActionForward showOperationList(
			HttpServletResponse response, String requestURI, ValueObject svcVO)
			throws IOException {
		PrintWriter out = response.getWriter();

		// Null and empty lists both print the message instead of a table.
		if (svcVO == null || svcVO.size() == 0)
			out.println("<p> No service </p>");
		else {
			// 서비스 이름 순으로 정렬
			ValueObjectUtil.sort(svcVO, "svcname", true);
			out.print("<table border='1'>");

			String opInfo = null;
			for (int idx = 0; idx < svcVO.size(); idx++) {
				
				// 서비스 이름을 링크로 출력한다.
				out.print("<tr>");
				out.print("<td>");
				
				out.print("<a href=\"");
				// Links point to the same URI with every "_opr" removed, passing the service name
				// as "name".
				out.print(escapeHtml(requestURI.replace("_opr", "")));
				out.print("?name=");
				out.print(escapeHtml(svcVO.getString(idx, "svcname")));
				out.print("\">");
				out.print(escapeHtml(svcVO.getString(idx, "svcname")));
				out.println("</a>");
				
				out.print("</td>");

				// 서비스 인터페이스명, 없으면 구현 클래스명
				String infName = svcVO.getString(idx, "infname", null);
				if (StringHelper.isNull(infName))
					infName = svcVO.getString(idx, "classname", "");
				// The trailing dot lets the later replace strip "Type." from signatures. If both
				// names are empty this becomes "." and every dot is removed.
				infName += ".";
				
				// Operation 정보 가져옴
				ValueObject opVO = getServiceInfo(
						svcVO.getString(idx, "svcname")).get("ops");
				// A service without operations shows only its name cell.
				if (opVO == null || opVO.size() <= 0)
					continue;

				// Operation 있으면 출력
				for (int i = 0; i < opVO.size(); i++) {
					// The first operation shares the row with the service name. Later ones open a
					// new row with an empty first cell so they line up beneath it.
					if (i > 0) {
						out.print("<tr>");
						out.print("<td>");
						out.print("</td>");
					}
					out.print("<td>");
					
					// 패키지명 등 불필요한 접두어를 제거하여 간략하게 표시
					opInfo = opVO.getString(i, "op", "");
					opInfo = opInfo.replace("kr.co.lansano.live.vo.", "");
					opInfo = opInfo.replace("kr.co.lansano.live.exception.", "");
					opInfo = opInfo.replace(infName, "");
					opInfo = opInfo.replace("public abstract ", "");
					opInfo = opInfo.replace("java.lang.", "");
					out.print(escapeHtml(opInfo));

					out.print("</td>");
					if (i > 0) {
						out.print("</tr>");
					}
				}
			}
			out.print("</table>");
		}

		// No forward is returned because the page is written straight to the response.
		return null;
	}

	/**
	 * Escapes the characters that matter in element text and quoted attributes. Null input returns
	 * null.
	 */
	private static String escapeHtml(String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
