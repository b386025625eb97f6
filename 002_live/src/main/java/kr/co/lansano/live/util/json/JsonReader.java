package kr.co.lansano.live.util.json;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

/**
 * JSON 객체가 이어진 스트림에서 객체를 하나씩 읽는다 (Jackson 사용).
 * 객체를 담은 배열 하나로 된 스트림도 원소를 하나씩 읽는다.
 */
public class JsonReader {

	private static final ObjectReader objectReader = new ObjectMapper().readerFor(Map.class);

	private final Reader reader;
	private MappingIterator<Map<String, Object>> iterator = null;

	/** 스트림에서 읽는 JsonReader 를 만든다. */
	public JsonReader(Reader r) {
		this.reader = r;
	}

	/** 다음 객체를 읽는다. 더 없으면 null. 읽은 맵은 LinkedHashMap 이다. */
	public Map<String, Object> parseObject() throws IOException {
		if (iterator == null) {
			iterator = objectReader.readValues(reader);
		}
		return iterator.hasNextValue() ? iterator.nextValue() : null;
	}

	/** 스트림을 닫는다. */
	public void close() throws IOException {
		if (iterator != null) {
			iterator.close();
		}
		reader.close();
	}
}
