package kr.co.lansano.live.web.mapper.element;

import java.util.Map;

import kr.co.lansano.live.vo.ValueObjectAssembler;
import kr.co.lansano.live.web.mapper.type.ColumnTypeCaster;
import kr.co.lansano.live.web.mapper.type.DefaultColumnTypeCaster;

/**
 * map 파일 &lt;output&gt; 의 &lt;column&gt; 에 속한 &lt;attribute&gt; tag 정보이다 (XML 출력의 요소 속성).
 */
public class Attribute extends Entity {
	/** 속성 값을 출력 문자열로 바꾸는 객체 */
	private static final ColumnTypeCaster tc = new DefaultColumnTypeCaster();

	public Attribute(String name, String ref, String value, String desc) {
		super(name, ref, value, desc);
	}

	public Attribute(String name, String ref1, String ref2, String value, String desc) {
		super(name, ref1, ref2, value, desc);
	}

	/** repeat_ref 값으로 이름, ref, value 의 ${repeat_ref} 를 바꾼 Attribute 를 반환한다. */
	public Entity replaceRepeatRef(String repeatRef) {
		if (!hasRepeatRef()) {
			return this;
		}
		Attribute replaced = new Attribute(Table.replaceRepeatRef(name, repeatRef), Table.replaceRepeatRef(ref1, repeatRef),
				Table.replaceRepeatRef(ref2, repeatRef), Table.replaceRepeatRef(value, repeatRef), description);
		replaced.setDefaultValue(defValue);
		return replaced;
	}

	/** 응답 VOA 에서 idx 행의 속성 값을 구한다. typecast 이면 출력 문자열(null 은 "")이다. */
	public Object getAttributeValue(int idx, ValueObjectAssembler voa, boolean typecast) {
		Object value = getOutputValue(idx, voa, null);
		return typecast ? tc.parseOutput(value, name, null, false) : value;
	}

	/** 확장 참조 row 에서 idx 번째 속성 값을 구한다. typecast 이면 출력 문자열(null 은 "")이다. */
	public Object getAttributeValue(int idx, Map<String, Object> map, boolean typecast) {
		Object value = getOutputValue(idx, map, null);
		return typecast ? tc.parseOutput(value, name, null, false) : value;
	}
}
