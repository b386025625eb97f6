/*
 * Builds a file-based H2 table, a config file and a sectioned SQL file in a temporary directory,
 * then runs SqlUnloader in a child JVM with that directory as its working directory. It checks the
 * delimited file written to outs/. Each expected line carries a nine-digit sequence, a record
 * kind, today's date and then the section's query columns.
 */
package kr.co.lansano.live.tools.sqlunloader;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 구역([check] [header] [body] [tail])으로 나눈 SQL 파일로 구분자 파일을 쓰는 시험.
 * SqlUnloader 는 작업 디렉토리의 sqls/, outs/ 를 쓰고 System.exit 로 끝나므로 따로 띄운 JVM 에서 main 을 실행한다.
 */
class SqlUnloaderTest {

	@TempDir
	Path dir;

	@Test
	void unloadsSectionedSql() throws Exception {
		// A file database rather than an in-memory one, so the child JVM can open the same data
		// after this connection closes.
		String url = "jdbc:h2:" + dir.resolve("unload").toAbsolutePath();
		try (Connection con = DriverManager.getConnection(url)) {
			con.createStatement().execute("CREATE TABLE tb_sale (sale_no INTEGER, shop VARCHAR(10), amt INTEGER)");
			con.createStatement().execute("INSERT INTO tb_sale VALUES (1, 'A', 100), (2, 'B', 50), (3, 'A', 20)");
		}
		Path config = dir.resolve("unload-config.properties");
		// The datasource name saledb in this key matches the third program argument.
		Files.writeString(config, "live.datasource.saledb.jdbc.connectionurl=" + url + "\n");
		Files.createDirectories(dir.resolve("outs"));
		Files.createDirectories(dir.resolve("sqls"));
		Files.writeString(dir.resolve("sqls/sale.sql"), String.join("\n",
				"-- 매장별 매출",
				"[check]",
				"SELECT 'sale_' || $0 FROM tb_sale WHERE shop = $0 FETCH FIRST 1 ROWS ONLY",
				"[header]",
				"SELECT 'SALE', $0 FROM DUAL",
				"[body]",
				"SELECT sale_no, amt FROM tb_sale WHERE shop = $0 ORDER BY sale_no",
				"[tail]",
				"SELECT SUM(amt) FROM tb_sale WHERE shop = $0", ""));

		// Arguments are the SQL file under sqls/, the output name pattern, the datasource, the $0
		// value and the delimiter; the expected name sale_A.dat matches the [check] query value
		// 'sale_' || 'A'.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Dlive.config.path=" + config.toAbsolutePath(),
				SqlUnloader.class.getName(), "sale.sql", "{0}.dat", "saledb", "-param=A", "-delim=|")
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("run.log").toFile()).start();
		// The message supplier reads the child's combined output only when the exit code is not 0.
		assertEquals(0, p.waitFor(), () -> readLog());

		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		List<String> lines = Files.readAllLines(dir.resolve("outs/sale_A.dat"));
		// Header is sequence 000000000 with kind 1; body rows are kind 2 for sales 1 (100) and 3
		// (20) of shop A; tail 999999999 has kind 3, the sum 100+20=120 and the last body sequence
		// 000000002.
		assertEquals(List.of("000000000|1|" + today + "|SALE|A", "000000001|2|" + today + "|1|100",
				"000000002|2|" + today + "|3|20", "999999999|3|" + today + "|120|000000002"), lines);
	}

	/**
	 * Returns the exception text rather than throwing, so a missing log cannot hide the failed
	 * exit-code assertion.
	 */
	private String readLog() {
		try {
			return Files.readString(dir.resolve("run.log"));
		} catch (Exception e) {
			return e.toString();
		}
	}
}
