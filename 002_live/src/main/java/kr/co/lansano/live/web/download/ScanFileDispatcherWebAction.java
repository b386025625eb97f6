/*
 * Serves files found by scanning a directory under the servlet context for one extension, keyed by
 * a ten-character ID cut from each file name. init builds the ID-to-path map once, so files added
 * later are not served until it runs again. dispatch cuts an ID the same way from the request URI
 * and falls back to the error page. It answers 304 when the file is not newer than
 * If-Modified-Since.
 */
package kr.co.lansano.live.web.download;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.util.FileUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 확장자를 지정하여 웹 루트 디렉토리 하위의 파일을 스캔하여 가져온다.
 */
public class ScanFileDispatcherWebAction extends FileDispatcherWebAction {


	private static Logger logger = LoggerFactory.getLogger( ScanFileDispatcherWebAction.class );
	private static final String DEFAULT_WEB_DIRECTORY = "webapps";
	private static final int FILE_ID_LENGTH = 10;

	public void setDir(String dir) {
		this.dirPath = dir;
	}

	/**
	 * Callers pass the extension without the dot, for example xml gives .xml.
	 */
	public void setExtention(String extention) {
		this.fileExtention = "." + extention;
	}

	public void init()
	{
		if (logger.isInfoEnabled()) logger.info("# Initializing ScanFileDispatcherWebAction...");
		if (dirPath == null) dirPath = DEFAULT_WEB_DIRECTORY;
		webDir = new File(getServletContext().getRealPath("/" + dirPath));
		if (logger.isInfoEnabled()) logger.info("# file root directory : " + webDir.getPath());
		if (!webDir.isDirectory()) {
			if (logger.isErrorEnabled()) logger.error(webDir.getPath() + " is not a directory.");
			// With no usable directory the map stays empty, so every request goes to the error
			// page path.
			webDir = null;
		}
		if (webDir == null) return;
		String webPath = webDir.getPath();
		String files[] = FileUtil.getFilenamesUnder(webPath, new String[]{fileExtention}, true);
		for (int i = 0; i < files.length; i++) {
			String fileID = getFileID(files[i], File.separator);
			if (fileID != null) {
				// If two files share an ID, the one listed later replaces the earlier entry.
				pathMap.put(fileID, files[i]);
				if (logger.isDebugEnabled()) logger.debug("# File registered: " + fileID + "=" + files[i]);
			}
		}
	}

	@Override
	protected void dispatch(HttpServletRequest request, HttpServletResponse response) throws IOException 
	{
		String uri = request.getRequestURI();
		String fileID = getFileID(uri, "/");
		String path = (String) pathMap.get(fileID);
		// Unknown IDs, including the null ID from a short URI, use the configured error page,
		// resolved against webDir like scanned paths.
		if (path == null) path = getErrorPage();
		if (path == null) throw new IOException("file not found for " + fileID);
		File file = new File(webDir, path);
		if (isModifiedSince(request, file)) {
			if (logger.isDebugEnabled()) logger.debug("# Write File : " + fileID + "=" + path);
			writeHeader(request, response, true );
			getDispatcher().write(file, response);
		} else {
			logger.debug("# 304 returned.");
			response.setStatus(304);
		}
	}


	protected String getFileID(String path, String pathSeperator) {
		if (path == null) return null;
		// With no separator, lastIndexOf gives -1, so beginIdx is 0 and the path is rejected. For
		// example, /a/0123456789.xml gives beginIdx 3 and endIdx 13, which is below length 17, so
		// the ID is 0123456789. A name of exactly ten characters with nothing after it fails.
		int beginIdx = path.lastIndexOf(pathSeperator) + 1;
		int endIdx = beginIdx + FILE_ID_LENGTH;
		if ((beginIdx > 0) && (endIdx < path.length())) return path.substring(beginIdx, endIdx);
		return null;
	}

	private File webDir = null;
	private String fileExtention = "";
	private String dirPath = null;
	private Map<String, String> pathMap = new HashMap<String, String>();
}
