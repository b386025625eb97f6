/*
 * Runs a store, read, list and delete cycle of LocalFileRepository on the repository named docs,
 * whose root is target/repository/docs. The root is wiped and recreated first, so file counts and
 * suffixes start from a known state. The test also checks that paths leaving the root through ..
 * are neither read nor deleted.
 */
package kr.co.lansano.live.repository;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.util.DateHelper;
import kr.co.lansano.live.vo.ValueObject;

/** live.repository.local.config 의 "docs" 저장소에 저장, 읽기, 목록, 삭제 시험. */
class LocalFileRepositoryTest {

	@Test
	void storeReadListDelete() throws Exception {
		Path root = Paths.get("target/repository/docs");
		if (Files.exists(root)) {
			try (Stream<Path> s = Files.walk(root)) {
				// Reverse order visits children before their parent directories, so each directory
				// is already empty when its turn comes.
				s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		Files.createDirectories(root);
		FileRepository repo = new LocalFileRepository("docs");

		// 행마다 한 파일: upload/<오늘>/<시각><행번호>_note.txt
		ValueObject vo = new ValueObject();
		vo.set(0, "data", "first".getBytes(StandardCharsets.UTF_8));
		vo.set(1, "data", "second".getBytes(StandardCharsets.UTF_8));
		repo.storeFile(vo, "data", "upload", "path", "note.txt");
		// Local paths use the platform separator here, whereas the FTP repository returns paths
		// joined with /.
		String dir = "upload" + File.separator + DateHelper.getCurrentDateAsString() + File.separator;
		assertTrue(vo.getString(0, "path").startsWith(dir) && vo.getString(0, "path").endsWith("000_note.txt"));
		assertEquals("second", Files.readString(root.resolve(vo.getString(1, "path"))));

		// dir.local 기준의 로컬 파일을 복사한다
		repo.storeFile("sample.txt", "copies/sample.txt");

		try (Stream<Path> s = Files.list(root.resolve(dir))) {
			// Sorting puts the row-1 file, suffix 001, second in the list.
			List<String> names = s.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
			assertEquals(2, names.size());
			assertTrue(names.get(1).endsWith("001_note.txt"));
		}

		ValueObject read = new ValueObject();
		read.set(0, "path", vo.getString(0, "path"));
		read.set(1, "path", "copies/sample.txt");
		repo.getFile(read, "bytes", "path");
		assertArrayEquals("first".getBytes(StandardCharsets.UTF_8), (byte[]) read.get(0, "bytes"));
		assertEquals("sample file for the repository tests\n", new String((byte[]) read.get(1, "bytes"), StandardCharsets.UTF_8));

		// 저장소 밖의 경로는 읽지도 지우지도 않는다
		ValueObject outside = new ValueObject();
		outside.set(0, "path", "../../pom.xml");
		// Reading a path outside the root throws a LiveException with this key instead of
		// returning the file.
		LiveException ex = assertThrows(LiveException.class, () -> repo.getFile(outside, "bytes", "path"));
		assertEquals("live.error.02424", ex.getKey());

		assertArrayEquals(new boolean[] { true, true }, repo.deleteFile(vo, "path"));
		// The second delete of the same file returns false because the first one already removed
		// it. The out-of-root path also returns false, and the pom.xml check below confirms that
		// file was not touched.
		assertArrayEquals(new boolean[] { true, false, false },
				repo.deleteFile(new String[] { "copies/sample.txt", "copies/sample.txt", "../../pom.xml" }));
		try (Stream<Path> s = Files.list(root.resolve(dir))) {
			assertEquals(0, s.count());
		}
		assertFalse(Files.exists(root.resolve("copies/sample.txt")));
		assertTrue(Files.exists(Paths.get("pom.xml")));
	}
}
