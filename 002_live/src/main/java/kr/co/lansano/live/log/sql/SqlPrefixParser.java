/*
 * Maps the conversion characters of a SQL prefix pattern to formatters, which SqlPrefixLayout
 * chains together and runs in order. c writes the class name, p the query's file path and i its
 * SQL name. Every formatter receives the class name and the query as plain Objects.
 */
package kr.co.lansano.live.log.sql;

import java.util.HashMap;

import kr.co.lansano.live.log.format.AbstractPatternParser;
import kr.co.lansano.live.log.format.PatternFormatter;
import kr.co.lansano.live.query.SqlQuery;
import kr.co.lansano.live.util.StringHelper;

public class SqlPrefixParser extends AbstractPatternParser {

	public SqlPrefixParser() {

		HashMap fmap = new HashMap();

		// The upper- and lower-case forms of each letter get the same kind of formatter.
		fmap.put('p', new QueryPathFormatter());
		fmap.put('P', new QueryPathFormatter());
		fmap.put('i', new SqlNameFormatter());
		fmap.put('I', new SqlNameFormatter());
		fmap.put('c', new ClassNameFormatter());
		fmap.put('C', new ClassNameFormatter());

		initialize(fmap);
	}

	private class ClassNameFormatter extends PatternFormatter {

		@Override
		public void format(StringBuilder sbuf, Object cname, Object query) {

			// cname must be a String and query an SqlQuery, or these casts throw
			// ClassCastException.
			sbuf.append((String) cname);
		}

	} // End of ClassNameFormatter

	private class QueryPathFormatter extends PatternFormatter {

		@Override
		public void format(StringBuilder sbuf, Object cname, Object query) {

			sbuf.append(StringHelper.null2void(((SqlQuery) query).getFilePath()));
		}

	} // End of QueryPathFormatter{}

	private class SqlNameFormatter extends PatternFormatter {

		@Override
		public void format(StringBuilder sbuf, Object cname, Object query) {

			sbuf.append(StringHelper.null2void(((SqlQuery) query).getSqlName()));
		}

	} // End of SqlNameFormatter{}

}
