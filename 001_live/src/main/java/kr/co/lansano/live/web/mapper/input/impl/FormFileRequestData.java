/*
 * Presents uploaded files that share one field name as tabular request data: each FormFile is one
 * row, and the four fixed names in COLUMNS are its columns, matched by name in get.
 */
package kr.co.lansano.live.web.mapper.input.impl;

import java.io.IOException;
import java.io.UncheckedIOException;

import kr.co.lansano.live.web.mapper.input.RequestData;
import kr.co.lansano.live.web.upload.FormFile;

/**
 * 같은 이름으로 올라온 파일들이다. 파일 하나가 한 행이며, 컬럼은 파일의 속성
 * (<code>fileName</code>, <code>contentType</code>, <code>fileSize</code>, <code>fileData</code>)이다.
 */
public class FormFileRequestData implements RequestData {

	/** 파일 속성명 */
	private static final String[] COLUMNS = { "fileName", "contentType", "fileSize", "fileData" };

	/** 올라온 파일들 */
	private FormFile[] files = null;

	public FormFileRequestData(FormFile[] files) {
		this.files = files;
	}

	@Override
	public int columnCount() {
		return COLUMNS.length;
	}

	@Override
	public int rowCount() {
		return files.length;
	}

	/** 행 파일의 속성 값을 반환한다. 모르는 속성이면 null 이다. */
	@Override
	public Object get(String colName, int rowIdx) {
		// A row index at or past the file count gives null instead of an exception.
		if (rowIdx >= files.length) {
			return null;
		}
		FormFile file = files[rowIdx];
		if (COLUMNS[0].equals(colName)) {
			return file.getFileName();
		} else if (COLUMNS[1].equals(colName)) {
			return file.getContentType();
		} else if (COLUMNS[2].equals(colName)) {
			// The size is boxed so that this column is returned as an Object like the others.
			return Integer.valueOf(file.getFileSize());
		} else if (COLUMNS[3].equals(colName)) {
			try {
				return file.getFileData();
			} catch (IOException e) {
				// A failed read of the file data is rethrown as UncheckedIOException, so callers
				// of get see it without a throws clause.
				throw new UncheckedIOException(e);
			}
		}
		return null;
	}

	/** 행의 파일(FormFile)을 반환한다. */
	@Override
	public Object get(int rowIdx) {
		return (rowIdx < files.length) ? files[rowIdx] : null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < files.length; i++) {
			// Builds, for example, "(0)a.txt(1)b.txt" with no separator between entries.
			sb.append("(").append(i).append(")").append(files[i].getFileName());
		}
		return sb.toString();
	}
}
