package kr.co.lansano.live.web.flex.io.type;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Flex(ActionScript) 클래스 이름을 가진 객체. 속성은 Map 에 담는다.<br>
 * AMF3 로 쓸 때는 getSerializedProperties() 의 속성만 sealed 속성으로 쓴다.<br>
 * HashMap 을 상속하지 않는다: MessageDelegator 는 HashMap 인 데이터를 예전 ASObject 로 보고 바꾼다.
 */
public class FlexObject extends AbstractMap<String, Object> implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String className = null;
	protected List<String> serializedProperties = new ArrayList<String>();
	protected Map<String, Object> properties = new HashMap<String, Object>();

	/** Flex 클래스 이름으로 만든다. */
	public FlexObject(String className) {
		super();
		this.className = className;
	}

	/** Flex 클래스 이름에 맞는 객체를 만든다. 모르는 이름이면 FlexObject 를 만든다. */
	public static Object instantiate(String className) {
		if ("flex.messaging.io.ArrayCollection".equals(className)) {
			return new ArrayCollection();
		} else if ("flex.messaging.io.ObjectProxy".equals(className)) {
			return new ObjectProxy();
		} else if ("flex.messaging.messages.RemotingMessage".equals(className)) {
			return new RemotingMessage();
		} else if ("flex.messaging.messages.CommandMessage".equals(className)) {
			return new CommandMessage();
		} else if ("flex.messaging.messages.AcknowledgeMessage".equals(className)) {
			return new AcknowledgeMessage();
		} else if ("flex.messaging.messages.ErrorMessage".equals(className)) {
			return new ErrorMessage(className);
		}
		return new FlexObject(className);
	}

	/** 속성 값을 정한다. */
	@Override
	public Object put(String key, Object value) {
		return properties.put(key, value);
	}

	/** 속성 값을 돌려준다. */
	@Override
	public Object get(Object key) {
		return properties.get(key);
	}

	/** 속성들을 돌려준다. */
	@Override
	public Set<Map.Entry<String, Object>> entrySet() {
		return properties.entrySet();
	}

	/** Flex 클래스 이름을 돌려준다. */
	public String getClassName() {
		return className;
	}

	/** AMF3 로 쓸 sealed 속성 이름을 더한다. */
	protected void addSerializedProperties(String name) {
		serializedProperties.add(name);
	}

	/** AMF3 로 쓸 sealed 속성 이름들을 돌려준다. */
	public List<String> getSerializedProperties() {
		return serializedProperties;
	}

	/** 속성 값을 문자열로 돌려준다. 없으면 null. */
	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}
}
