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
	private boolean singleton;
	private boolean preInit;
	private Object operations;

	public ServiceInfo(String name, String className, String interfaceName, boolean singleton, boolean preInit, Object operations) {
		this.name = name;
		this.className = className;
		this.interfaceName = interfaceName;
		this.singleton = singleton;
		this.preInit = preInit;
		this.operations = operations;
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public boolean isSingleton() {
		return singleton;
	}

	public boolean isPreInit() {
		return preInit;
	}

	public Object getOperations() {
		return operations;
	}
}
