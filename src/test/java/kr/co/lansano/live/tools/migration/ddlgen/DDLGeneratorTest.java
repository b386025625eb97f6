/*
 * Builds tables in an in-memory H2 schema, runs DDLGenerator.main to write Oracle DDL for tables
 * whose names start with the -table prefix, and checks fragments of the written file. Both tests
 * use the same database ddl_src, which DB_CLOSE_DELAY=-1 keeps alive, so tables from one test can
 * still be there during the other. The prefixes TB_U and TB_L keep each output to its own table.
 */
package kr.co.lansano.live.tools.migration.ddlgen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** H2 스키마의 메타 정보로 Oracle DDL 을 쓰는 시험. */
class DDLGeneratorTest {

	@TempDir
	Path dir;

	@Test
	void writesOracleDDL() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:ddl_src;DB_CLOSE_DELAY=-1")) {
			Statement s = con.createStatement();
			s.execute("CREATE TABLE tb_user (user_id VARCHAR(20) NOT NULL, name VARCHAR(50), age INTEGER DEFAULT 0,"
					+ " memo CLOB, CONSTRAINT pk_tb_user PRIMARY KEY (user_id))");
			// The doubled quote must come out doubled again in the generated COMMENT statement.
			s.execute("COMMENT ON TABLE tb_user IS 'user''s table'");
			s.execute("COMMENT ON COLUMN tb_user.name IS 'name'");
			s.execute("CREATE UNIQUE INDEX ux_tb_user_name ON tb_user (name)");
			s.execute("CREATE INDEX ix_tb_user_age ON tb_user (age DESC)");
			// A user is created so that a SELECT grant exists in the metadata for -grantee=APP to
			// pick up.
			s.execute("CREATE USER app PASSWORD 'app'");
			s.execute("GRANT SELECT ON tb_user TO app");
			// tb_other does not start with TB_U, and the last assertion checks that it is left
			// out.
			s.execute("CREATE TABLE tb_other (id INTEGER)");
		}
		Path out = dir.resolve("user.sql");

		DDLGenerator.main(new String[] { "-sourcedb=ddl_src", "-targetdb=oracle", "-schema=PUBLIC", "-table=TB_U",
				"-outfile=" + out, "-grantee=APP" });

		// Line endings are normalised to \n, so the comparisons also hold on platforms that write
		// \r\n.
		String ddl = Files.readString(out).replace("\r\n", "\n");
		// The expected mapping is VARCHAR to VARCHAR2 and INTEGER to NUMBER(10), and the CLOB gets
		// its own LOB storage clause. Tablespace USERS is used throughout. H2 reports unquoted
		// names in upper case.
		assertTrue(ddl.startsWith("CREATE TABLE PUBLIC.TB_USER (\n    USER_ID\tVARCHAR2(20)\tNOT NULL,\n"
				+ "    NAME\tVARCHAR2(50),\n    AGE\tNUMBER(10)\tDEFAULT 0,\n    MEMO\tCLOB\n)\nTABLESPACE USERS\n"
				+ "LOB (MEMO) STORE AS (TABLESPACE USERS)\n;\n"), ddl);
		assertTrue(ddl.contains("ADD CONSTRAINT PK_TB_USER PRIMARY KEY\n    (USER_ID)\nUSING INDEX TABLESPACE USERS\n;"));
		assertTrue(ddl.contains("COMMENT ON TABLE PUBLIC.TB_USER IS 'user''s table';"));
		assertTrue(ddl.contains("COMMENT ON COLUMN PUBLIC.TB_USER.NAME IS 'name';"));
		// An index column without a direction is written with ASC.
		assertTrue(ddl.contains("CREATE UNIQUE INDEX PUBLIC.UX_TB_USER_NAME\n    ON PUBLIC.TB_USER\n    (NAME ASC)"));
		assertTrue(ddl.contains("CREATE INDEX PUBLIC.IX_TB_USER_AGE\n    ON PUBLIC.TB_USER\n    (AGE DESC)\nTABLESPACE USERS\n;"));
		assertTrue(ddl.contains("GRANT SELECT ON PUBLIC.TB_USER TO APP;"));
		assertFalse(ddl.contains("TB_OTHER"));
	}

	/** -grantee 없이도 DDL 을 쓰고, 복합 PK 는 키 순서(KEY_SEQ)대로 쓴다. */
	@Test
	void writesPrimaryKeyInKeyOrderWithoutGrantee() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:ddl_src;DB_CLOSE_DELAY=-1")) {
			// z_no comes before a_no in the key but after it by name, so the expected (Z_NO,A_NO)
			// shows that the key follows KEY_SEQ and not name order.
			con.createStatement().execute("CREATE TABLE tb_line (z_no INTEGER, a_no INTEGER, CONSTRAINT pk_tb_line PRIMARY KEY (z_no, a_no))");
		}
		Path out = dir.resolve("line.sql");

		DDLGenerator.main(new String[] { "-sourcedb=ddl_src", "-targetdb=oracle", "-schema=PUBLIC", "-table=TB_L", "-outfile=" + out });

		String ddl = Files.readString(out).replace("\r\n", "\n");
		assertTrue(ddl.contains("ADD CONSTRAINT PK_TB_LINE PRIMARY KEY\n    (Z_NO,A_NO)"), ddl);
	}
}
