package kr.co.lansano.live.web.mapper.type;

import java.text.Format;

/**
 * map 파일 &lt;column&gt; 의 type 에 따라 요청 값과 응답 값을 바꾼다.
 */
public interface ColumnTypeCaster {

	/** 요청 값을 컬럼 유형의 값으로 바꾼다. */
	public Object parseInput(Object value, String id, Format format);

	/** 응답 값을 출력할 값으로 바꾼다. cdata 는 출력 형식이 주는 플래그이다 (XML 이면 true). */
	public Object parseOutput(Object value, String id, Format format, boolean cdata);

	/** format 문자열로 Format 객체를 만든다. 포맷을 쓰지 않는 유형이면 null 이다. */
	public Format getFormatInstance(String format);
}
