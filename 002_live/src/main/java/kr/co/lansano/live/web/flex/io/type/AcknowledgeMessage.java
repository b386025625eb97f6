package kr.co.lansano.live.web.flex.io.type;

import java.util.UUID;

/**
 * 요청 메시지에 대한 응답 메시지. correlationId 에 요청의 messageId 를 담는다.
 */
public class AcknowledgeMessage extends FlexMessage {

	private static final long serialVersionUID = 1L;

	/** 새 messageId 와 timestamp 를 가진 응답 메시지를 만든다. */
	public AcknowledgeMessage() {
		this("flex.messaging.messages.AcknowledgeMessage");
	}

	/** Flex 클래스 이름으로 새 messageId 와 timestamp 를 가진 응답 메시지를 만든다. */
	protected AcknowledgeMessage(String cname) {
		super(cname);
		addSerializedProperties("correlationId");

		put("messageId", UUID.randomUUID().toString().toUpperCase());
		put("timestamp", System.currentTimeMillis());
	}

	/** 요청의 messageId 를 정한다. */
	public void setCorrelationId(String value) {
		put("correlationId", value);
	}
}
