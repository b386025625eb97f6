package kr.co.lansano.live.container;

/**
 * <p>
 * 컨테이너에 등록된 서비스의 정보.
 * </p>
 */
public class ServiceInfo {

	private String name;
	private String className;
	private String interfaceName;

	/**
	 * @param name 서비스 이름
	 * @param className 구현 클래스 이름
	 * @param interfaceName 서비스 인터페이스 이름
	 * @param singleton singleton 여부
	 * @param preInit 미리 생성 여부
	 * @param operations 서비스 메소드 정보
	 */
	public ServiceInfo(String name, String className, String interfaceName, boolean singleton, boolean preInit, Object operations) {
		this.name = name;
		this.className = className;
		this.interfaceName = interfaceName;
	}

	/** 서비스 이름을 반환한다. */
	public String getName() {
		return name;
	}

	/** 구현 클래스 이름을 반환한다. */
	public String getClassName() {
		return className;
	}

	/** 서비스 인터페이스 이름을 반환한다. */
	public String getInterfaceName() {
		return interfaceName;
	}
}
