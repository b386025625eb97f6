package kr.co.lansano.live.log.sql;

import kr.co.lansano.live.log.format.PatternFormatter;
import kr.co.lansano.live.query.SqlQuery;

public class SqlPrefixLayout {

	private PatternFormatter head = null;
	private String pattern = null;

	public SqlPrefixLayout() {}

	public SqlPrefixLayout(String pattern) {
		setPrefixPattern(pattern);
	}

	/**
	 * sql prefix(query path)를 간단히 만든다.
	 *
	 * @param cname : Class Name
	 * @param query : SqlQuery
	 * @return
	 */
	public String format(String cname, SqlQuery query) {

		StringBuilder sb = new StringBuilder(100);

		// Each formatter in the parsed chain appends its part in pattern order. With no pattern
		// set, head is null and the result is "".
		for (PatternFormatter fm = head; fm != null; fm = fm.next()) {

			fm.format(sb, cname, query);
		}

		return sb.toString();
	} // End of format()

	public void setPrefixPattern(String pattern) {

		SqlPrefixParser parser = new SqlPrefixParser();

		// Pattern and formatter chain are replaced together so getPrefixPattern always describes
		// what format() produces.
		this.pattern	= pattern;
		this.head		= parser.parse(pattern);
	}

	public String getPrefixPattern() {

		return pattern;
	}

} // End of SqlPrefixLayout{}
