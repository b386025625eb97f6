package kr.co.lansano.live.example;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.web.action.AbstractWebAction;
import kr.co.lansano.live.web.action.WebActionForward;
import kr.co.lansano.live.web.upload.FormFile;
import kr.co.lansano.live.web.upload.MultipartRequestWrapper;

/**
 * 예제 웹 앱의 업로드 action 이다 (upload.live).<br>
 * multipart 로 올린 파일마다 "항목|파일 이름|content type|크기" 한 줄을 text 로 돌려준다.
 */
public class UploadWebAction extends AbstractWebAction {

	@Override
	public WebActionForward execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/plain");
		PrintWriter out = response.getWriter();
		Map<String, FormFile[]> fileMap = MultipartRequestWrapper.getFileMap(request);
		if (fileMap == null) {
			out.println("no multipart request");
			return null;
		}
		for (Map.Entry<String, FormFile[]> entry : fileMap.entrySet()) {
			for (FormFile file : entry.getValue()) {
				out.println(entry.getKey() + "|" + file.getFileName() + "|" + file.getContentType() + "|" + file.getFileData().length);
			}
		}
		return null;
	}
}
