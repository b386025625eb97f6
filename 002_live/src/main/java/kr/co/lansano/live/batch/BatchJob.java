package kr.co.lansano.live.batch;

import kr.co.lansano.live.vo.ValueObject;

/**
 * 배치업무 인터페이스
 * 
 * 
 */
public interface BatchJob {

	/** 
	 * 배치로거 지정 
	 * @param logger 배치로거
	 */
	public void setLogger(BatchLogger logger);
	
	/** 
	 * 배치로거 리턴 
	 * @return 배치로거 
	 */
	public BatchLogger getLogger();

    /** 
     * 배치 수행업무 실행
     * @param request 요청 ValueObject (명령행 파라미터)
     * @throws Exception 배치 오류시 예외처리    
     */
    public void execute(ValueObject request) throws Exception;

    /**
     * 배치 수행전 처리
     * 
     * 배치 수행을 위해 필요한 데이터 초기화 등을 사전처리
     */
    public void preProcess();
}
