package kr.co.lansano.live.web.download;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.web.action.AbstractWebAction;
import kr.co.lansano.live.web.action.WebActionForward;

/**
 * HttpServletRequest의 요청에 매핑된 파일을 HttpServletResponse에 출력 한다. 동시에 응답 데이터에 대한 HttpHeader 설정을 조정한다.
 * 
 * @see kr.co.lansano.live.web.action.WebAction#execute(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
 */
public abstract class FileDispatcherWebAction extends AbstractWebAction {

	public static final String DEFAULT_ENCODING = "utf-8";
	public static final String DEFAULT_CONTENT_TYPE = "text/plain";
	
	/**
	 * 확장자별 컨텐츠 타입을 초기화한다.
	 */
	protected FileDispatcherWebAction() {
		super();
		// This overridable call runs inside the constructor, before any subclass field is
		// initialised, so an override must not rely on them. extMap is already set by this class's
		// field initialisers.
		initContentTypes();
	}

	/**
	 * 요청에 매핑된 파일을 Response에 출력한다.
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	protected abstract void dispatch(HttpServletRequest request, HttpServletResponse response) throws IOException;
	

	/**
	 * @return the dispatcher
	 */
	protected FileDispatcher getDispatcher() {
		return dispatcher;
	}

	/**
	 * Encoding을 설정한다.
	 * @param encoding
	 */
	public void setEncoding(String encoding) {
		this.pageEncoding = encoding;
	}

	/**
	 * @return the encoding
	 */
	public String getEncoding() {
		return pageEncoding;
	}

	/**
	 * @param value the noCache to set
	 */
	public void setNoCache(boolean value) {
		this.noCache = value;
	}

	/**
	 * 파일을 찾지 못한경우 대신 출력할 오류 페이지 파일명을 설정한다.
	 * @param path
	 */
	public void setErrorPage(String path) {
		this.errorPage = path;
	}

	/**
	 * @return the errorPage
	 */
	public String getErrorPage() {
		return errorPage;
	}


	/**
	 * HttpHeader에 요청 파일에 대한 ContentType을 설정한다.
	 * 
	 * @param request
	 * @param response
	 * @param lastModified
	 */
	protected void writeHeader(HttpServletRequest request, HttpServletResponse response, boolean lastModified) 
	{
		String contentType = getContentType(request.getRequestURI());
		if (StringHelper.isNull(contentType)) contentType = DEFAULT_CONTENT_TYPE;
		// pageEncoding starts null, so no encoding is set unless configured.
		if ((getEncoding() != null)) response.setCharacterEncoding(getEncoding());
		// noCache defaults to true, so Last-Modified is written only after setNoCache(false) and
		// when the caller passes true.
		if (noCache) {
			response.setHeader("Cache-Control", "no-cache");
			response.setHeader("Pragma", "no-cache");
		} else if (lastModified) {
			response.setDateHeader("Last-Modified", System.currentTimeMillis());
		}
		logger.info("Set Content Type:" + contentType);
		response.setContentType(contentType);
	}

	/**
	 * 요청 웹 문서 파일이 HttpServletRequest의 If-Modified-Since 헤더보다 나중에 수정되었는지 여부를 반환한다.
	 * @param request
	 * @param file
	 * @return
	 */
	protected boolean isModifiedSince(HttpServletRequest request, File file) {
		long modifiedSince = -1;
		try {
			// -1 when the header is absent; an unparseable value throws and is treated the same
			// way.
			modifiedSince = request.getDateHeader("If-Modified-Since");
		} catch (Exception e) {
		}
		// With no usable header the file always counts as modified. The comparison is strict:
		// header 1000 and file 1000 give false, file 1500 gives true.
		if (modifiedSince >= 0) {
			if (file.lastModified() > modifiedSince) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * @see kr.co.lansano.live.web.action.WebAction#execute(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public WebActionForward execute(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		dispatch(request, response);
		return (WebActionForward) null;
	}
	
	/**
	 * 예) txt=text/plain
	 * @param contentString
	 */
	public void setContentType(String contentString) 
	{
		// Needs exactly two parts, extension then type. Anything else is logged and ignored. A
		// repeated extension replaces the earlier entry, defaults included.
		List split = StringHelper.split(contentString, ":=");
		if ((split.size() != 2)) 
		{
			if (logger.isErrorEnabled()) logger.error("content-type string is invalid format. [" + contentString + "]");
			return;
		}
		extMap.put((String) split.get(0), (String) split.get(1));
	}
	
	/**
	 * 파일명을 전달하면 확장자에 따른 컨텐츠 타입을 가져온다.
	 * @param path
	 * @return
	 */
	public String getContentType(String path) 
	{
		String fileExtension = getExtention(path);
		// Only the lookup key is lowercased, so a key stored as "PDF" never matches.
		if (fileExtension != null) fileExtension = fileExtension.toLowerCase();
		return  extMap.get(fileExtension);
	}
	
	/**
	 * 유효 컨텐츠 타입 설정
	 */
	protected void initContentTypes() 
	{
		extMap.put("html", "text/html");
		extMap.put("htm", "text/html");
		extMap.put("xml", "text/xml");
		extMap.put("txt", "text/plain");
		extMap.put("jpg", "image/jpeg");
		extMap.put("jpeg", "image/jpeg");
		extMap.put("gif", "image/gif");
		extMap.put("xrw", "text/xml");
	}
	
	/**
	 * 확장자를 추출
	 * @param path
	 * @return
	 */
	protected String getExtention(String path) 
	{
		if (path == null) return null;
		// Uses the last dot in the whole path: "/a.b/c" gives "b/c", and "file." gives "", which
		// falls back to the default type.
		int index = path.lastIndexOf(".");
		if (index >= 0) return path.substring(index+1);
		return null;
	}
	
	/**
	 * @see kr.co.lansano.live.web.action.AbstractWebAction#showConfiguration(javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void showConfiguration(HttpServletResponse response) throws IOException 
	{
		super.showConfiguration(response);
		PrintWriter out = response.getWriter();
		out.println("<p><ul>");
		out.println("<li> " + "FileDispatcherWebAction : " + this.getClass().getName());
		out.println("</ul></p>");
	}

	private FileDispatcher dispatcher = new FileDispatcher();
	private String errorPage = null;
	private String pageEncoding = null;
	private boolean noCache = true;
	private Map<String, String> extMap = new HashMap<String, String>();
}
