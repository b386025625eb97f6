package kr.co.lansano.live.container.support;

/**
 * 서비스 정의의 속성 하나 (이름과 값, 또는 다른 서비스 참조).
 */
public class PropertyHolder {

	private String name;
	private String value;
	private int kind;

	/**
	 * @param name 속성 이름
	 * @param value 값 또는 참조할 서비스 이름
	 * @param kind 0 이면 값, 1 이면 참조
	 */
	public PropertyHolder(String name, String value, int kind) {
		this.name = name;
		this.value = value;
		this.kind = kind;
	}

	/** 속성 이름을 반환한다. */
	public String getName() {
		return name;
	}

	/** 값 또는 참조할 서비스 이름을 반환한다. */
	public String getValue() {
		return value;
	}

	/** 다른 서비스를 참조하는지 여부를 반환한다. */
	public boolean hasReference() {
		return kind == 1;
	}

	@Override
	public String toString() {
		return name + (hasReference() ? "->" : "=") + value;
	}
}
