/*
 * Copies the rows of table orders between two in-memory H2 databases with DataMigrator.main. One
 * row already exists in the target, so the batched insert fails and the one-row-at-a-time retry is
 * exercised. DB_CLOSE_DELAY=-1 keeps each in-memory database until the JVM ends, rather than only
 * until its last connection closes.
 */
package kr.co.lansano.live.tools.migration.dbdata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** H2 의 두 데이터소스 사이에서 테이블 행을 옮기는 시험 (묶음 입력이 실패하면 한 건씩 다시 넣는다). */
class DataMigratorTest {

	@Test
	void copiesRowsAndRetriesOneByOne() throws Exception {
		try (Connection src = DriverManager.getConnection("jdbc:h2:mem:mig_src;DB_CLOSE_DELAY=-1");
				Connection tgt = DriverManager.getConnection("jdbc:h2:mem:mig_tgt;DB_CLOSE_DELAY=-1")) {
			String ddl = "CREATE TABLE orders (id INTEGER PRIMARY KEY, item VARCHAR(20), qty DECIMAL(9,2), ordered DATE)";
			Statement s = src.createStatement();
			s.execute(ddl);
			s.execute("INSERT INTO orders VALUES (1, 'pen', 2.50, DATE '2024-01-02'), (2, NULL, 1, NULL),"
					+ " (3, 'ink', 10, DATE '2024-03-04')");
			Statement t = tgt.createStatement();
			t.execute(ddl);
			// 대상에 이미 있는 2 번 행 때문에 묶음 입력이 실패한다
			t.execute("INSERT INTO orders VALUES (2, 'old', 0, NULL)");

			// -stable=ORD% is a name pattern that selects orders, and a bulk size of 10 is larger
			// than the three source rows.
			DataMigrator.main(new String[] { "-sourcedb=mig_src", "-targetdb=mig_tgt", "-schema=PUBLIC",
					"-stable=ORD%", "-bulk=10" });

			List<String> rows = new ArrayList<>();
			ResultSet rs = t.executeQuery("SELECT id, item, qty, ordered FROM orders ORDER BY id");
			while (rs.next()) {
				rows.add(rs.getInt(1) + "|" + rs.getString(2) + "|" + rs.getBigDecimal(3) + "|" + rs.getDate(4));
			}
			// Row 2 keeps its old target values, so the conflicting row is skipped while rows 1
			// and 3 are still copied. qty comes back with scale 2 because of DECIMAL(9,2).
			assertEquals(List.of("1|pen|2.50|2024-01-02", "2|old|0.00|null", "3|ink|10.00|2024-03-04"), rows);
		}
	}
}
