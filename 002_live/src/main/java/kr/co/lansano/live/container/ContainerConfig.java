package kr.co.lansano.live.container;

import kr.co.lansano.live.config.Configurator;
import kr.co.lansano.live.config.ConfiguratorException;
import kr.co.lansano.live.config.ConfiguratorFactory;
import kr.co.lansano.live.container.impl.SpringServiceContainer;
import kr.co.lansano.live.util.StringHelper;

/**
 * 서비스 컨테이너 설정을 읽고 컨테이너를 생성한다.
 * 
 * <pre>
 * 설정 키 (이름 없는 기본 컨테이너는 "live.container.*", 이름 있는 컨테이너는 "live.container.이름.*")
 *   live.container[.이름].path     서비스 파일이 있는 디렉토리 (classpath 자원 또는 파일 경로, 필수)
 *   live.container[.이름].patterns 서비스 파일 이름 패턴, 쉼표 구분 (기본값 *.xml)
 * </pre>
 */
public class ContainerConfig {

	private ContainerConfig() {
	}

	/**
	 * 서비스 파일이 있는 디렉토리를 반환한다.
	 * 
	 * @param containerName 컨테이너 이름 ("" 이면 기본 컨테이너)
	 * @return 서비스 파일 디렉토리
	 * @throws ServiceContainerException 설정이 없을 때
	 */
	public static String getServiceConfigPath(String containerName) {
		try {
			return getConfigurator().getString(getKey(containerName, "path"));
		} catch (ConfiguratorException e) {
			throw new ServiceContainerException("service path of container [" + containerName + "] is not configured.", e);
		}
	}

	/**
	 * 서비스 파일 이름 패턴을 반환한다.
	 * 
	 * @param containerName 컨테이너 이름 ("" 이면 기본 컨테이너)
	 * @return 파일 이름 패턴 배열
	 */
	public static String[] getServiceFilePatterns(String containerName) {
		return getConfigurator().getString(getKey(containerName, "patterns"), "*.xml").trim().split("\\s*,\\s*");
	}

	/**
	 * Spring 서비스 컨테이너를 새로 생성하고 서비스를 초기화한다.
	 * 
	 * @param containerName 컨테이너 이름 ("" 이면 기본 컨테이너)
	 * @return 서비스 컨테이너
	 * @throws ServiceContainerException 설정 오류
	 */
	public static ServiceContainer instantiateContainer(String containerName) {
		ServiceContainer container = new SpringServiceContainer(containerName);
		container.populateServices();
		return container;
	}

	private static String getKey(String containerName, String item) {
		return StringHelper.isNull(containerName) ? "live.container." + item : "live.container." + containerName + "." + item;
	}

	private static Configurator getConfigurator() {
		try {
			return ConfiguratorFactory.getInstance().getConfigurator();
		} catch (ConfiguratorException e) {
			throw new ServiceContainerException("configuration is not available.", e);
		}
	}
}
