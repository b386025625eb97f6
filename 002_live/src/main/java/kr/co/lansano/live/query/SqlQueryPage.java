package kr.co.lansano.live.query;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import kr.co.lansano.live.dao.reader.ColumnReader;
import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.query.element.DefinitionMap;
import kr.co.lansano.live.query.element.ResultMap;
import kr.co.lansano.live.query.element.ResultMapItem;
import kr.co.lansano.live.query.element.SqlParameter;
import kr.co.lansano.live.util.SystemHelper;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 쿼리 파일(XML). 파일은 classpath 에서 먼저, 없으면 파일 경로로 찾고, 처음 getQuery 할 때 읽는다.
 *
 * <pre>
 * &lt;sqls&gt;
 *     &lt;define name="schema"&gt;PUBLIC&lt;/define&gt;
 *     &lt;resultMap name="userMap"&gt;
 *         &lt;result column="memo" reader="kr.co.lansano.live.dao.reader.CharStreamColumnReader"/&gt;
 *         &lt;result type="DECIMAL" reader="kr.co.lansano.live.dao.reader.StringColumnReader"/&gt;
 *     &lt;/resultMap&gt;
 *     &lt;sql name="getUsers" resultMap="userMap"&gt;
 *         SELECT * FROM $schema$.tb_user WHERE 1 = 1
 *         &lt;notEmpty property="name"&gt; AND name = #name# &lt;/notEmpty&gt;
 *     &lt;/sql&gt;
 * &lt;/sqls&gt;
 * </pre>
 */
public class SqlQueryPage {

	/** 쿼리 파일 경로 */
	private final String filePath;

	/** 이름별 쿼리 (읽기 전에는 null) */
	private Map<String, SqlQuery> queries = null;

	/**
	 * 쿼리 파일 경로로 만든다.
	 * @param filePath classpath 자원 또는 파일 경로
	 */
	public SqlQueryPage(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * 이름의 쿼리를 돌려준다.
	 * @param name 쿼리 이름
	 * @return 쿼리
	 * @throws LiveException 파일을 읽지 못했거나 이름의 쿼리가 없는 경우
	 */
	public SqlQuery getQuery(String name) throws LiveException {
		SqlQuery query = load().get(name);
		if (query == null) {
			throw new LiveException("live.error.02321", new Object[] { name, filePath }, null);
		}
		return query;
	}

	/** 파일을 한 번 읽는다. */
	private synchronized Map<String, SqlQuery> load() throws LiveException {
		if (queries != null) {
			return queries;
		}
		try {
			InputStream is = SystemHelper.getResourceAsStream(filePath);
			Element root;
			try {
				root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
			} finally {
				is.close();
			}
			DefinitionMap defMap = new DefinitionMap();
			Map<String, ResultMap> resultMaps = new HashMap<String, ResultMap>();
			Map<String, SqlQuery> map = new HashMap<String, SqlQuery>();
			for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
				if ("define".equals(node.getNodeName())) {
					defMap.put(((Element) node).getAttribute("name"), node.getTextContent().trim());
				} else if ("resultMap".equals(node.getNodeName())) {
					resultMaps.put(((Element) node).getAttribute("name"), createResultMap((Element) node));
				}
			}
			for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
				if ("sql".equals(node.getNodeName())) {
					Element element = (Element) node;
					String name = element.getAttribute("name");
					map.put(name, new SqlQuery(name, filePath, element, resultMaps.get(element.getAttribute("resultMap")),
							defMap));
				}
			}
			queries = map;
			return queries;
		} catch (Exception ex) {
			throw new LiveException("live.error.02320", filePath, ex);
		}
	}

	/** resultMap 요소의 result(column 또는 type, reader 클래스)들로 ResultMap 을 만든다. */
	private ResultMap createResultMap(Element element) throws ReflectiveOperationException {
		ResultMap rmap = new ResultMap();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if ("result".equals(node.getNodeName())) {
				Element result = (Element) node;
				ColumnReader reader = (ColumnReader) Class.forName(result.getAttribute("reader")).getDeclaredConstructor()
						.newInstance();
				if (result.hasAttribute("column")) {
					rmap.addItem(result.getAttribute("column"), new ResultMapItem(reader));
				} else {
					rmap.addItem(SqlParameter.getSqlType(result.getAttribute("type")), new ResultMapItem(reader));
				}
			}
		}
		return rmap;
	}
}
