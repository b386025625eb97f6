package kr.co.lansano.live.vo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Types;

import org.junit.jupiter.api.Test;

import kr.co.lansano.live.util.JsonHelper;
import kr.co.lansano.live.util.ValueObjectUtil;

/** ValueObject 행/컬럼 규칙, 명령행 인자 변환, JSON 왕복 시험. */
class ValueObjectTest {

	@Test
	void rowsAndColumns() {
		ValueObject vo = new ValueObject();
		// 읽기는 행을 만들지 않는다
		assertNull(vo.getString("a"));
		assertEquals("def", vo.getString("a", "def"));
		assertEquals(0, vo.size());

		// 행 번호 없는 쓰기는 0 번 행을 만든다
		vo.set("b", 1);
		vo.set("a", "x");
		assertEquals(1, vo.size());
		assertEquals("1", vo.getString(0, "b"));
		assertEquals("x", vo.getString("a"));

		// 행 번호 쓰기는 모자라는 행을 만든다
		vo.set(2, "c", "z");
		assertEquals(3, vo.size());
		assertTrue(vo.getRow(1).isEmpty());
		assertEquals("z", vo.getString(2, "c"));

		// 컬럼명은 처음 쓰인 순서, 머리 정보가 있으면 그 이름이 먼저
		assertArrayEquals(new String[] { "b", "a", "c" }, ValueObjectUtil.getColumnNames(vo));
		vo.addColumnHeader("h", TypeValue.STRING, 10, Types.VARCHAR, "VARCHAR", 10, 0, 1);
		assertArrayEquals(new String[] { "h", "b", "a", "c" }, ValueObjectUtil.getColumnNames(vo));
	}

	@Test
	void buildFromArgs() {
		ValueObject vo = ValueObjectUtil.buildFromArgs(new String[] { "date=20240101", "noequals", "where=a=b" });
		assertEquals(1, vo.size());
		assertEquals("20240101", vo.getString("date"));
		assertEquals("a=b", vo.getString("where"));
		assertArrayEquals(new String[] { "date", "where" }, ValueObjectUtil.getColumnNames(vo));
	}

	@Test
	void jsonRoundTrip() throws Exception {
		ValueObject vo = new ValueObject();
		vo.set(0, "id", 1);
		vo.set(0, "name", "kim");
		vo.set(1, "id", 2);
		vo.set(1, "name", null);

		StringWriter out = new StringWriter();
		JsonHelper.write(vo, out);
		assertEquals("[{\"id\":1,\"name\":\"kim\"},{\"id\":2,\"name\":null}]", out.toString());

		ValueObject back = ValueObjectUtil.build(JsonHelper.reader(new StringReader(out.toString())));
		assertEquals(vo.getTable(), back.getTable());
		assertArrayEquals(new String[] { "id", "name" }, ValueObjectUtil.getColumnNames(back));
	}
}
