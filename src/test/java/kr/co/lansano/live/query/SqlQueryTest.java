/*
 * Checks how SqlQuery expands a named query from query/tag_rules.xml, or a raw SQL text, into a
 * statement string for a given ValueObject. One connection and its DbmsSupporter are opened once
 * before all tests and closed after them. Every expansion goes through the sql helpers, which call
 * appendSql with a fresh StringBuilder and a list that collects the bound SqlParameters. The
 * expected strings mirror the tag layout in that XML resource, so a change to one needs the same
 * change to the other.
 */
package kr.co.lansano.live.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.dao.supporter.DbmsSupporter;
import kr.co.lansano.live.query.element.SqlParameter;
import kr.co.lansano.live.transaction.datasource.DataSourceFactory;
import kr.co.lansano.live.vo.ValueObject;

/**
 * SqlQuery 가 조건 태그, iterate, #파라미터#, $변수$ 로 SQL 문장을 만드는 규칙 (query/tag_rules.xml).
 */
class SqlQueryTest {

	private static Connection con;
	private static DbmsSupporter supporter;
	/**
	 * Loaded once when the class initialises; every test reads its queries by name from this same
	 * page.
	 */
	private static final SqlQueryPage page = new SqlQueryPage("query/tag_rules.xml");

	@BeforeAll
	static void open() throws Exception {
		con = DataSourceFactory.getDataSource("testdb").getConnection();
		// The supporter is taken from the open connection, so it must be created after the
		// connection. It is passed to every appendSql call.
		supporter = DbmsSupporter.getInstance(con);
	}

	@AfterAll
	static void close() throws Exception {
		con.close();
		// roleAndDefineScopes sets roles on the shared service context, so the context is cleared
		// once the class is done.
		ContextManager.clearServiceContext();
	}

	/** 쿼리를 값으로 펼친 SQL 문장 */
	private static String sql(SqlQuery query, ValueObject params, List<SqlParameter> outParams) {
		StringBuilder sb = new StringBuilder();
		// appendSql writes the SQL into sb and appends one SqlParameter to outParams for each
		// bound placeholder, in placeholder order.
		query.appendSql(params, sb, outParams, supporter);
		return sb.toString();
	}

	/**
	 * The ValueObject holds only the keys p and q, so each tag in the named query is driven by
	 * these two values.
	 */
	private static String sql(String name, Object p, Object q) throws Exception {
		ValueObject vo = new ValueObject();
		vo.set("p", p);
		vo.set("q", q);
		return sql(page.getQuery(name), vo, new ArrayList<SqlParameter>());
	}

	@Test
	void emptyAndNullTags() throws Exception {
		assertEquals("A+empty+null", sql("empty", null, null));
		// An empty string, an empty list and a zero-length array all count as empty but not null;
		// only a missing value counts as null.
		assertEquals("A+empty+notNull", sql("empty", "", null));
		assertEquals("A+empty+notNull", sql("empty", Collections.emptyList(), null));
		assertEquals("A+empty+notNull", sql("empty", new String[0], null));
		assertEquals("A+notEmpty+notNull", sql("empty", "x", null));
		// A null ValueObject gives the same result as one where every key is null.
		assertEquals("A+empty+null", sql(page.getQuery("empty"), null, new ArrayList<SqlParameter>()));
	}

	@Test
	void equalTagsCompareByValueType() throws Exception {
		assertEquals("A+equal+notEqualRef+always", sql("equal", "1", "2"));
		// The comparison follows the value's type: BigDecimal 1.0 equals the string "1" here, so
		// it is numeric rather than textual. The always branch is written in every case.
		assertEquals("A+equal+equalRef+always", sql("equal", new BigDecimal("1.0"), "1"));
		assertEquals("A+notEqual+equalRef+always", sql("equal", "2", "2"));
		// Two nulls take both not-equal branches, so null never counts as equal, not even to
		// another null.
		assertEquals("A+notEqual+notEqualRef+always", sql("equal", null, null));
	}

	@Test
	void roleAndDefineScopes() throws Exception {
		ContextManager.getServiceContext().setRole("dept", "sales");
		// With role dept=sales the role block is included; with dept=hr only the define block is
		// left.
		assertEquals("A+role+define:fast", sql("scope", null, null));
		ContextManager.getServiceContext().setRole("dept", "hr");
		assertEquals("A+define:fast", sql("scope", null, null));
	}

	@Test
	void iterateRepeatsBodyPerElement() throws Exception {
		ValueObject vo = new ValueObject();
		vo.set("ids", Arrays.asList("a", "", "c"));
		vo.set("p", "x");
		List<SqlParameter> params = new ArrayList<SqlParameter>();
		// The empty middle element is written as a literal NULL and binds nothing. Three elements
		// therefore yield two placeholders, and params holds two entries, for a and c.
		assertEquals("A(?,NULL,?)+nested", sql(page.getQuery("iterate"), vo, params));
		assertEquals(2, params.size());
		assertEquals("a", params.get(0).getParameterValue(vo, 0, supporter, null));
		assertEquals("c", params.get(1).getParameterValue(vo, 0, supporter, null));

		vo.set("ids", new String[0]);
		// A zero-length array skips the iterate body entirely, but the nested part is still
		// written.
		assertEquals("A+nested", sql(page.getQuery("iterate"), vo, new ArrayList<SqlParameter>()));
	}

	@Test
	void textQueryParsesParametersVariablesAndEscapes() throws Exception {
		List<SqlParameter> params = new ArrayList<SqlParameter>();
		// A doubled ## becomes a single #, and the dollar sign in V$SESSION is kept. An unknown
		// $undefined$ is left as written. In #b?x::VARCHAR# the parts after ? and :: are parameter
		// details, so the name is only b.
		SqlQuery query = new SqlQuery("SELECT '##1', sid FROM V$SESSION WHERE a = #a# AND b = #b?x::VARCHAR# AND $undefined$");
		assertEquals("SELECT '#1', sid FROM V$SESSION WHERE a = ? AND b = ? AND $undefined$",
				sql(query, new ValueObject(), params));
		assertEquals("a", params.get(0).getName());
		assertEquals("b", params.get(1).getName());
	}
}
