package kr.co.lansano.live.web.upload;

import java.io.IOException;

/**
 * multipart 요청으로 올라온 파일이다.
 */
public interface FormFile {

	/** 올린 파일 이름을 반환한다. */
	public String getFileName();

	/** 파일의 content type 을 반환한다. */
	public String getContentType();

	/** 파일 크기(byte)를 반환한다. */
	public int getFileSize();

	/** 파일 내용을 반환한다. */
	public byte[] getFileData() throws IOException;
}
