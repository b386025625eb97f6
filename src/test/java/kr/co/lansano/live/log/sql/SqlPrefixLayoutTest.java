/*
 * Loads the query getOrders from an XML query file, binds two parameters through an H2 in-memory
 * connection, and checks the line prefix SqlPrefixLayout makes. In the pattern, %c takes the class
 * name argument, %p the query file path and %i the query name. A query built from plain text
 * yields empty path and name.
 */
package kr.co.lansano.live.log.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kr.co.lansano.live.dao.supporter.DbmsSupporter;
import kr.co.lansano.live.query.SqlQuery;
import kr.co.lansano.live.query.SqlQueryPage;
import kr.co.lansano.live.query.element.SqlParameter;
import kr.co.lansano.live.vo.ValueObject;

/** SqlPrefixLayout 의 머리(클래스, 쿼리 파일, 쿼리 이름)를 붙인 SQL 로그 줄 시험. */
class SqlPrefixLayoutTest {

	@Test
	void logLineCarriesQueryTextAndBoundParameters() throws Exception {
		SqlQuery query = new SqlQueryPage("logging/order_sqls.xml").getQuery("getOrders");
		ValueObject params = new ValueObject();
		params.set("cust", "kim");
		// The expected line shows this string bound as 2024-01-31 after getParameterValue.
		params.set("from", "20240131");

		StringBuilder sql = new StringBuilder();
		List<SqlParameter> sqlParams = new ArrayList<SqlParameter>();
		List<Object> values = new ArrayList<Object>();
		// The connection serves only to pick a DbmsSupporter and is closed before formatting.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:sqllog")) {
			DbmsSupporter supporter = DbmsSupporter.getInstance(con);
			// Writes the SQL with ? placeholders into sql and adds one SqlParameter per
			// placeholder in order, so values lines up with the ?s.
			query.appendSql(params, sql, sqlParams, supporter);
			for (SqlParameter p : sqlParams) {
				values.add(p.getParameterValue(params, 0, supporter, null));
			}
		}

		// "%c|%p#%i> " with OrderDAO and getOrders gives
		// "OrderDAO|logging/order_sqls.xml#getOrders> ".
		SqlPrefixLayout layout = new SqlPrefixLayout("%c|%p#%i> ");
		// Prefix, then SQL text, then the bound values printed in List.toString form.
		String line = layout.format("OrderDAO", query) + sql + " " + values;
		assertEquals("OrderDAO|logging/order_sqls.xml#getOrders> "
				+ "SELECT id, item FROM orders WHERE cust = ? AND ordered_at >= ? [kim, 2024-01-31]", line);
		// 텍스트로 만든 쿼리는 파일 경로와 이름이 비어 있다
		assertEquals("OrderDAO|#> ", layout.format("OrderDAO", new SqlQuery("SELECT 1")));
		// 같은 코드를 두 번 써도 자리마다 값이 들어간다
		assertEquals("getOrders@OrderDAO.getOrders> ", new SqlPrefixLayout("%i@%c.%i> ").format("OrderDAO", query));
	}
}
