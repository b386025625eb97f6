package kr.co.lansano.live.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kr.co.lansano.live.dao.supporter.DbmsSupporter;
import kr.co.lansano.live.query.element.DefinitionMap;
import kr.co.lansano.live.query.element.ResultMap;
import kr.co.lansano.live.query.element.SqlParameter;
import kr.co.lansano.live.query.element.tags.AlwaysTag;
import kr.co.lansano.live.query.element.tags.EmptyTag;
import kr.co.lansano.live.query.element.tags.EqualRefTag;
import kr.co.lansano.live.query.element.tags.EqualTag;
import kr.co.lansano.live.query.element.tags.NotEmptyTag;
import kr.co.lansano.live.query.element.tags.NotEqualRefTag;
import kr.co.lansano.live.query.element.tags.NotEqualTag;
import kr.co.lansano.live.query.element.tags.NotNullTag;
import kr.co.lansano.live.query.element.tags.NullTag;
import kr.co.lansano.live.query.element.tags.Tag;
import kr.co.lansano.live.vo.ValueObject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SQL 문장 틀. 실행할 때 appendSql 이 값에 따라 SQL 문장과 바인드 파라미터 목록을 만든다.<br>
 * <ul>
 * <li><code>#name#</code> : 바인드 파라미터 (<code>?</code> 가 된다, 형식은 SqlParameter). <code>##</code> 는 문자 #.</li>
 * <li><code>$name$</code> : 쿼리 파일에 정의된 변수의 값으로 바뀐다. 정의되지 않았으면 그대로 남는다.</li>
 * <li>쿼리 파일의 조건 태그(always, empty, notEmpty, null, notNull, equal, notEqual, equalRef, notEqualRef)는
 * 조건이 맞을 때만 안의 내용을 남기고, iterate 는 목록의 원소 수만큼 안의 내용을 되풀이한다.</li>
 * </ul>
 */
public class SqlQuery {

	/** 쿼리 이름 */
	private String sqlName = null;

	/** 쿼리 파일 경로 */
	private String filePath = null;

	/** 결과를 읽는 방법 */
	private ResultMap resultMap = null;

	/** $변수 */
	private DefinitionMap defMap = null;

	/** 문장 조각 (String, SqlParameter, Variable, Block) */
	private final List<Object> parts = new ArrayList<Object>();

	/**
	 * 문장 틀 텍스트로 만든다. 텍스트의 #파라미터# 와 $변수$ 만 해석한다.
	 * @param templateText SQL 문장 틀
	 */
	public SqlQuery(String templateText) {
		parseText(templateText, parts);
	}

	/**
	 * 쿼리 파일의 sql 요소로 만든다.
	 * @param sqlName 쿼리 이름
	 * @param filePath 쿼리 파일 경로
	 * @param element sql 요소
	 * @param resultMap 결과를 읽는 방법 (없으면 null)
	 * @param defMap $변수
	 */
	SqlQuery(String sqlName, String filePath, Element element, ResultMap resultMap, DefinitionMap defMap) {
		this.sqlName = sqlName;
		this.filePath = filePath;
		this.resultMap = resultMap;
		this.defMap = defMap;
		parseElement(element, parts);
	}

	/** 결과를 읽는 방법을 돌려준다. 없으면 null. */
	public ResultMap getResultMap() {
		return resultMap;
	}

	/** 쿼리 파일 경로를 돌려준다. 텍스트로 만든 경우 null. */
	public String getFilePath() {
		return filePath;
	}

	/** 쿼리 이름을 돌려준다. 텍스트로 만든 경우 null. */
	public String getSqlName() {
		return sqlName;
	}

	/**
	 * 값에 따라 SQL 문장을 만들어 out 에 붙이고, 문장의 ? 마다 SqlParameter 를 outParams 에 붙인다.<br>
	 * 태그 조건은 params 의 0 번 행으로 판단한다.
	 * @param params 값 (null 가능)
	 * @param out SQL 문장
	 * @param outParams 바인드 파라미터 목록
	 * @param supporter DBMS 지원 객체
	 */
	public void appendSql(ValueObject params, StringBuilder out, List<SqlParameter> outParams, DbmsSupporter supporter) {
		append(parts, params, -1, out, outParams, supporter);
	}

	/** 조각들을 붙인다. */
	private void append(List<Object> items, ValueObject params, int iterationIdx, StringBuilder out,
			List<SqlParameter> outParams, DbmsSupporter supporter) {
		for (Object item : items) {
			if (item instanceof String) {
				out.append((String) item);
			} else if (item instanceof SqlParameter) {
				out.append('?');
				outParams.add(((SqlParameter) item).getIterationParameter(iterationIdx));
			} else if (item instanceof Variable) {
				String name = ((Variable) item).name;
				Object value = supporter.getDefintionValue(name, defMap);
				out.append((value == null) ? "$" + name + "$" : value.toString());
			} else {
				Block block = (Block) item;
				if (block.tag != null) {
					if (block.tag.isCondition(params, iterationIdx, supporter, defMap)) {
						append(block.children, params, iterationIdx, out, outParams, supporter);
					}
				} else {
					int count = getCount((params == null) ? null : params.get(block.property));
					for (int i = 0; i < count; i++) {
						out.append((i == 0) ? block.open : block.conjunction);
						append(block.children, params, i, out, outParams, supporter);
					}
					if (count > 0) {
						out.append(block.close);
					}
				}
			}
		}
	}

	/** 목록(Collection, 배열)의 원소 수. 목록이 아니면 0 이다. */
	private static int getCount(Object value) {
		if (value instanceof Collection) {
			return ((Collection<?>) value).size();
		}
		if (value != null && value.getClass().isArray()) {
			return Array.getLength(value);
		}
		return 0;
	}

	/** 텍스트를 문자열, #파라미터#, $변수$ 조각으로 나눈다. */
	private static void parseText(String text, List<Object> into) {
		StringBuilder literal = new StringBuilder();
		int len = text.length();
		int i = 0;
		while (i < len) {
			char c = text.charAt(i);
			if (c == '#' && i + 1 < len && text.charAt(i + 1) == '#') {
				literal.append('#');
				i += 2;
				continue;
			}
			int end = (c == '#' || c == '$') ? text.indexOf(c, i + 1) : -1;
			String inner = (end > i + 1) ? text.substring(i + 1, end) : null;
			if (inner != null && (c == '#' || inner.matches("[A-Za-z0-9_.]+"))) {
				if (literal.length() > 0) {
					into.add(literal.toString());
					literal.setLength(0);
				}
				into.add((c == '#') ? new SqlParameter(inner) : new Variable(inner));
				i = end + 1;
			} else {
				literal.append(c);
				i++;
			}
		}
		if (literal.length() > 0) {
			into.add(literal.toString());
		}
	}

	/** 요소의 자식(텍스트, 태그 요소)을 조각으로 나눈다. */
	private static void parseElement(Element element, List<Object> into) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				parseText(node.getNodeValue(), into);
			} else if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element child = (Element) node;
				Block block = new Block();
				if ("iterate".equals(child.getTagName())) {
					block.property = child.getAttribute("property");
					block.open = child.getAttribute("open");
					block.close = child.getAttribute("close");
					block.conjunction = child.getAttribute("conjunction");
				} else {
					block.tag = createTag(child);
				}
				parseElement(child, block.children);
				into.add(block);
			}
		}
	}

	/** 태그 요소로 조건 태그를 만든다. scope 속성: vo(기본), role(서비스 컨텍스트), define($변수). */
	private static Tag createTag(Element element) {
		String name = element.getTagName();
		String property = element.getAttribute("property");
		String value = element.getAttribute("value");
		String compareProperty = element.getAttribute("compareProperty");
		String scope = element.getAttribute("scope");
		int valueType = "role".equals(scope) ? 1 : ("define".equals(scope) ? 2 : 0);

		if ("always".equals(name)) {
			return new AlwaysTag();
		} else if ("empty".equals(name)) {
			return new EmptyTag(property, valueType);
		} else if ("notEmpty".equals(name)) {
			return new NotEmptyTag(property, valueType);
		} else if ("null".equals(name)) {
			return new NullTag(property, valueType);
		} else if ("notNull".equals(name)) {
			return new NotNullTag(property, valueType);
		} else if ("equal".equals(name)) {
			return new EqualTag(property, value, valueType);
		} else if ("notEqual".equals(name)) {
			return new NotEqualTag(property, value, valueType);
		} else if ("equalRef".equals(name)) {
			return new EqualRefTag(property, compareProperty, valueType);
		} else if ("notEqualRef".equals(name)) {
			return new NotEqualRefTag(property, compareProperty, valueType);
		}
		throw new IllegalArgumentException("unknown tag : <" + name + ">");
	}

	/** $변수$ 조각 */
	private static final class Variable {
		private final String name;

		private Variable(String name) {
			this.name = name;
		}
	}

	/** 조건 태그 또는 iterate 블록 조각 */
	private static final class Block {
		/** 조건 태그 (iterate 이면 null) */
		private Tag tag = null;
		/** iterate 의 목록 속성명 */
		private String property = null;
		/** iterate 의 앞, 뒤, 사이 문자열 */
		private String open = "";
		private String close = "";
		private String conjunction = "";
		/** 안의 조각 */
		private final List<Object> children = new ArrayList<Object>();
	}
}
