package kr.co.lansano.live.vo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;

import org.junit.jupiter.api.Test;

import kr.co.lansano.live.util.ValueObjectUtil;

/** ValueObject 행/컬럼 규칙과 명령행 인자 변환 시험. */
class ValueObjectTest {

	@Test
	void rowsAndColumns() {
		ValueObject vo = new ValueObject();
		// 읽기는 행을 만들지 않는다
		assertNull(vo.getString("a"));
		assertEquals(0, vo.size());

		// 행 번호 없는 쓰기는 0 번 행, 행 번호 쓰기는 모자라는 행을 만든다
		vo.set("b", 1);
		// Writing row 2 of a 1-row object adds an empty row 1, giving size 3.
		vo.set(2, "c", "z");
		assertEquals(3, vo.size());
		assertTrue(vo.getRow(1).isEmpty());

		// 컬럼명은 처음 쓰인 순서, 머리 정보가 있으면 그 이름이 먼저
		vo.addColumnHeader("h", TypeValue.STRING, 10, Types.VARCHAR, "VARCHAR", 10, 0, 1);
		// "h" comes first although its header was added last.
		assertArrayEquals(new String[] { "h", "b", "c" }, ValueObjectUtil.getColumnNames(vo));
	}

	@Test
	void buildFromArgs() {
		// "noequals" is skipped; "where=a=b" splits at the first '=' into where and "a=b".
		ValueObject vo = ValueObjectUtil.buildFromArgs(new String[] { "date=20240101", "noequals", "where=a=b" });
		// '=' 없는 인자는 건너뛰고, 첫 '=' 에서 나눈다
		assertEquals("a=b", vo.getString("where"));
		assertArrayEquals(new String[] { "date", "where" }, ValueObjectUtil.getColumnNames(vo));
	}
}
