/*
 * Runs the migrator's example task and process files against two H2 file databases, a source and a
 * target, under target/migrator. The first test checks that main refuses to run without a licence
 * key and writes nothing. The others read a task the same way main does and execute it. setUp
 * rebuilds the source table emp (four rows, three in dept 10) and the target table emp_copy, which
 * holds one old row. The tests then check return counts, target rows, output files, reject logs
 * and console output. stdout captures printed output, and rows renders query results as
 * space-joined strings.
 */
package kr.co.lansano.live.migrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import kr.co.lansano.live.migrator.exception.TaskWriteException;
import kr.co.lansano.live.migrator.reader.TaskReaderFactory;
import kr.co.lansano.live.migrator.target.impl.DbmsMigrationTarget;
import kr.co.lansano.live.migrator.task.Task;
import kr.co.lansano.live.util.ValueObjectUtil;
import kr.co.lansano.live.vo.ValueObject;

/**
 * TaskLauncher 의 시작(라이선스 거부)과, 검사 뒤에 main 이 하는 대로 예제 작업 파일을 읽어 실행한 결과를 확인한다.
 * 예제(examples/*)는 target/migrator 아래 H2 파일 DB 와 파일을 쓴다.
 */
class TaskLauncherTest {

	/**
	 * File databases keep their data between connections, so setUp drops and recreates the tables
	 * before each test.
	 */
	private static final String SRC = "jdbc:h2:./target/migrator/src";
	private static final String TGT = "jdbc:h2:./target/migrator/tgt";
	private static final File OUT = new File("target/migrator");

	/**
	 * Parameters parsed from "dept=10" select the three dept 10 source rows.
	 */
	private final ValueObject dept10 = ValueObjectUtil.buildFromArgs(new String[] { "dept=10" });

	@BeforeEach
	void setUp() throws Exception {
		OUT.mkdirs();
		// Points the output directory, where reject logs and emp.txt are written, at
		// target/migrator.
		System.setProperty("live.mig.outdir", OUT.getPath());
		sql(SRC, "DROP TABLE IF EXISTS emp",
				"CREATE TABLE emp (id INT PRIMARY KEY, name VARCHAR(30), hired TIMESTAMP, dept INT)",
				"INSERT INTO emp VALUES (1, 'KIM', TIMESTAMP '2020-01-02 00:00:00', 10), (2, 'LEE', TIMESTAMP '2021-03-04 00:00:00', 10),"
						+ " (3, 'NAMGUNG-GILDONG', TIMESTAMP '2022-05-06 00:00:00', 10), (4, 'CHOI', TIMESTAMP '2023-07-08 00:00:00', 20)");
		// The target name column is VARCHAR(10), so the 15-character third name cannot be stored.
		// The old row 9 shows whether a task cleared the table.
		sql(TGT, "DROP TABLE IF EXISTS emp_copy",
				"CREATE TABLE emp_copy (id INT, name VARCHAR(10), hired TIMESTAMP, origin VARCHAR(3), memo VARCHAR(20))",
				"INSERT INTO emp_copy (id, name) VALUES (9, 'OLD')");
	}

	@AfterEach
	void tearDown() {
		System.clearProperty("live.mig.outdir");
	}

	@Test
	void startRefusesWithoutLicenceKey() throws Exception {
		// Without a licence key, main prints the refusal and runs nothing, so the target still
		// holds only the old row.
		String out = stdout(() -> TaskLauncher.main(new String[] { "dept=10" }));

		assertTrue(out.contains("INVALID"), out);
		assertTrue(out.contains("invalid license."), out);
		assertEquals(Arrays.asList("9 OLD null"), rows(TGT, "SELECT id, name, origin FROM emp_copy"));
	}

	@Test
	void migratesDbToDbInReplaceAppendAndDeleteModes() throws Exception {
		// The uid "t1" ends up as the reject log suffix. Of the three fetched rows, two succeed
		// and one fails on the long name. The old row 9 is gone after the run.
		ValueObject ret = run("examples/emp.task.xml", dept10, Task.NORMAL_MODE, "t1");

		assertEquals(Arrays.asList(3, 2, 1, 3), Arrays.asList(ret.get("total"), ret.get("success"), ret.get("fail"), ret.get("fetch")));
		assertEquals(Arrays.asList("1 KIM 2020-01-02 00:00:00 SRC", "2 LEE 2021-03-04 00:00:00 SRC"),
				rows(TGT, "SELECT id, name, hired, origin FROM emp_copy ORDER BY id"));
		List<String> rejects = Files.readAllLines(new File(OUT, "reject.log.t1").toPath());
		assertEquals(1, rejects.size());
		assertTrue(rejects.get(0).contains("\"name\":\"NAMGUNG-GILDONG\""), rejects.get(0));

		// Append keeps rows 1 and 2 from the previous run and inserts them again. emp_copy has no
		// primary key, so duplicates are accepted.
		runWithMode("examples/emp.task.xml", "append");
		assertEquals(Arrays.asList("1", "1", "2", "2"), rows(TGT, "SELECT id FROM emp_copy ORDER BY id"));

		// After delete mode the test expects the target table to be empty.
		runWithMode("examples/emp.task.xml", "delete");
		assertEquals(Arrays.asList(), rows(TGT, "SELECT id FROM emp_copy"));
	}

	/** upsert 는 Oracle 형식의 MERGE (FROM DUAL) 를 만든다. H2 는 그 문장을 거부한다. */
	@Test
	void upsertGeneratesMergeFromDual() throws Exception {
		// A ListAppender is attached to the target's logger to capture the generated statement,
		// and detached in finally. Whitespace is collapsed before the captured text is compared.
		Logger targetLog = (Logger) LoggerFactory.getLogger(DbmsMigrationTarget.class);
		ListAppender<ILoggingEvent> events = new ListAppender<ILoggingEvent>();
		events.start();
		targetLog.addAppender(events);
		try {
			assertThrows(TaskWriteException.class, () -> runWithMode("examples/emp.task.xml", "upsert"));
		} finally {
			targetLog.detachAppender(events);
		}

		String merge = events.list.get(0).getFormattedMessage().replaceAll("\\s+", " ");
		assertTrue(merge.startsWith("MERGE INTO emp_copy a USING ( SELECT #id::NUMERIC# as id FROM DUAL) b ON (a.id = b.id)"), merge);
	}

	@Test
	void writesDbRowsToDelimitedFile() throws Exception {
		// A file has no column length limit, so all three rows succeed, with dates written as
		// yyyy-MM-dd.
		ValueObject ret = run("examples/emp_file.task.xml", dept10, Task.NORMAL_MODE, null);

		assertEquals(Arrays.asList(3, 3, 0), Arrays.asList(ret.get("total"), ret.get("success"), ret.get("fail")));
		assertEquals(Arrays.asList("1|KIM|2020-01-02", "2|LEE|2021-03-04", "3|NAMGUNG-GILDONG|2022-05-06"),
				Files.readAllLines(new File(OUT, "emp.txt").toPath()));
	}

	@Test
	void loadsDelimitedFileIntoDb() throws Exception {
		// Only two lines are written, and both names fit VARCHAR(10), so both load.
		Files.write(new File(OUT, "emp.txt").toPath(), Arrays.asList("1|KIM|2020-01-02", "2|LEE|2021-03-04"));

		ValueObject ret = run("examples/emp_load.task.xml", new ValueObject(), Task.NORMAL_MODE, null);

		assertEquals(Arrays.asList(2, 2, 0, 2), Arrays.asList(ret.get("total"), ret.get("success"), ret.get("fail"), ret.get("fetch")));
		// The old row 9 remains after the load.
		assertEquals(Arrays.asList("1 KIM 2020-01-02 00:00:00 TXT", "2 LEE 2021-03-04 00:00:00 TXT", "9 OLD null null"),
				rows(TGT, "SELECT id, name, hired, origin FROM emp_copy ORDER BY id"));
	}

	@Test
	void printsRowsOnConsole() throws Exception {
		String out = stdout(() -> run("examples/emp_console.task.xml", dept10, Task.NORMAL_MODE, null));

		assertTrue(out.contains("1,KIM" + System.lineSeparator() + "2,LEE" + System.lineSeparator() + "3,NAMGUNG-GILDONG"), out);
	}

	@Test
	void verifyReportsUnusedSourceAndMissingTargetColumns() throws Exception {
		// Verify mode returns null. It prints dept as an unused source column and memo as a
		// missing target column, and leaves the target unchanged.
		String out = stdout(() -> assertNull(run("examples/emp.task.xml", dept10, Task.VERIFY_MODE, null)));

		assertTrue(out.contains("## NOT USED source columns ##" + System.lineSeparator() + "dept" + System.lineSeparator()
				+ "## MISSING target columns ##" + System.lineSeparator() + "<column name=\"memo\""), out);
		assertEquals(Arrays.asList("9 OLD null"), rows(TGT, "SELECT id, name, origin FROM emp_copy"));
	}

	@Test
	void resumeReinsertsRowsOfTheRejectLog() throws Exception {
		// This first run rejects row 3 into reject.log.r1. Widening name to 20 characters then
		// lets that row fit.
		run("examples/emp.task.xml", dept10, Task.NORMAL_MODE, "r1");
		sql(TGT, "ALTER TABLE emp_copy ALTER COLUMN name VARCHAR(20)");

		// Resume with the same uid reads the reject log, so it fetches and inserts only the one
		// rejected row.
		ValueObject ret = run("examples/emp.task.xml", dept10, Task.RESUME_MODE, "r1");

		assertEquals(Arrays.asList(1, 1, 0, 1), Arrays.asList(ret.get("total"), ret.get("success"), ret.get("fail"), ret.get("fetch")));
		assertEquals(Arrays.asList("1 KIM SRC", "2 LEE SRC", "3 NAMGUNG-GILDONG SRC"),
				rows(TGT, "SELECT id, name, origin FROM emp_copy ORDER BY id"));
		// The timestamp of the resumed row is kept exactly as it was in the source.
		assertEquals(Arrays.asList("2022-05-06 00:00:00"), rows(TGT, "SELECT hired FROM emp_copy WHERE id = 3"));
	}

	@Test
	void executionRunsEachSqlAndCountsRows() throws Exception {
		// The task returns cnt 3 and move 3, and the three dept 10 rows end up in dept 30.
		ValueObject ret = run("examples/emp_exec.task.xml", dept10, Task.NORMAL_MODE, null);

		assertEquals(Arrays.asList(3, 3), Arrays.asList(ret.get("cnt"), ret.get("move")));
		assertEquals(Arrays.asList("1", "2", "3"), rows(SRC, "SELECT id FROM emp WHERE dept = 30 ORDER BY id"));
	}

	@Test
	void executionStopsWhenAnSqlFails() throws Exception {
		// The check constraint makes any update to dept 30 fail, so the execution stops with
		// TaskWriteException.
		sql(SRC, "ALTER TABLE emp ADD CONSTRAINT no_dept30 CHECK (dept <> 30)");

		assertThrows(TaskWriteException.class, () -> run("examples/emp_exec.task.xml", dept10, Task.NORMAL_MODE, null));
	}

	@Test
	void verifyOnAProcessChecksItsSteps() throws Exception {
		assertNull(run("examples/emp.proc.xml", new ValueObject(), Task.VERIFY_MODE, null));

		assertEquals(Arrays.asList("9 OLD null"), rows(TGT, "SELECT id, name, origin FROM emp_copy"));
	}

	@Test
	void xmlProcessRunsStepsAfterTheirPredecessors() throws Exception {
		// The process writes all three rows to emp.txt, then loads them. The long name is rejected
		// into import_reject.log, so only ids 1 and 2 arrive next to the old row.
		assertNull(run("examples/emp.proc.xml", new ValueObject(), Task.NORMAL_MODE, null));

		assertEquals(3, Files.readAllLines(new File(OUT, "emp.txt").toPath()).size());
		assertEquals(Arrays.asList("1 KIM TXT", "2 LEE TXT", "9 OLD null"), rows(TGT, "SELECT id, name, origin FROM emp_copy ORDER BY id"));
		assertEquals(1, Files.readAllLines(new File(OUT, "import_reject.log").toPath()).size());
	}

	@Test
	void propertiesProcessRunsPropertiesTaskThenExecution() throws Exception {
		// The copy step rejects one row. The following execution step moves the three dept 10 rows
		// to dept 30.
		assertNull(run("examples/emp.proc.properties", new ValueObject(), Task.NORMAL_MODE, null));

		assertEquals(Arrays.asList("1 KIM SRC", "2 LEE SRC"), rows(TGT, "SELECT id, name, origin FROM emp_copy ORDER BY id"));
		assertEquals(1, Files.readAllLines(new File(OUT, "copy_reject.log").toPath()).size());
		assertEquals(Arrays.asList("3"), rows(SRC, "SELECT COUNT(*) FROM emp WHERE dept = 30"));
	}

	/** main 이 검사 뒤에 하는 대로 작업 파일을 읽어 실행한다. */
	private static ValueObject run(String file, ValueObject params, int mode, String uid) throws Exception {
		// The reader is chosen by the file name. The uid, when given, is the suffix of the reject
		// log file.
		return TaskReaderFactory.getTaskReader(file).getTask().execute(params, mode, uid);
	}

	/** 예제 작업의 mode 옵션만 바꾸어 실행한다. */
	private void runWithMode(String file, String mode) throws Exception {
		// The task's options are replaced with one holding only mode before it runs, always with
		// the dept 10 parameters.
		Task task = TaskReaderFactory.getTaskReader(file).getTask();
		Properties option = new Properties();
		option.setProperty("mode", mode);
		task.setProperties(option);
		task.execute(dept10, Task.NORMAL_MODE, null);
	}

	private static void sql(String url, String... sqls) throws Exception {
		// Runs each statement in order on one connection as user sa. The connection and statement
		// are closed even if a statement fails.
		try (Connection con = DriverManager.getConnection(url, "sa", "sa"); Statement st = con.createStatement()) {
			for (String s : sqls) {
				st.execute(s);
			}
		}
	}

	/** 조회 결과의 각 행을 공백으로 이은 문자열 목록. */
	private static List<String> rows(String url, String query) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection con = DriverManager.getConnection(url, "sa", "sa"); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery(query)) {
			while (rs.next()) {
				StringBuilder sb = new StringBuilder();
				// Columns are joined by a single space. A SQL NULL comes back from getString as
				// null and is appended as "null", as in "9 OLD null".
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					sb.append(i > 1 ? " " : "").append(rs.getString(i));
				}
				rows.add(sb.toString());
			}
		}
		return rows;
	}

	/**
	 * Unlike Runnable, run may throw checked exceptions, so test bodies and main can be passed
	 * directly.
	 */
	interface Job {
		void run() throws Exception;
	}

	private static String stdout(Job job) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Output goes to a UTF-8 buffer with autoflush. The original stream is restored in finally
		// even when the job throws, and the buffer is decoded as UTF-8.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			job.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString(StandardCharsets.UTF_8.name());
	}
}
