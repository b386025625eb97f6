package kr.co.lansano.live.util.json;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 값을 JSON 문자열로 StringBuilder 에 쓴다.
 * 날짜는 SqlQuery 의 ::TIMESTAMP 가 읽는 "yyyy-MM-dd HH:mm:ss.SSS" 문자열로 쓴다 (JsonReader 로 다시 읽으면 문자열이다).
 */
public class JsonWriter {

	private static final ObjectMapper mapper = new ObjectMapper()
			.disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET)
			.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));

	/** 값을 JSON 으로 out 끝에 붙인다. */
	public void write(Object value, StringBuilder out) throws IOException {
		StringWriter sw = new StringWriter();
		mapper.writeValue(sw, value);
		out.append(sw.getBuffer());
	}
}
