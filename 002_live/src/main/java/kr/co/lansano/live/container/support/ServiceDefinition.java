package kr.co.lansano.live.container.support;

import java.util.ArrayList;
import java.util.List;

/**
 * 서비스 하나의 정의: 이름, 인터페이스, 구현 클래스, 속성, 생성자 또는 factory 인자.
 */
public class ServiceDefinition {

	private String serviceName;
	private String serviceInterface;
	private String serviceClass;
	private boolean singleton;

	private List<PropertyHolder> properties = new ArrayList<PropertyHolder>();
	private List<ArgumentHolder> arguments = new ArrayList<ArgumentHolder>();

	private String factoryClass = null;
	private String factoryRef = null;
	private String factoryMethod = null;
	private boolean constructor = false;

	/**
	 * @param name 서비스 이름
	 * @param inf 서비스 인터페이스 이름
	 * @param implClass 구현 클래스 이름
	 * @param singleton singleton 여부
	 */
	public ServiceDefinition(String name, String inf, String implClass, boolean singleton) {
		this.serviceName = name;
		this.serviceInterface = inf;
		this.serviceClass = implClass;
		this.singleton = singleton;
	}

	/** 서비스 이름을 반환한다. */
	public String getServiceName() {
		return serviceName;
	}

	/** 서비스 인터페이스 이름을 반환한다. */
	public String getServiceInterface() {
		return serviceInterface;
	}

	/** 구현 클래스 이름을 반환한다. */
	public String getServiceClass() {
		return serviceClass;
	}

	/** singleton 여부를 반환한다. */
	public boolean isSingleton() {
		return singleton;
	}

	/** 속성을 추가한다. */
	public void addProperty(PropertyHolder property) {
		properties.add(property);
	}

	/** 속성 목록을 반환한다. */
	public List<PropertyHolder> getProperties() {
		return properties;
	}

	/** idx 번째 속성을 반환한다. */
	public PropertyHolder getProperty(int idx) {
		return properties.get(idx);
	}

	/** 속성 개수를 반환한다. */
	public int getPropertyCount() {
		return properties.size();
	}

	/** 생성자 또는 factory 메소드의 인자를 추가한다. */
	public void addArgument(ArgumentHolder argument) {
		arguments.add(argument);
	}

	/** 생성자 또는 factory 메소드의 인자 목록을 반환한다. */
	public List<ArgumentHolder> getArguments() {
		return arguments;
	}

	/**
	 * factory 로 생성하도록 설정한다. 빈 문자열은 null 로 둔다.
	 * 
	 * @param clazz factory 클래스 이름 (static 메소드)
	 * @param ref factory 서비스 이름
	 * @param method factory 메소드 이름
	 */
	public void setFactory(String clazz, String ref, String method) {
		this.factoryClass = emptyToNull(clazz);
		this.factoryRef = emptyToNull(ref);
		this.factoryMethod = emptyToNull(method);
	}

	/** factory 로 생성하는지 여부를 반환한다. */
	public boolean hasFactory() {
		return factoryMethod != null;
	}

	/** factory 클래스 이름을 반환한다. */
	public String getFactoryClass() {
		return factoryClass;
	}

	/** factory 서비스 이름을 반환한다. */
	public String getFactoryRef() {
		return factoryRef;
	}

	/** factory 메소드 이름을 반환한다. */
	public String getFactoryMethod() {
		return factoryMethod;
	}

	/** 인자를 받는 생성자로 생성하도록 설정한다. */
	public void setConstructor() {
		this.constructor = true;
	}

	/** 인자를 받는 생성자로 생성하는지 여부를 반환한다. */
	public boolean hasConstructor() {
		return constructor;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("service[name=").append(serviceName);
		sb.append(", class=").append(serviceClass);
		sb.append(", interface=").append(serviceInterface);
		sb.append(", singleton=").append(singleton);
		sb.append(", properties=").append(properties);
		if (hasFactory()) {
			sb.append(", factory=").append(factoryClass != null ? factoryClass : factoryRef);
			sb.append('.').append(factoryMethod).append(arguments);
		} else if (hasConstructor()) {
			sb.append(", constructor=").append(arguments);
		}
		return sb.append(']').toString();
	}

	private static String emptyToNull(String s) {
		return (s == null || s.length() == 0) ? null : s;
	}
}
