package kr.co.lansano.live.container;

/**
 * 서비스 객체 생성 후 별도의 처리가 필요한 경우 구현하는 인터페이스.
 */
public interface ServicePostProcessor {
	
	/**
	 * 컨테이너에 서비스가 등록 될 때 수행하는 작업을 구현한다.
	 * 
	 * @param serviceObj 서비스 객체 인스턴스
	 * @param serviceName 서비스 이름
	 * @return 서비스 객체
	 */
	public Object postProcess(Object serviceObj, String serviceName);	
	
}
