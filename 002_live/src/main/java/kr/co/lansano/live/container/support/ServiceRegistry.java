package kr.co.lansano.live.container.support;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 서비스 정의를 이름으로 모아 두는 저장소.
 */
public class ServiceRegistry {

	private Map<String, ServiceDefinition> definitions = new LinkedHashMap<String, ServiceDefinition>();

	/** 서비스 정의를 등록한다. 같은 이름이 있으면 덮어쓴다. */
	public void registerServiceDefinition(ServiceDefinition definition) {
		definitions.put(definition.getServiceName(), definition);
	}

	/** 이름의 서비스 정의가 있는지 여부를 반환한다. */
	public boolean containsServiceDefinition(String name) {
		return definitions.containsKey(name);
	}

	/** 이름의 서비스 정의를 반환한다. 없으면 null 이다. */
	public ServiceDefinition getServiceDefinition(String name) {
		return definitions.get(name);
	}

	/** 등록된 서비스 이름을 등록 순서로 반환한다. */
	public Set<String> getAllServiceNames() {
		return definitions.keySet();
	}
}
