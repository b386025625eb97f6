package kr.co.lansano.live.web.mapper.type;

import java.text.Format;

import kr.co.lansano.live.util.XmlStringHelper;

/**
 * 문자열 컬럼 유형을 처리하는 Caster <br>
 * 입력은 입력값을 그대로 반환한다.<br>
 * 출력은 toString() 메소드 문자열이며, XML 출력(플래그 true)이면 XML entity 로 바꾸어 출력한다.<br>
 */
public class StringColumnTypeCaster extends DefaultColumnTypeCaster {

	@Override
	public Object parseOutput(Object value, String id, Format format, boolean cdata) {
		if (cdata) {
			return XmlStringHelper.escapeEntity(toString(value));
		}
		return toString(value);
	}
}
