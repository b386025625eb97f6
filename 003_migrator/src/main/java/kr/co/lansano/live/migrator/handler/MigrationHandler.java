package kr.co.lansano.live.migrator.handler;

import kr.co.lansano.live.migrator.exception.TaskHandleException;
import kr.co.lansano.live.vo.ValueObject;

/**
 * 이관 루틴(migration task) 수행시의 handler에 대한 interface이다.<br>
 * {@link #handle} 함수를 오버라이딩 하여 추가 처리 로직을 기술할 수 있다.
 */
public interface MigrationHandler {

	/**
	 * {@link ValueObject}를 받아서 그 안에 있는 값을 가공한다.
	 * @param vo 변환 대상 데이터를 포함하는 ValueObject.
	 * @return 변환된 ValueObject.
	 */
	ValueObject handle(ValueObject vo) throws TaskHandleException;
	
}
