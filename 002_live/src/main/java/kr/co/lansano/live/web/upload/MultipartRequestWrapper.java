package kr.co.lansano.live.web.upload;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.Part;

/**
 * multipart 요청을 감싸 올라온 파일을 이름별 FormFile 로 제공한다 (Servlet 3.1 Part).<br>
 * 파일이 아닌 항목은 request parameter 로 읽는다.
 */
public class MultipartRequestWrapper extends HttpServletRequestWrapper {

	/** 항목 이름별 파일 */
	private Map<String, FormFile[]> fileMap = new HashMap<String, FormFile[]>();

	/** 요청의 Part 중 파일을 모은다. */
	public MultipartRequestWrapper(HttpServletRequest request) throws IOException, ServletException {
		super(request);
		Map<String, List<FormFile>> files = new HashMap<String, List<FormFile>>();
		for (Part part : request.getParts()) {
			if (part.getSubmittedFileName() == null) {
				continue;
			}
			List<FormFile> list = files.get(part.getName());
			if (list == null) {
				list = new ArrayList<FormFile>();
				files.put(part.getName(), list);
			}
			list.add(new PartFormFile(part));
		}
		for (Map.Entry<String, List<FormFile>> entry : files.entrySet()) {
			fileMap.put(entry.getKey(), entry.getValue().toArray(new FormFile[0]));
		}
	}

	/** multipart 요청인지 검사한다. */
	public static boolean isMultipart(HttpServletRequest request) {
		String contentType = request.getContentType();
		return contentType != null && contentType.toLowerCase().startsWith("multipart/");
	}

	/** 요청의 이름별 파일을 반환한다. 이 클래스로 감싼 요청이 아니면 null 이다. */
	public static Map<String, FormFile[]> getFileMap(HttpServletRequest request) {
		return (request instanceof MultipartRequestWrapper) ? ((MultipartRequestWrapper) request).fileMap : null;
	}

	/** Part 로 된 FormFile 이다. */
	private static class PartFormFile implements FormFile {

		private Part part = null;

		PartFormFile(Part part) {
			this.part = part;
		}

		@Override
		public String getFileName() {
			return part.getSubmittedFileName();
		}

		@Override
		public String getContentType() {
			return part.getContentType();
		}

		@Override
		public int getFileSize() {
			return (int) part.getSize();
		}

		@Override
		public byte[] getFileData() throws IOException {
			InputStream in = part.getInputStream();
			try {
				return in.readAllBytes();
			} finally {
				in.close();
			}
		}
	}
}
