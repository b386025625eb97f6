package kr.co.lansano.live.dao;

import java.sql.Connection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.query.SqlQuery;
import kr.co.lansano.live.query.element.SqlParameter;
import kr.co.lansano.live.vo.ValueObject;

/**
 * 쿼리 파일의 SqlQuery 를 수행하는 DAO. 호출마다 연결을 얻고 닫는다
 * (트랜잭션 안에서는 데이터소스가 트랜잭션의 연결을 준다).<p>
 *
 * <b>사용 예제</b>
 * <pre>
 * public class UserDAO extends JdbcQueryDAO {
 *     private SqlQueryPage page = new SqlQueryPage("sql/user_sqls.xml");
 *
 *     public UserDAO() { super("live"); }
 *
 *     public ValueObject getUsers(ValueObject params) throws LiveException {
 *         return executeQuery(page.getQuery("getUsers"), params);
 *     }
 * }
 * </pre>
 */
public class JdbcQueryDAO extends JdbcDAO {

	/** 기본 데이터소스를 쓰는 DAO 를 만든다. */
	public JdbcQueryDAO() {
		super();
	}

	/**
	 * 데이터소스명으로 DAO 를 만든다.
	 * @param dsn 데이터소스명
	 */
	public JdbcQueryDAO(String dsn) {
		super(dsn);
	}

	/**
	 * 조회 쿼리를 수행한다. 파라미터 값은 params 의 0 번 행에서 읽는다.
	 * @param query 쿼리
	 * @param params 파라미터 값
	 * @return 조회 결과
	 * @throws LiveException
	 */
	protected ValueObject executeQuery(SqlQuery query, ValueObject params) throws LiveException {
		Connection con = getConnection();
		try {
			List<SqlParameter> sqlParams = new ArrayList<SqlParameter>();
			String sql = buildSql(query, params, sqlParams);
			return executeQuery(con, sql, getParameterValues(sqlParams, params, 0), query.getResultMap(),
					query.getSqlName());
		} finally {
			close(con);
		}
	}

	/**
	 * 갱신 쿼리(INSERT, UPDATE, DELETE, DDL)를 수행한다. 파라미터 값은 params 의 0 번 행에서 읽는다.
	 * @param query 쿼리
	 * @param params 파라미터 값
	 * @return 처리 건수
	 * @throws LiveException
	 */
	protected int executeUpdate(SqlQuery query, ValueObject params) throws LiveException {
		Connection con = getConnection();
		try {
			List<SqlParameter> sqlParams = new ArrayList<SqlParameter>();
			String sql = buildSql(query, params, sqlParams);
			return executeUpdate(con, sql, getParameterValues(sqlParams, params, 0), query.getSqlName());
		} finally {
			close(con);
		}
	}

	/**
	 * 갱신 쿼리를 params 의 행마다 배치로 수행한다.
	 * @param query 쿼리
	 * @param params 파라미터 값 (행마다 한 번)
	 * @return 행별 처리 건수
	 * @throws LiveException
	 */
	protected int[] executeBatch(SqlQuery query, ValueObject params) throws LiveException {
		Connection con = getConnection();
		try {
			List<SqlParameter> sqlParams = new ArrayList<SqlParameter>();
			String sql = buildSql(query, params, sqlParams);
			List<?>[] paramsList = new List<?>[params.size()];
			for (int i = 0; i < paramsList.length; i++) {
				paramsList[i] = getParameterValues(sqlParams, params, i);
			}
			return executeBatch(con, sql, paramsList, query.getSqlName());
		} finally {
			close(con);
		}
	}

	/** 값에 따라 SQL 문장을 만든다. */
	private String buildSql(SqlQuery query, ValueObject params, List<SqlParameter> sqlParams) {
		StringBuilder sb = new StringBuilder();
		query.appendSql(params, sb, sqlParams, getSupporter());
		return sb.toString();
	}

	/** 행의 바인드 값 목록을 만든다. */
	private List<Object> getParameterValues(List<SqlParameter> sqlParams, ValueObject params, int rowIdx)
			throws LiveException {
		List<Object> values = new ArrayList<Object>(sqlParams.size());
		for (SqlParameter sqlParam : sqlParams) {
			try {
				values.add(sqlParam.getParameterValue(params, rowIdx, getSupporter(), null));
			} catch (ParseException ex) {
				throw new LiveException("live.error.02322", sqlParam.getName(), ex);
			}
		}
		return values;
	}
}
