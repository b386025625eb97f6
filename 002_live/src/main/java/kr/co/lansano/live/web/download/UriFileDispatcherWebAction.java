/*
 * Serves the file named by the request URI, resolved against the parent of the servlet context's
 * real root. Paths that resolve outside that root, or do not exist, are replaced by the error
 * page. The file is written only when it is newer than If-Modified-Since; otherwise status 304 is
 * set.
 */
package kr.co.lansano.live.web.download;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * URI에 매핑된 파일을 스트림에 출력한다.
 * 만일 해당 uri 파일이 존재하지 않는다면, errorPage에 설정된 파일을 출력한다.
 *
 */
public class UriFileDispatcherWebAction extends FileDispatcherWebAction 
{
	protected static Logger logger = LoggerFactory.getLogger( UriFileDispatcherWebAction.class );
	
	/**
	 * 컨텍스트 루트의 상위 디렉토리를 문서 루트로 설정한다.
	 */
	public void init() {
		if (logger.isInfoEnabled()) logger.info("# Initializing ScanFileDispatcherWebAction...");
		String rootPath = getServletContext().getRealPath("/");
		logger.info("# Context Root:" + rootPath);
		// If the context root is /srv/ctx, the document root is /srv, so URI /ctx/a.html maps to
		// /srv/ctx/a.html.
		documentRoot = new File(rootPath).getParentFile();
	}
	
	@Override
	protected void dispatch(HttpServletRequest request, HttpServletResponse response) throws IOException 
	{
		String uri = request.getRequestURI();
		if (logger.isDebugEnabled()) logger.debug("# Dispatch URI:" + uri);
		File file =new File(documentRoot, uri);
		if (!isUnderDocumentRoot(file) || !file.exists()) file = new File(documentRoot, getErrorPage());
		if (isModifiedSince(request, file)) {
			if (logger.isDebugEnabled()) logger.debug("# Dispatch file path:" + file.getPath());
			writeHeader(request, response, true );
			getDispatcher().write(file, response);
		} else {
			logger.debug("# 304 returned.");
			response.setStatus(304);
		}
	}

	
	private boolean isUnderDocumentRoot(File file) throws IOException {
		// Before init, documentRoot is null and every file counts as inside.
		if (documentRoot == null) return true;
		String root = documentRoot.getCanonicalPath();
		String path = file.getCanonicalPath();
		// Canonical paths resolve .. segments first, and the trailing separator stops a sibling
		// such as /srv2 from matching root /srv.
		String prefix = root.endsWith(File.separator) ? root : root + File.separator;
		return path.equals(root) || path.startsWith(prefix);
	}

	private File documentRoot = null;

}
