package kr.co.lansano.live.query.element.tags;

import java.lang.reflect.Array;
import java.util.Collection;

import kr.co.lansano.live.dao.supporter.DbmsSupporter;
import kr.co.lansano.live.query.element.DefinitionMap;
import kr.co.lansano.live.vo.ValueObject;

/**
 * 빈값인 경우를 판단하는 태그. null, "", 빈 Collection, 길이 0 인 배열을 빈값으로 본다.
 */
public class EmptyTag extends Tag {

	/** 속성명 ([] 를 뗀 이름) */
	protected String propName = null;

	/** 반복부의 i 번째 값을 쓰는지 여부 (속성명이 [] 로 끝남) */
	protected boolean iterative = false;

	/**
	 * 디폴트 생성자
	 *
	 * @param propName 속성명 (name[] 이면 반복부의 i 번째 값)
	 * @param valueType 속성값의 종류(0:VO객체, 1:서비스컨텍스트, 2:정의된 변수)
	 */
	public EmptyTag(String propName, int valueType) {
		super(valueType);
		if (propName != null && propName.endsWith("[]")) {
			this.iterative = true;
			this.propName = propName.substring(0, propName.length() - 2);
		} else {
			this.iterative = false;
			this.propName = propName;
		}
	}

	/**
	 * 조건 만족 여부를 판단한다. <br>
	 * 이 태그에서는 주어진 값이 빈값인지 판단한다.
	 *
	 * @param params SQL의 조건에 필요한 VO객체
	 * @param iterationIdx SQL의 반복부 이터레이션 인덱스 값 (반복부 밖은 -1)
	 * @param supporter SQL처리를 담당하는 DbmsSupporter 객체
	 * @param defMap $변수를 사용한 치환값들을 가지고 있는 DefinitionMap 객체
	 * @return 빈값이면 true
	 */
	public boolean isCondition(ValueObject params, int iterationIdx, DbmsSupporter supporter, DefinitionMap defMap) {
		Object value = getCompareValue(params, propName, iterative ? iterationIdx : -1, supporter, defMap);
		if (value == null) {
			return true;
		}
		if (value instanceof String) {
			return ((String) value).length() == 0;
		}
		if (value instanceof Collection) {
			return ((Collection<?>) value).isEmpty();
		}
		if (value.getClass().isArray()) {
			return Array.getLength(value) == 0;
		}
		return false;
	}
}
