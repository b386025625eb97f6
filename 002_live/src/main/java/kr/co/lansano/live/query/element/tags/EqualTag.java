package kr.co.lansano.live.query.element.tags;

import kr.co.lansano.live.dao.supporter.DbmsSupporter;
import kr.co.lansano.live.query.element.DefinitionMap;
import kr.co.lansano.live.vo.ValueObject;

/**
 * 속성값이 주어진 값과 같은지를 판단하는 태그. 숫자 속성값은 숫자로 비교한다.
 */
public class EqualTag extends Tag {

	/** 속성명 ([] 를 뗀 이름) */
	private String propName = null;

	/** 반복부의 i 번째 값을 쓰는지 여부 (속성명이 [] 로 끝남) */
	private boolean iterative = false;

	/** 비교할 값 */
	private String compareValue = null;

	/**
	 * 디폴트 생성자
	 *
	 * @param propName 속성명 (name[] 이면 반복부의 i 번째 값)
	 * @param compareValue 비교할 값
	 * @param valueType 속성값의 종류(0:VO객체, 1:서비스컨텍스트, 2:정의된 변수)
	 */
	public EqualTag(String propName, String compareValue, int valueType) {
		super(valueType);
		if (propName != null && propName.endsWith("[]")) {
			this.iterative = true;
			this.propName = propName.substring(0, propName.length() - 2);
		} else {
			this.iterative = false;
			this.propName = propName;
		}
		this.compareValue = compareValue;
	}

	/**
	 * 조건 만족 여부를 판단한다. <br>
	 * 이 태그에서는 속성값이 비교할 값과 같은지 체크한다. 속성값이 없으면 false 이다.
	 *
	 * @param params SQL의 조건에 필요한 VO객체
	 * @param iterationIdx SQL의 반복부 이터레이션 인덱스 값 (반복부 밖은 -1)
	 * @param supporter SQL처리를 담당하는 DbmsSupporter 객체
	 * @param defMap $변수를 사용한 치환값들을 가지고 있는 DefinitionMap 객체
	 * @return 같으면 true
	 */
	public boolean isCondition(ValueObject params, int iterationIdx, DbmsSupporter supporter, DefinitionMap defMap) {
		Object value = getCompareValue(params, propName, iterative ? iterationIdx : -1, supporter, defMap);
		return compare(value, compareValue) == 0;
	}
}
