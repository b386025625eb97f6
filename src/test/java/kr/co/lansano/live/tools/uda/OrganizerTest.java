/*
 * Captures System.out while Organizer.main runs and drops lines starting with "swap". The rest
 * must be 198 lines: a 99-row matrix before organizing and the same matrix after. Each line is a
 * row label followed by exactly 99 cell characters. The test checks the before labels are 1 to 99
 * in order, the after labels are 99 distinct values, the count of '1' cells is unchanged, and the
 * first organized row starts with '1'.
 */
package kr.co.lansano.live.tools.uda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** 행렬을 정리 전후로 출력하는 시험. */
class OrganizerTest {

	@Test
	void printsMatrixBeforeAndAfter() {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush on; the finally block restores the real stream even if main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			Organizer.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// Decodes the captured bytes with the default charset.
		List<String> rows = buf.toString().lines().filter(l -> !l.startsWith("swap")).collect(Collectors.toList());
		assertEquals(198, rows.size());
		List<String> before = rows.subList(0, 99);
		List<String> after = rows.subList(99, 198);

		// 앞 99 줄은 1..99 행 순서, 뒤 99 줄은 같은 행들을 옮긴 것
		List<Integer> labels = new ArrayList<>();
		for (int i = 0; i < 99; i++) {
			assertEquals(String.valueOf(i + 1), label(before.get(i)));
			labels.add(Integer.valueOf(label(after.get(i))));
		}
		// 99 distinct labels means no row appears twice after reordering.
		assertEquals(99, labels.stream().distinct().count());
		assertEquals(ones(before), ones(after));
		// 정리 뒤에는 값이 있는 칸이 왼쪽 위로 모인다
		assertTrue(cells(after.get(0)).startsWith("1"));
	}

	private static String cells(String line) {
		// The last 99 characters are cells and anything before is the label, so "12" followed by
		// 99 cells gives label "12".
		return line.substring(line.length() - 99);
	}

	private static String label(String line) {
		return line.substring(0, line.length() - 99);
	}

	private static long ones(List<String> lines) {
		return lines.stream().mapToLong(l -> cells(l).chars().filter(c -> c == '1').count()).sum();
	}
}
