package kr.co.lansano.live.web.mapper.type;

import java.text.Format;

import kr.co.lansano.live.util.XmlStringHelper;

/**
 * CDATA 섹션으로 처리가 필요한 컬럼 유형을 처리하는 Caster <br>
 * Xml 입력은 입력값을 그대로 반환한다.<br>
 * Xml 출력은 toString() 메소드 문자열에서 Xml 에 사용할 수 없는 문자를 제거하여 출력 하며, CDATA 섹션 옵션이 있으면 CDATA 섹션으로 감싼다.<br>
 * 포맷이 없는 CDATA 섹션 옵션을 처리하거나 별도의 포맷이 없이 CDATA 섹션옵션만 사용하는 경우에 사용한다.<br>
 * 
 */
public class CDataColumnTypeCaster extends DefaultColumnTypeCaster {

    @Override
    public Object parseOutput(Object value, String id, Format format, boolean cdata) {
        // Null is output as an empty string with no CDATA wrapper, even when cdata is set.
        if (value == null) {
            return EMPTY_STRING;
        } else if (cdata) {
            // A "]]>" inside the value would end the section early, so it is split across two
            // sections. For example, "a]]>b" becomes "<![CDATA[a]]]]><![CDATA[>b]]>".
            return new StringBuilder("<![CDATA[")
                    .append(XmlStringHelper.stripInvalidXMLCharacter(toString(value)).replace("]]>", "]]]]><![CDATA[>"))
                    .append("]]>").toString();
        } else {
            return XmlStringHelper.stripInvalidXMLCharacter(toString(value));
        }
    }

    @Override
    public int type() {
        return 10;
    }
}
