package kr.co.lansano.live.util;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import kr.co.lansano.live.vo.ValueObject;

/**
 * JSON 읽기/쓰기 유틸리티 (Jackson 사용).
 * ValueObject 는 행 객체의 배열 [{"컬럼":값,...},...] 로 쓴다.
 */
public final class JsonHelper {

	/** 공용 매퍼. 쓰는 대상 Writer 는 닫지 않는다. */
	private static final ObjectMapper mapper = new ObjectMapper()
			.disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET)
			.registerModule(new SimpleModule("live-vo").addSerializer(ValueObject.class, new ValueObjectSerializer()));

	private JsonHelper() {
	}

	/** JSON 을 읽어 Map/List/String/Number/Boolean/null 로 돌려준다. */
	public static Object reader(Reader r) throws IOException {
		return mapper.readValue(r, Object.class);
	}

	/** 객체를 JSON 으로 쓴다. */
	public static void write(Object o, Writer w) throws IOException {
		mapper.writeValue(w, o);
	}

	/** ValueObject 를 행 배열로 쓰는 serializer. */
	private static class ValueObjectSerializer extends StdSerializer<ValueObject> {

		private static final long serialVersionUID = 1L;

		ValueObjectSerializer() {
			super(ValueObject.class);
		}

		@Override
		public void serialize(ValueObject vo, JsonGenerator gen, SerializerProvider provider) throws IOException {
			provider.defaultSerializeValue(vo.getTable(), gen);
		}
	}
}
