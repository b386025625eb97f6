package kr.co.lansano.live.migrator.handler;

import kr.co.lansano.live.vo.ValueObject;

/**
 * {@link MigrationHandler}의 구현체로 text 변환등의 실질적인 처리를 수행하는 handler이다.<br>
 * 해당 클래스를 상속받아 별도의 adapter를 구현할 수 있다.<br>
 * 
 * {@link AbstractMigrationHandler} 를 상속한다.
 */
public class DefaultMigrationHandler extends AbstractMigrationHandler {

	/**
	 * {@link ValueObject}를 받아서 그대로 반환한다.
	 * @param vo 변환 대상 데이터를 포함하는 ValueObject.
	 * @return 전달받은 ValueObject.
	 */
	@Override
	public ValueObject handle(ValueObject vo) {
		// Returns the same instance without copying, so the caller sees any later changes.
		return vo;
	}

}
