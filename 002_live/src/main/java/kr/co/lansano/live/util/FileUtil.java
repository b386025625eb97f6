package kr.co.lansano.live.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 파일 찾기와 합치기 유틸리티이다.
 */
public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * 루트 디렉토리들 아래에서 이름이 패턴(* 와 ? wildcard)에 맞는 파일을 찾는다.
	 * @param roots 루트 디렉토리
	 * @param patterns 파일 이름 패턴
	 * @param recursive 하위 디렉토리까지 찾을지 여부
	 */
	public static Set<File> getFilesOfPattern(File[] roots, String[] patterns, boolean recursive) {
		Set<File> found = new TreeSet<File>();
		for (int i = 0; i < ObjectHelper.getLength(roots); i++) {
			List<File> files = new ArrayList<File>();
			collect(roots[i], recursive, files);
			for (File f : files) {
				if (matchesAny(f.getName(), patterns)) {
					found.add(f);
				}
			}
		}
		return found;
	}

	/** 디렉토리 아래에서 확장자(예: ".xml", 대소문자 무시)로 끝나는 파일을 찾는다. */
	public static Set<File> getFilesWithExtension(File dir, String[] exts, boolean recursive) {
		Set<File> found = new TreeSet<File>();
		List<File> files = new ArrayList<File>();
		collect(dir, recursive, files);
		for (File f : files) {
			if (hasExtension(f.getName(), exts)) {
				found.add(f);
			}
		}
		return found;
	}

	/** 디렉토리 아래에서 확장자로 끝나는 파일의 경로(dir 에 대한 상대 경로) 목록을 반환한다. */
	public static String[] getFilenamesUnder(String dir, String[] exts, boolean recursive) {
		File root = new File(dir);
		List<String> names = new ArrayList<String>();
		for (File f : getFilesWithExtension(root, exts, recursive)) {
			names.add(f.getPath().substring(root.getPath().length() + 1));
		}
		return names.toArray(new String[names.size()]);
	}

	/** 디렉토리 아래의 클래스 파일(exts 가 null 이면 ".class")을 클래스 이름(a.b.C)으로 반환한다. */
	public static String[] getClassnamesUnder(String dir, String[] exts, boolean recursive) {
		if (exts == null) {
			exts = new String[] { ".class" };
		}
		File root = new File(dir);
		List<String> names = new ArrayList<String>();
		for (File f : getFilesWithExtension(root, exts, recursive)) {
			String relPath = f.getPath().substring(root.getPath().length() + 1);
			relPath = relPath.substring(0, relPath.lastIndexOf('.'));
			names.add(relPath.replace(File.separatorChar, '.'));
		}
		return names.toArray(new String[names.size()]);
	}

	/** 입력 파일들을 순서대로 이어 outFile 에 쓴다. deleteInputs 이면 입력 파일을 지운다. */
	public static void mergeFile(String outFile, String[] inFiles, boolean deleteInputs) throws IOException {
		byte[] buf = new byte[8192];
		OutputStream out = new FileOutputStream(outFile);
		try {
			for (int i = 0; i < ObjectHelper.getLength(inFiles); i++) {
				InputStream in = new FileInputStream(inFiles[i]);
				try {
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
			}
		} finally {
			out.close();
		}
		if (deleteInputs) {
			for (int i = 0; i < ObjectHelper.getLength(inFiles); i++) {
				new File(inFiles[i]).delete();
			}
		}
	}

	private static void collect(File dir, boolean recursive, List<File> out) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				if (recursive) {
					collect(child, true, out);
				}
			} else {
				out.add(child);
			}
		}
	}

	private static boolean matchesAny(String name, String[] patterns) {
		for (String p : patterns) {
			if (UrlPatternMatcher.match(name, p)) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasExtension(String name, String[] exts) {
		for (String ext : exts) {
			if (name.toLowerCase().endsWith(ext.toLowerCase())) {
				return true;
			}
		}
		return false;
	}
}
