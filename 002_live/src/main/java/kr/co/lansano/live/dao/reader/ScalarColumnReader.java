package kr.co.lansano.live.dao.reader;

import kr.co.lansano.live.vo.TypeValue;

/**
 * NUMERIC/DECIMAL 값을 BigDecimal 로 읽는 ColumnReader 구현 Class<br/>
 * 유형은 SCALAR 이며, JdbcDAO 가 컬럼의 정밀도/소수 자리로 LONG, DOUBLE, BIG_DECIMAL 중 하나로 정한다.
 */
public class ScalarColumnReader extends BigDecimalColumnReader {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TypeValue getType() {
		return TypeValue.SCALAR;
	}
}
