/*
 * Drives the UserTransaction from ContextManager over H2 sources named testtx, testpool, testxa
 * and testxb, and over invokeWithTransaction. Results are read outside any transaction, through
 * testdb and a direct connection to testdb2, so those names must reach the same databases. Tables
 * are created once for the class, and the transaction on the context is cleared after each test.
 */
package kr.co.lansano.live.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Callable;

import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.dao.JdbcDAOTest.UserDAO;
import kr.co.lansano.live.transaction.datasource.DataSourceFactory;
import kr.co.lansano.live.transaction.datasource.SimpleDataSource;
import kr.co.lansano.live.transaction.datasource.StandardPooledDataSource;
import kr.co.lansano.live.transaction.datasource.StandardXAPooledDataSource;
import kr.co.lansano.live.util.ObjectHelper;

/**
 * UserTransaction 으로 로컬 세션(Session)과 XA 세션(XASession)을 커밋, 롤백한다 (live.context.j2ee=false).
 */
class TransactionTest {

	@BeforeAll
	static void createTables() throws Exception {
		// tb_tx is shared by every local test; rows are kept apart by distinct ids and dsn values.
		new UserDAO("testdb").update("CREATE TABLE tb_tx (id INT PRIMARY KEY, dsn VARCHAR(20))");
		new UserDAO("testdb").update("CREATE TABLE tb_tx_xa (id INT PRIMARY KEY)");
		// DB_CLOSE_DELAY=-1 keeps the in-memory testdb2 alive after this connection closes, so
		// tb_tx_xb still exists when countB opens a new connection.
		try (java.sql.Connection con = java.sql.DriverManager.getConnection("jdbc:h2:mem:testdb2;DB_CLOSE_DELAY=-1", "sa", "")) {
			con.createStatement().execute("CREATE TABLE tb_tx_xb (id INT PRIMARY KEY)");
		}
	}

	@AfterEach
	void clearContext() {
		// Clears the user transaction left on the context so the next test starts without it.
		ContextManager.clearUserTransaction();
	}

	private static int count(String table) throws Exception {
		// The result is read by row 0 and the column label cnt.
		return new UserDAO("testdb").query("SELECT COUNT(*) AS cnt FROM " + table, null).getInt(0, "cnt");
	}

	private static int countB() throws Exception {
		try (java.sql.Connection con = java.sql.DriverManager.getConnection("jdbc:h2:mem:testdb2;DB_CLOSE_DELAY=-1", "sa", "")) {
			java.sql.ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM tb_tx_xb");
			rs.next();
			return rs.getInt(1);
		}
	}

	@ParameterizedTest
	@ValueSource(strings = { "testtx", "testpool" })
	void localSessionCommitsAndRollsBack(String dsn) throws Exception {
		assertTrue(DataSourceFactory.getDataSource(dsn) instanceof SimpleDataSource
				|| DataSourceFactory.getDataSource(dsn) instanceof StandardPooledDataSource);
		// "testtx" gives ids 60 and 61 and "testpool" gives 80 and 81, so the two runs never
		// collide on the primary key or with ids 1, 2 and 50 used elsewhere.
		int id = dsn.length() * 10;
		UserTransaction ut = ContextManager.getUserTransaction();

		ut.begin();
		new UserDAO(dsn).update("INSERT INTO tb_tx VALUES (?, ?)", id, dsn);
		new UserDAO(dsn).update("INSERT INTO tb_tx VALUES (?, ?)", id + 1, dsn);
		ut.commit();
		// After commit the status returns to no transaction, so the same object can begin again
		// below.
		assertEquals(Status.STATUS_NO_TRANSACTION, ut.getStatus());
		assertEquals(2, new UserDAO("testdb").query("SELECT id FROM tb_tx WHERE dsn = ?", null, dsn).size());

		ut.begin();
		new UserDAO(dsn).update("DELETE FROM tb_tx WHERE dsn = ?", dsn);
		// The rollback undoes the delete, so both rows are still found.
		ut.rollback();
		assertEquals(2, new UserDAO("testdb").query("SELECT id FROM tb_tx WHERE dsn = ?", null, dsn).size());
	}

	/** 서비스 호출의 invokeWithTransaction: rollback-only 표시는 그 트랜잭션에만 적용된다. */
	@Test
	void rollbackOnlyMarkEndsWithItsTransaction() throws Exception {
		// Each loop pass is its own invokeWithTransaction call; pass 1 marks rollback-only and
		// pass 2 does not, so exactly one 'mark' row is expected.
		for (int id = 1; id <= 2; id++) {
			final int rowId = id;
			ObjectHelper.invokeWithTransaction(Callable.class, (Callable<Object>) () -> {
				new UserDAO("testtx").update("INSERT INTO tb_tx VALUES (?, ?)", rowId, "mark");
				if (rowId == 1) {
					ContextManager.setRollbackOnly();
				}
				// The final argument is the timeout; 0 here, while the timeout test passes 1000
				// and then sleeps 1100 ms.
				return null;
			}, "call", null, null, false, 0);
		}
		assertEquals(1, new UserDAO("testdb").query("SELECT id FROM tb_tx WHERE dsn = 'mark'", null).size());
	}

	/** begin 전에 정한 timeout 과 invokeWithTransaction 의 timeout 은 그 트랜잭션에 적용된다. */
	@Test
	void timeoutRollsBackASlowTransaction() throws Exception {
		UserTransaction ut = ContextManager.getUserTransaction();
		// JTA timeouts are in seconds and take effect at the next begin; the 1100 ms sleep passes
		// the 1 s limit, so commit throws RollbackException.
		ut.setTransactionTimeout(1);
		try {
			ut.begin();
			Thread.sleep(1100);
			assertThrows(RollbackException.class, () -> ut.commit());
		} finally {
			// Reset in finally so later begins on this thread do not keep the 1 s limit.
			ut.setTransactionTimeout(0);
		}

		assertThrows(RollbackException.class, () -> ObjectHelper.invokeWithTransaction(Callable.class, (Callable<Object>) () -> {
			new UserDAO("testtx").update("INSERT INTO tb_tx VALUES (?, ?)", 50, "slow");
			Thread.sleep(1100);
			return null;
		}, "call", null, null, false, 1000));
		// The slow insert was rolled back with its transaction.
		assertEquals(0, new UserDAO("testdb").query("SELECT id FROM tb_tx WHERE dsn = 'slow'", null).size());
	}

	@Test
	void xaSessionsCommitAndRollBackTogether() throws Exception {
		assertTrue(DataSourceFactory.getDataSource("testxa") instanceof StandardXAPooledDataSource);
		UserTransaction ut = ContextManager.getUserTransaction();

		ut.begin();
		new UserDAO("testxa").update("INSERT INTO tb_tx_xa VALUES (?)", 1);
		new UserDAO("testxb").update("INSERT INTO tb_tx_xb VALUES (?)", 1);
		ut.commit();
		assertEquals(1, count("tb_tx_xa"));
		assertEquals(1, countB());

		ut.begin();
		new UserDAO("testxa").update("INSERT INTO tb_tx_xa VALUES (?)", 2);
		new UserDAO("testxb").update("INSERT INTO tb_tx_xb VALUES (?)", 2);
		// One rollback reverts the inserts on both XA sources.
		ut.rollback();
		assertEquals(1, count("tb_tx_xa"));
		assertEquals(1, countB());

		// A transaction that enlists only testxa still commits, raising its count to 2.
		ut.begin();
		new UserDAO("testxa").update("INSERT INTO tb_tx_xa VALUES (?)", 3);
		ut.commit();
		assertEquals(2, count("tb_tx_xa"));
	}
}
