package kr.co.lansano.live.dao;

import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.query.SqlQueryPage;
import kr.co.lansano.live.vo.ValueObject;

/**
 * 쿼리 파일 하나를 이름으로 수행하는 DAO bean. 서비스 어노테이션 처리기(@SqlDao, @DaoDef)가
 * datasource(데이터소스 참조)와 sql(쿼리 파일 경로) 속성으로 정의한다.
 */
public class SqlQueryDAO extends JdbcQueryDAO {

	/** 쿼리 파일 */
	private SqlQueryPage page = null;

	/**
	 * 쿼리 파일을 정한다.
	 * @param sqlFilePath 쿼리 파일 경로
	 */
	public void setSql(String sqlFilePath) {
		this.page = new SqlQueryPage(sqlFilePath);
	}

	/**
	 * 이름의 조회 쿼리를 수행한다.
	 * @param sqlName 쿼리 이름
	 * @param params 파라미터 값
	 * @return 조회 결과
	 * @throws LiveException
	 */
	public ValueObject executeQuery(String sqlName, ValueObject params) throws LiveException {
		return executeQuery(page.getQuery(sqlName), params);
	}

	/**
	 * 이름의 갱신 쿼리를 수행한다.
	 * @param sqlName 쿼리 이름
	 * @param params 파라미터 값
	 * @return 처리 건수
	 * @throws LiveException
	 */
	public int executeUpdate(String sqlName, ValueObject params) throws LiveException {
		return executeUpdate(page.getQuery(sqlName), params);
	}

	/**
	 * 이름의 갱신 쿼리를 params 의 행마다 배치로 수행한다.
	 * @param sqlName 쿼리 이름
	 * @param params 파라미터 값 (행마다 한 번)
	 * @return 행별 처리 건수
	 * @throws LiveException
	 */
	public int[] executeBatch(String sqlName, ValueObject params) throws LiveException {
		return executeBatch(page.getQuery(sqlName), params);
	}
}
