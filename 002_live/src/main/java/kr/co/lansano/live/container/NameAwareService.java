package kr.co.lansano.live.container;

/**
 * @see ServiceContainer 에 등록된 Service 이름이 필요한 경우 implements 한다.
 */
public interface NameAwareService {
	
	/**
	 * 설정된 이름으로 서비스가 등록되면, 해당 서비스 인스턴스에 이름을 매개변수로 전달해 준다.
	 * 
	 * @param name 서비스 이름
	 */
	public void setServiceName(String name);
}
