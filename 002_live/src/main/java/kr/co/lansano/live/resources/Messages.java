package kr.co.lansano.live.resources;

/**
 * 메시지 키(live.error.NNNNN 등)에 해당하는 메시지를 찾는 singleton 이다.<br>
 * 메시지는 classpath 의 live-messages.properties 에서 읽는다.
 */
public class Messages {

	/** 메시지 자원 이름 */
	private static final String MESSAGES_RESOURCE_NAME = "live-messages.properties";

	private static Messages messages = null;

	/** 메시지 자원 */
	private Resources resources = null;

	private Messages() {
		resources = new Resources(MESSAGES_RESOURCE_NAME);
	}

	/** Messages 인스턴스를 반환한다. */
	public static synchronized Messages getMessages() {
		if (messages == null) {
			messages = new Messages();
		}
		return messages;
	}

	/** 메시지를 반환한다. 키가 없으면 키를 그대로 반환한다. */
	public String getMessage(String key) {
		return resources.getFormatted(key, null, key);
	}

	/** {0} 을 arg 로 채운 메시지를 반환한다. */
	public String getMessage(String key, String arg) {
		return getMessage(key, new Object[] { arg });
	}

	/** {0}, {1}... 을 args 로 채운 메시지를 반환한다. */
	public String getMessage(String key, Object[] args) {
		return resources.getFormatted(key, args, key);
	}

	/** 메시지 자원을 반환한다. */
	public Resources getResources() {
		return resources;
	}
}
