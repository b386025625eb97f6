package kr.co.lansano.live.web.flex.io.type;

/**
 * Flex 명령 메시지(ping 등).
 */
public class CommandMessage extends FlexMessage {

	private static final long serialVersionUID = 1L;

	/** Flex 의 UNKNOWN_OPERATION */
	private static final int UNKNOWN_OPERATION = 10000;

	/** 명령 메시지를 만든다. */
	public CommandMessage() {
		super("flex.messaging.messages.CommandMessage");
		addSerializedProperties("correlationId");
		addSerializedProperties("operation");
	}

	/** 명령 코드를 돌려준다(5 = ping). 없으면 UNKNOWN_OPERATION. */
	public int getOperation() {
		Object op = get("operation");
		return op instanceof Number ? ((Number) op).intValue() : UNKNOWN_OPERATION;
	}
}
