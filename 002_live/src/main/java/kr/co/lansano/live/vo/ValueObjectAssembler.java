package kr.co.lansano.live.vo;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 이름 붙은 ValueObject 묶음 (요청/응답 데이터셋).
 */
public class ValueObjectAssembler implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, ValueObject> voMap = new LinkedHashMap<String, ValueObject>();

	/** 이름으로 ValueObject 를 읽는다. */
	public ValueObject get(String name) {
		return voMap.get(name);
	}

	/** 이름으로 ValueObject 를 넣는다. */
	public void set(String name, ValueObject vo) {
		voMap.put(name, vo);
	}

	/** set 과 같다. */
	public void put(String name, ValueObject vo) {
		set(name, vo);
	}

	/** 넣은 순서대로 이름 목록을 돌려준다. */
	public Set<String> getKeys() {
		return voMap.keySet();
	}

	/** 넣은 순서대로 ValueObject 목록을 돌려준다. */
	public Collection<ValueObject> getValues() {
		return voMap.values();
	}
}
