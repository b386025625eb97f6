package kr.co.lansano.live.container;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import kr.co.lansano.live.container.support.ServiceRegistry;

/**
 * Service 를 읽어서 컨테이너에 등록하는 로더 기능을 구현하는 인터페이스. 
 */
public interface ServiceReader {
	
	/**
	 * URL 로 정의된 서비스 파일(들)을 읽어 들어서 컨테이너에 반영한다.
	 * 
	 * @param locations 서비스 정의 파일 URL 배열
	 * @param registry 서비스를 등록할 컨테이너
	 * @param overwriteOption 중복 등록 시 오버라이트 옵션 (같은 이름의 서비스가 등재되면 나중에 등록 한것으로 덮어써라..) 
	 * @throws ServiceContainerException 서비스 파일 읽기 중 오류 발생
	 */
	public void loadServiceDefinition(
			String[] locations, ServiceRegistry registry, boolean overwriteOption) throws ServiceContainerException;
	
	/**
	 * URL 로 정의된 서비스 파일(들)을 읽어 들여서 컨테이너에 반영한다.
	 * 
	 * @param location 서비스 정의 파일 URL
	 * @param registry 서비스를 등록할 컨테이너
	 * @throws ServiceContainerException 서비스 파일 읽기 중 오류 발생
	 */
	public void loadServiceDefinition(
			String location, ServiceRegistry registry) throws ServiceContainerException;

	
	/**
	 * 파일을 읽어 들여서 컨테이너에 반영한다.
	 * 
	 * @param serviceStream 서비스 정의 파일 InputStream
	 * @param registry 서비스를 등록할 컨테이너
	 * @param sourceName  서비스 파일 이름
	 * @throws ServiceContainerException 서비스 파일 읽기 중 오류 발생
	 * @throws IOException 파일 입출력 시 오류 발생
	 */
	public void loadServiceDefinition(
			InputStream serviceStream, ServiceRegistry registry, String sourceName) throws ServiceContainerException, IOException;

	/**
	 * 파일을 읽어 들여서 컨테이너에 반영한다.
	 * 
	 * @param files 서비스 정의 파일 File 배열
	 * @param registry 서비스를 등록할 컨테이너
	 * @param overwriteOption 중복 등록 시 오버라이트 옵션
	 * @throws ServiceContainerException 서비스 파일/디렉토리 읽기 중 오류 발생
	 * @throws IOException 파일 입출력 시 오류 발생
	 */
	public void loadServiceDefinition(
			File[] files, ServiceRegistry registry, boolean overwriteOption)
			throws ServiceContainerException, IOException;
	
	/**
	 * 파일을 읽어 들여서 컨테이너에 반영한다.
	 * 
	 * @param file 서비스 정의 파일/디렉토리
	 * @param registry 서비스를 등록할 컨테이너
	 * @throws ServiceContainerException 등록될 서비스와 컨테이너 상태의 정합성 오류 등에 의해 구현단계의 오류가 발생
	 * @throws IOException 파일 입출력 시 오류 발생
	 */
	public void loadServiceDefinition(
			File file, ServiceRegistry registry)
			throws ServiceContainerException, IOException;
}
