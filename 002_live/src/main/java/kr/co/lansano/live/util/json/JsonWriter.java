package kr.co.lansano.live.util.json;

import java.io.IOException;
import java.io.StringWriter;

import kr.co.lansano.live.util.JsonHelper;

/**
 * 값을 JSON 문자열로 StringBuilder 에 쓴다.
 */
public class JsonWriter {

	/** JsonWriter 를 만든다. */
	public JsonWriter() {
	}

	/** 값을 JSON 으로 out 끝에 붙인다. */
	public void write(Object value, StringBuilder out) throws IOException {
		StringWriter sw = new StringWriter();
		JsonHelper.write(value, sw);
		out.append(sw.getBuffer());
	}
}
