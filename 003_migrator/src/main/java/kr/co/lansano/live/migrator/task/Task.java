package kr.co.lansano.live.migrator.task;

import java.util.Properties;

import kr.co.lansano.live.migrator.exception.TaskException;
import kr.co.lansano.live.vo.ValueObject;

/**
 * Implementations switch on the literals 0, 1 and 2 rather than on these names, so these values
 * must stay unchanged.
 */
public interface Task {
	public static final int NORMAL_MODE=0;		// 일반적인 migrate 수행
	public static final int RESUME_MODE=1;		// 에러 발생건을 resume 해서 작업 재개 (reject된 건들을 재작업 수행)
	public static final int VERIFY_MODE=2;		// source, target이 정상적으로 매핑되었는지 확인하기 위한 모드

	/**
	 * 작업을 수행한다.
	 * @param paramVO 입력 받은 파라미터 값. 아무 값도 없다면 null로 셋팅 해야 한다.
	 * @param mode Task.NORMAL_MODE, Task.RESUME_MODE or Task.VERIFY_MODE
	 * @param uid task에서 사용할 uid 값
	 * @return 작업 결과 값
	 * @throws TaskException 작업 중 예외가 발생시 여기서 처리하지 않는다.
	 */
	public ValueObject execute(ValueObject paramVO, int mode, String uid) throws TaskException;
	
	/**
	 * 기본 설정 값들을 셋팅한다.
	 * @param prop 설정 값
	 */
	public void setProperties(Properties prop);
}
