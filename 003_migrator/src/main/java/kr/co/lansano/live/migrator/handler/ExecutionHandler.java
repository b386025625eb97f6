package kr.co.lansano.live.migrator.handler;

import kr.co.lansano.live.migrator.exception.TaskHandleException;
import kr.co.lansano.live.vo.ValueObject;

/**
 * 실행 루틴(execution task) 수행시의 handler에 대한 interface이다.<br>
 * {@link #handle} 함수를 오버라이딩 하여 추가 처리 로직을 기술할 수 있다.
 */
public interface ExecutionHandler {

	/**
	 * <p>{@link ValueObject}를 받아서 task 또는 process 의 후처리를 수행한다.</p>
	 * 
	 * <p> 성공/실패 처리에 따라 적용될 알람 메세지를 구성하거나, 실패시 롤백(또는 재시도) 처리
	 *     등을 수행하기 위한 용도로 활용된다. </p>
	 * @param execType 실행 유형.
	 * @param vo 프리프로세싱 혹은 실행 결과를 포함하는 ValueObject.
	 * @return handling 결과, boolean. 
	 */
	boolean handle(String execType, ValueObject vo) throws TaskHandleException;
	
}
