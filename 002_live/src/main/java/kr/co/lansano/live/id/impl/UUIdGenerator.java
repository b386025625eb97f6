package kr.co.lansano.live.id.impl;

import java.util.UUID;

/**
 * UUID 로 고유 ID 를 만드는 생성기이다.
 */
public class UUIdGenerator {

	private static final UUIdGenerator instance = new UUIdGenerator();

	/** 공용 생성기를 반환한다. */
	public static UUIdGenerator getInstance() {
		return instance;
	}

	/** 새 UUID 문자열을 반환한다. */
	public String getNextId() {
		return UUID.randomUUID().toString();
	}

	/** 클래스 이름(simple name)을 앞에 붙인 새 ID 를 반환한다 (예: TransactionManager-&lt;uuid&gt;). */
	public String getNextId(Class<?> owner) {
		return owner.getSimpleName() + "-" + getNextId();
	}
}
