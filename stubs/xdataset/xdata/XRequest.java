// Stand-in for the XFrame xdataset library class xdataset.xdata.XRequest (no registry serves it):
// a debug view of an XFrame request.
package xdataset.xdata;

import javax.servlet.http.HttpServletRequest;

import xdataset.XDataSet;

/** XFrame 요청을 디버그 문자열로 보여준다. */
public class XRequest {

	private final HttpServletRequest request;
	private final XDataSet xdataset;

	/** 요청과 그 요청에서 읽은 XDataSet을 받는다. */
	public XRequest(HttpServletRequest request, XDataSet xdataset) {
		this.request = request;
		this.xdataset = xdataset;
	}

	/** 요청 줄, 보낸 곳, 받은 데이터(XDataSet 글 형식)를 돌려준다. */
	@Override
	public String toString() {
		return request.getMethod() + " " + request.getRequestURI() + " from " + request.getRemoteAddr() + "\n" + xdataset;
	}
}
