package kr.co.lansano.live.container;

import java.util.Map;

/**
 * 서비스 객체의 생성 및 관리 기능을 위한 인터페이스
 * Service 를 관리하여 서비스 이름으로 접근할 수 있도록 목록을 가지고 있다.
 */
public interface ServiceContainer {
		
	/**
	 * 서비스 이름에 매핑된 서비스 객체를 가져온다.
	 * 
	 * @param serviceName 서비스 이름
	 * @return 서비스 객체
	 * @throws ServiceContainerException 미등록 서비스 인 경우 발생
	 */
	public Object getService(String serviceName) throws ServiceContainerException;
	
	/**
	 * 인터페이스 타입에 매칭되는 서비스 객체 map 을 가져온다.
	 * 
	 * @param type 서비스가 구현한 인터페이스 이름
	 * @return 서비스 객체 map
	 * @throws ServiceContainerException
	 */
	public Map<String, Object> getServicesOfType(String type) throws ServiceContainerException;
	
	/**
	 * 등록된 서비스 이름 목록을 가져온다.
	 * 
	 * @return 등록된 서비스 이름 배열
	 */
	public String[] getAllServiceNames();
	
	/**
	 * 등록된 서비스 이름에 해당하는 서비스가 존재하는 지 여부를 확인한다.
	 *
	 * @param serviceName 서비스 이름
	 * @return 서비스 존재 여부
	 */
	public boolean containsService(String serviceName);

	/**
	 * 서비스 객체 생성 후 처리할 PostProcessor 를 등록한다.
	 * 
	 * @param postProcessor 서비스 PostProcessor 객체
	 */
	public void addPostProcessor(ServicePostProcessor postProcessor);	

	/**
	 * 서비스 등록 및 관리를 위한 초기화를 수행한다.
	 *
	 */
	public void populateServices();
	
	/**
	 * 재 로드 신호 전달에 의해 서비스 정의를 다시 읽어 들인다.
	 * 
	 */
	public void reload();
	
	/**
	 * 서비스 컨테이너 종료에 필요한 리소스 해제 작업을 수행한다.
	 *
	 */
	public void close();	
	
	/**
	 * 등록된 서비스 정보를 가져온다.
	 * 
	 * @return 서비스 정보 배열
	 */
	public ServiceInfo[] getServiceInfo();
	
	/**
	 * 요청한 서비스의 서비스 정보를 가져온다.
	 * 
	 * @param serviceName 서비스 이름
	 * @return 서비스 정보
	 */
	public ServiceInfo getServiceInfo(String serviceName);
	
	/**
	 * 서비스 클래스 로딩에 사용되는 Class loader 를 가져온다.
	 * 
	 * @return Class loader
	 */
	public ClassLoader getClassLoader();	
	
	/**
	 * 이름 형식으로 등록된 서비스 이름 목록을 가져온다.
	 * 
	 * @return 서비스 이름 목록
	 */
	public String[] getPatternServiceNames();	
}
