package kr.co.lansano.live.container.support;

/**
 * 서비스 생성자나 factory 메소드의 인자 하나 (타입과 값, 또는 다른 서비스 참조).
 */
public class ArgumentHolder {

	private String type;
	private String value;
	private int kind;

	/**
	 * @param type 인자 타입 이름
	 * @param value 값 또는 참조할 서비스 이름
	 * @param kind 0 이면 값, 1 이면 참조
	 */
	public ArgumentHolder(String type, String value, int kind) {
		this.type = type;
		this.value = value;
		this.kind = kind;
	}

	/** 인자 타입 이름을 반환한다. */
	public String getType() {
		return type;
	}

	/** 값 또는 참조할 서비스 이름을 반환한다. */
	public String getValue() {
		return value;
	}

	/** 다른 서비스를 참조하는지 여부를 반환한다. */
	public boolean hasReference() {
		return kind == 1;
	}

	/** 값을 가진 인자인지 여부를 반환한다. */
	public boolean hasValue() {
		return !hasReference() && value != null;
	}

	@Override
	public String toString() {
		return type + (hasReference() ? "->" : "=") + value;
	}
}
