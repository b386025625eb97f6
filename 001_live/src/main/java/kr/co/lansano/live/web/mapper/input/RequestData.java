package kr.co.lansano.live.web.mapper.input;

/**
 * 요청 파라미터 하나를 읽은 데이터이다. 구분자로 나눈 표(머리 행이 컬럼명)이거나 행 값의 목록이다.
 */
public interface RequestData {

	/** 컬럼 수를 반환한다. */
	public int columnCount();

	/** 행 수를 반환한다. */
	public int rowCount();

	/** 행의 컬럼 값을 반환한다. 없으면 null 이다. */
	public Object get(String colName, int rowIdx);

	/** 행 값을 반환한다. 없으면 null 이다. */
	public Object get(int rowIdx);
}
