package kr.co.lansano.live.web.flex.io.type;

import java.util.HashMap;
import java.util.Map;

/**
 * Flex 메시지의 공통 속성(body, clientId, destination, headers, messageId, timestamp, timeToLive).
 */
public class FlexMessage extends FlexObject {

	private static final long serialVersionUID = 1L;

	/** Flex 클래스 이름으로 만든다. */
	protected FlexMessage(String cname) {
		super(cname);

		addSerializedProperties("body");
		addSerializedProperties("clientId");
		addSerializedProperties("destination");
		addSerializedProperties("headers");
		addSerializedProperties("messageId");
		addSerializedProperties("timestamp");
		addSerializedProperties("timeToLive");
	}

	/** client id 를 돌려준다. */
	public String getClientId() {
		return getString("clientId");
	}

	/** client id 를 정한다. */
	public void setClientId(String value) {
		put("clientId", value);
	}

	/** message id 를 돌려준다. */
	public String getMessageId() {
		return getString("messageId");
	}

	/** 본문을 돌려준다. */
	public Object getBody() {
		return get("body");
	}

	/** 본문을 정한다. */
	public void setBody(Object value) {
		put("body", value);
	}

	/** 헤더 값을 정한다. */
	@SuppressWarnings("unchecked")
	public void setHeader(String name, Object value) {
		Map<String, Object> headers = (Map<String, Object>) get("headers");
		if (headers == null) {
			headers = new HashMap<String, Object>();
			put("headers", headers);
		}
		headers.put(name, value);
	}
}
