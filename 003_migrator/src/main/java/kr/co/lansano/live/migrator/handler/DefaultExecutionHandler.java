package kr.co.lansano.live.migrator.handler;

import kr.co.lansano.live.migrator.exception.TaskHandleException;
import kr.co.lansano.live.vo.ValueObject;

/**
 * {@link ExecutionHandler}의 구현체로 {@link ValueObject}를 통해
 * 추가 처리를 수행하는 handler이다.<br>
 * 해당 클래스를 상속받아 별도의 adapter를 구현할 수 있다.<br>
 * 
 * {@link AbstractExecutionHandler} 를 상속한다.
 */
public class DefaultExecutionHandler extends AbstractExecutionHandler {

	/**
	 * <p>{@link ValueObject}를 받아서 task 또는 process 의 후처리를 수행한다.</p>
	 * 
	 * <p> 기본 구현은 아무 처리 없이 true를 반환한다. </p>
	 * @param execType 실행 유형.
	 * @param vo 프리프로세싱 혹은 실행 결과를 포함하는 ValueObject.
	 * @return 항상 true.
	 */
	@Override
	public boolean handle(String execType, ValueObject vo) throws TaskHandleException {
		// Always reports success, so an execution handler that does not override this never
		// signals failure.
		return true;
	}

}
