package kr.co.lansano.live.web.delegator;

/**
 * 서비스 호출시 사용되는 메세지
 */
public interface Message 
{
	/**
	 * 서비스 타겟(Interface) 명칭 가져오기
	 * @return
	 */
	public String getTarget();
	
	/**
	 * 서비스 메소드명 가져오기
	 * @return
	 */
	public String getMethod();
	
	/**
	 * 서비스 메소드에 전달할 파라미터를 가져옴
	 * @return
	 */
	public Object getBody();
	
	/**
	 * 서비스 메소드 호출시 트랜잭션 적용 여부
	 * 
	 * @return
	 */
	public boolean requireTransaction();

}
