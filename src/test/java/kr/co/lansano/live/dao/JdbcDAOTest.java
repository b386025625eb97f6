/*
 * Runs plain SQL through a JdbcDAO subclass against the H2 data sources named in the
 * configuration. UserDAO exposes JdbcDAO's protected operations: each one opens a connection, runs
 * the statement and closes the connection in finally. The tests create tables, batch-insert and
 * update rows, and query with and without paging. They also bind several Java parameter kinds and
 * read back the column types, serve the DAO from a bean DataSource, and check the error key
 * reported for an unknown data source name.
 */
package kr.co.lansano.live.dao;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kr.co.lansano.live.dao.types.JdbcNull;
import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.transaction.datasource.DataSource;
import kr.co.lansano.live.transaction.datasource.DriverMap;
import kr.co.lansano.live.vo.ValueObject;

/**
 * JdbcDAO 하위 클래스로 live-config 의 데이터소스(H2)에 일반 SQL 을 수행한다.
 */
public class JdbcDAOTest {

	/** 테스트용 DAO: JdbcDAO 의 protected 메소드를 부른다 (다른 패키지의 테스트도 쓴다). */
	public static class UserDAO extends JdbcDAO {
		/**
		 * Resolves the data source by its configured name; the other constructor takes a
		 * javax.sql.DataSource object directly.
		 */
		public UserDAO(String dsn) {
			super(dsn);
		}

		UserDAO(javax.sql.DataSource ds) {
			super(ds);
		}

		/**
		 * The varargs are wrapped in an ArrayList so the call receives a List. No arguments gives
		 * an empty list, as for the CREATE TABLE statement.
		 */
		public int update(String sql, Object... params) throws LiveException {
			Connection con = getConnection();
			try {
				return executeUpdate(con, sql, new ArrayList<Object>(Arrays.asList(params)));
			} finally {
				// Closing in finally releases the connection even when the statement throws.
				close(con);
			}
		}

		/**
		 * Each array element is the parameter list for one execution of the statement, and the
		 * result holds one update count per element.
		 */
		int[] batch(String sql, List<?>[] params) throws LiveException {
			Connection con = getConnection();
			try {
				return executeBatch(con, sql, params);
			} finally {
				close(con);
			}
		}

		/**
		 * A null pageVO runs the query without paging. When pageVO is given, it carries the paging
		 * input and receives the counts.
		 */
		public ValueObject query(String sql, ValueObject pageVO, Object... params) throws LiveException {
			Connection con = getConnection();
			try {
				return executeQuery(con, sql, new ArrayList<Object>(Arrays.asList(params)), pageVO);
			} finally {
				close(con);
			}
		}
	}

	@Test
	void runsPlainSqlWithBoundParametersAndPaging() throws Exception {
		UserDAO dao = new UserDAO("testdb");
		dao.update("CREATE TABLE tb_dao_user (id INT PRIMARY KEY, name VARCHAR(20))");
		// Five rows: ids 1 to 5 with names user1 to user5.
		List<?>[] rows = new List<?>[5];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = Arrays.asList(Integer.valueOf(i + 1), "user" + (i + 1));
		}
		assertArrayEquals(new int[] { 1, 1, 1, 1, 1 }, dao.batch("INSERT INTO tb_dao_user VALUES (?, ?)", rows));
		assertEquals(1, dao.update("UPDATE tb_dao_user SET name = ? WHERE id = ?", "first", Integer.valueOf(1)));
		assertEquals("standard", dao.getSupporter().getVendorName());

		// The condition id <= 2 returns ids 1 and 2. Row 0 shows the name "first" set by the
		// earlier UPDATE.
		ValueObject vo = dao.query("SELECT id, name FROM tb_dao_user WHERE id <= ? ORDER BY id", null, 2);
		assertEquals(2, vo.size());
		assertEquals("first", vo.getString(0, "name"));
		assertEquals(Integer.valueOf(2), vo.get(1, "id"));

		// Offset "1" with max_cnt "2" over 5 rows returns ids 2 and 3, so the offset counts from
		// zero. Afterwards tot_cnt is 5 and rmn_cnt is 5 - 1 - 2 = 2 rows left after the page.
		ValueObject pageVO = new ValueObject();
		pageVO.set("offset", "1");
		pageVO.set("max_cnt", "2");
		ValueObject page = dao.query("SELECT id FROM tb_dao_user ORDER BY id", pageVO);
		assertEquals(2, page.size());
		assertEquals(Integer.valueOf(2), page.get(0, "id"));
		assertEquals("5", pageVO.getString("tot_cnt"));
		assertEquals("2", pageVO.getString("rmn_cnt"));
	}

	@Test
	void bindsParameterKindsAndReadsColumnTypes() throws Exception {
		UserDAO dao = new UserDAO("testdb");
		dao.update("CREATE TABLE tb_dao_types (n BIGINT, s SMALLINT, d DOUBLE, r REAL, m DECIMAL(10,2),"
				+ " t TIMESTAMP, b VARBINARY(10), c CLOB, v VARCHAR(10))");
		Timestamp now = new Timestamp(1700000000000L);
		// Each value exercises one binding path. The JdbcNull carries SMALLINT for a typed null,
		// the java.util.Date goes into a TIMESTAMP, the byte stream into VARBINARY, the Reader
		// into a CLOB, and a plain null into the VARCHAR column.
		dao.update("INSERT INTO tb_dao_types VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", Long.valueOf(7), new JdbcNull(Types.SMALLINT),
				Double.valueOf(1.5), Float.valueOf(2.5f), new BigDecimal("3.25"), new java.util.Date(now.getTime()),
				new ByteArrayInputStream(new byte[] { 1, 2 }), new StringReader("long text"), null);

		ValueObject vo = dao.query("SELECT * FROM tb_dao_types", null);
		// The expected read-back types are Long for BIGINT, Double for DOUBLE, Float for REAL,
		// BigDecimal for DECIMAL, Timestamp for TIMESTAMP, byte[] for VARBINARY and String for
		// CLOB.
		assertEquals(Long.valueOf(7), vo.get("n"));
		assertNull(vo.get("s"));
		assertEquals(Double.valueOf(1.5), vo.get("d"));
		assertEquals(Float.valueOf(2.5f), vo.get("r"));
		assertEquals(new BigDecimal("3.25"), vo.get("m"));
		assertEquals(now, vo.get("t"));
		assertArrayEquals(new byte[] { 1, 2 }, (byte[]) vo.get("b"));
		assertEquals("long text", vo.get("c"));
		assertNull(vo.get("v"));
	}

	@Test
	void beanDataSourceServesTheDao() throws Exception {
		// The bean is given its own name, "testdb-bean", but its URL points at the in-memory
		// database "testdb". In H2, DB_CLOSE_DELAY=-1 keeps that database alive after its last
		// connection closes.
		DataSource ds = new DataSource();
		ds.setDsn("testdb-bean");
		ds.setDriver(DriverMap.getVendorDriver("h2.simple"));
		ds.setUrl("jdbc:h2:mem:testdb;DB_CLOSE_DELAY=-1");
		ds.setUsername("sa");
		ds.setPassword("");
		ds.setAutocommit(true);
		UserDAO dao = new UserDAO(ds);
		assertEquals("testdb-bean", dao.getDataSourceName());
		assertEquals(1, dao.query("SELECT 1 AS one", null).size());

		// With lookup set, only the name "testdb" is given, so the DAO must find an already
		// configured data source rather than build one from bean properties.
		DataSource lookup = new DataSource();
		lookup.setLookup(true);
		lookup.setDsn("testdb");
		assertEquals(1, new UserDAO(lookup).query("SELECT 1 AS one", null).size());
	}

	@Test
	void unknownDataSourceIsReported() {
		// The test expects this key for a data source name that is not configured.
		LiveException ex = assertThrows(LiveException.class, () -> new UserDAO("testdb-missing").query("SELECT 1", null));
		assertEquals("live.error.02307", ex.getKey());
	}
}
