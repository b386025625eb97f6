/*
 * Renders an HTML table of the registered services and their operation signatures, written
 * straight into the response. The execute method reads the optional type parameter, takes the full
 * list from getServiceList, and narrows it to matching names only when a type is given.
 * showOperationList then sorts the rows and prints one link per service, followed by that
 * service's operations from getServiceInfo. It returns null, so no forward follows.
 */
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
 * <h3>Operation Web Action</h3>
 * <pre>
 *  is implementation of ServiceWebAction to show simple service operations.
 *  it works with '_opr' at the end of service name like, /Service_opr .
 *  service list may be filtered by 'type' param of string parameter.
 *  and service details can be retrieved by 'name' param of service name.
 * </pre>
 * 
 */
public class OperationWebAction extends ServiceWebAction {
    public static final String NAME_PARAM = "name";
    public static final String TYPE_PARAM = "type";

    /**
     * <pre>
     *  works to show simple service operations
     * </pre>
     */
    @Override
    public WebActionForward execute(HttpServletRequest request, HttpServletResponse response) throws Exception {

        // 1. retrieve type parameter to search especially
        String svcType = StringHelper.null2void(request.getParameter(TYPE_PARAM));

        // 2. get all service list
        ValueObject svcAllVO = getServiceList();
        ValueObject svcVO = null;

        // 3. filter it by type condition
        if (StringHelper.isNull(svcType)) {
            svcVO = svcAllVO;
        } else {
            svcVO = getServiceTypeList(svcAllVO, svcType);
        }

        return showOperationList(response, request.getRequestURI(), svcVO);
    }

    /**
     * Keeps rows whose svcname contains the type followed by a dot anywhere in the name, so type
     * "order" matches "order.save" and also "reorder.save".
     */
    protected ValueObject getServiceTypeList(ValueObject svcVO, String svcType) throws Exception {

        ValueObject retVO = new ValueObject();

        for (ValueRow curRow : svcVO) {
            if (curRow.getString("svcname", "").indexOf(svcType + ".") >= 0) {
                retVO.addRow(curRow);
            }
        }

        return retVO;
    }

    protected WebActionForward showOperationList(HttpServletResponse response, String requestURI, ValueObject svcVO)
            throws IOException {

        PrintWriter out = response.getWriter();

        // A null or empty list prints only a notice and ends without starting a table.
        if (svcVO == null || svcVO.size() == 0) {
            out.println("<p> No service </p>");
            return null;
        } else {

            ValueObjectUtil.sort(svcVO, "svcname", true);

            out.print("<table border='1'>");

            for (int idx = 0; idx < svcVO.size(); idx++) {
                out.print("<tr>");
                out.print("<td>");
                out.print("<a href=\"");
                // Removing "_opr" makes each link point at the plain service URI, e.g.
                // "/Service_opr" becomes "/Service?name=...".
                out.print(escapeHtml(requestURI.replace("_opr", "")));
                out.print("?name=");
                out.print(svcVO.get(idx, "svcname"));
                out.print("\">");
                out.print(svcVO.get(idx, "svcname"));
                out.println("</a>");
                out.print("</td>");

                // The prefix stripped from signatures is the interface name, or the class name
                // when no interface name is set.
                String infName = svcVO.getString(idx, "infname", null);
                if (StringHelper.isNull(infName)) {
                    infName = svcVO.getString(idx, "classname", "");
                }

                // The trailing dot makes the prefix removal keep only the member part, e.g. "void
                // a.B.run()" becomes "void run()". If both names are empty, the prefix is "." and
                // every dot in the signature is removed.
                infName += ".";
                ValueObject opVO = getServiceInfo(svcVO.getString(idx, "svcname")).get("ops");

                if (opVO != null && opVO.size() > 0) {
                    String opInfo = null;
                    for (int i = 0; i < opVO.size(); i++) {
                        // The first operation shares the row with the service link, and each later
                        // one opens its own row with an empty first cell.
                        if (i > 0) {
                            out.print("<tr>");
                            out.print("<td></td>");
                        }
                        out.print("<td>");
                        opInfo = opVO.getString(i, "op", "");
                        // Package prefixes and "public abstract " are stripped so that only a
                        // short signature remains.
                        opInfo = opInfo.replace("kr.co.lansano.live.vo.", "");
                        opInfo = opInfo.replace("kr.co.lansano.live.exception.", "");
                        opInfo = opInfo.replace(infName, "");
                        opInfo = opInfo.replace("public abstract ", "");
                        opInfo = opInfo.replace("java.lang.", "");
                        out.print(opInfo);
                        out.print("</td>");
                        if (i > 0) {
                            out.print("</tr>");
                        }
                    }
                }

            }
            out.print("</table>");

        }
        return null;
    }

    /**
     * Replaces the five HTML-special characters with entities, so "/a<b" becomes "/a&lt;b". Every
     * other character is copied as is.
     */
    private static String escapeHtml(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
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
