/*
 * Runs named queries from query/user_sqls.xml against the H2 "testdb" source through a
 * JdbcQueryDAO subclass. Each UserQueryDAO loads the query file, picks a query by name, and passes
 * it with a ValueObject of parameters to executeQuery or executeBatch. The BeforeAll step creates
 * tb_query_user and batch-inserts four rows through the named insertUser query. Every test then
 * reads that shared data.
 */
package kr.co.lansano.live.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.query.SqlQueryPage;
import kr.co.lansano.live.vo.ValueObject;

/**
 * 쿼리 파일(query/user_sqls.xml)의 이름 붙은 쿼리를 JdbcQueryDAO 로 H2 에 수행한다.
 */
class JdbcQueryDAOTest {

	/** 테스트용 DAO */
	static class UserQueryDAO extends JdbcQueryDAO {
		/**
		 * Each DAO instance holds its own query page for the same file.
		 */
		private final SqlQueryPage page = new SqlQueryPage("query/user_sqls.xml");

		UserQueryDAO() {
			super("testdb");
		}

		ValueObject query(String name, ValueObject params) throws LiveException {
			return executeQuery(page.getQuery(name), params);
		}

		int[] batch(String name, ValueObject params) throws LiveException {
			return executeBatch(page.getQuery(name), params);
		}
	}

	@BeforeAll
	static void createTable() throws Exception {
		new JdbcDAOTest.UserDAO("testdb").update("CREATE TABLE tb_query_user (id INT PRIMARY KEY, name VARCHAR(20),"
				+ " kind CHAR(1), grade INT, memo CLOB, reg_dt TIMESTAMP)");
		// All values are strings in an indexed ValueObject, one index per row. The fourth row has
		// an empty kind and grade, and reg_dt runs from "20240101" to "20240104".
		ValueObject rows = new ValueObject();
		String[][] data = { { "1", "kim", "A", "1" }, { "2", "lee", "B", "2" }, { "3", "park", "B", "3" },
				{ "4", "kang", "", "" } };
		for (int i = 0; i < data.length; i++) {
			rows.set(i, "id", data[i][0]);
			rows.set(i, "name", data[i][1]);
			rows.set(i, "kind", data[i][2]);
			rows.set(i, "grade", data[i][3]);
			rows.set(i, "memo", "memo of " + data[i][1]);
			rows.set(i, "reg_dt", "2024010" + (i + 1));
		}
		// The batch returns one count per row, so four rows give length 4.
		assertEquals(4, new UserQueryDAO().batch("insertUser", rows).length);
	}

	@Test
	void runsNamedQueryWithParametersAndTags() throws Exception {
		UserQueryDAO dao = new UserQueryDAO();

		// An empty parameter object returns all four rows. The string "20240102" stored in reg_dt
		// comes back as the Timestamp 2024-01-02 00:00:00.
		ValueObject all = dao.query("getUsers", new ValueObject());
		assertEquals(4, all.size());
		assertEquals("A", all.getString(3, "kind"));
		assertEquals("memo of kang", all.get(3, "memo"));
		assertEquals("1", all.get(0, "grade"));
		assertEquals(java.sql.Timestamp.valueOf("2024-01-02 00:00:00"), all.get(1, "reg_dt"));

		// Both conditions apply together: kind B matches ids 2 and 3, but only id 3 has grade 3,
		// so one row is returned.
		ValueObject params = new ValueObject();
		params.set("kind", "B");
		params.set("grade", "3");
		ValueObject kindB = dao.query("getUsers", params);
		assertEquals(1, kindB.size());
		assertEquals("park", kindB.getString("name"));

		// Names starting with "k" are ids 1 and 4, and both are in the id list. Id 2 is in the
		// list but fails the name pattern, so two rows are returned.
		params = new ValueObject();
		params.set("name", "k%");
		params.set("ids", Arrays.asList("1", "2", "4"));
		ValueObject byIds = dao.query("getUsers", params);
		assertEquals(2, byIds.size());
		assertEquals("kim", byIds.getString(0, "name"));
		assertEquals("kang", byIds.getString(1, "name"));
	}

	@Test
	void unknownQueryNameIsReported() {
		LiveException ex = assertThrows(LiveException.class, () -> new UserQueryDAO().query("noSuchQuery", null));
		assertEquals("live.error.02321", ex.getKey());
		ex = assertThrows(LiveException.class, () -> new SqlQueryPage("query/no_such_file.xml").getQuery("x"));
		assertEquals("live.error.02320", ex.getKey());
	}
}
