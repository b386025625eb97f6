package kr.co.lansano.live.example;

import java.util.Map;

import kr.co.lansano.live.vo.ValueObject;
import kr.co.lansano.live.vo.ValueObjectAssembler;

/**
 * 예제 웹 앱의 서비스이다 (json.live?target=exampleService&amp;method=echo 로 부른다).<br>
 * order 는 mapper.live (map 파일 example/order.xml), xframe.live, xplatform.live 가, upload 는 mapper.live (example/upload.xml) 가 부른다.
 */
public class ExampleService {

	/** 받은 값을 한 행의 ValueObject 로 돌려준다. */
	public ValueObject echo(Map<String, Object> param) {
		ValueObject vo = new ValueObject();
		vo.addRow(param);
		return vo;
	}

	/**
	 * 주문(한 행: no, customer)과 품목들(name, qty, price)을 받아 품목마다 amount(qty * price)를,
	 * 주문에 count(품목 수)와 total(amount 합)을 더해 "order", "items" 로 돌려준다.
	 */
	public ValueObjectAssembler order(ValueObject order, ValueObject items) {
		long total = 0;
		for (int i = 0; i < items.size(); i++) {
			long amount = toLong(items.get(i, "qty")) * toLong(items.get(i, "price"));
			items.set(i, "amount", amount);
			total += amount;
		}
		order.set("count", items.size());
		order.set("total", total);
		ValueObjectAssembler voa = new ValueObjectAssembler();
		voa.set("order", order);
		voa.set("items", items);
		return voa;
	}

	/** 데이터셋 "order", "items" 로 주문을 계산한다 (XFrame, XPlatform 호출). */
	public ValueObjectAssembler order(ValueObjectAssembler in) {
		return order(in.get("order"), in.get("items"));
	}

	/** 올린 파일들(name, type, data)의 행마다 size(data 의 byte 수)를 더해 "files" 로 돌려준다. */
	public ValueObjectAssembler upload(ValueObject files) {
		for (int i = 0; i < files.size(); i++) {
			files.set(i, "size", ((byte[]) files.get(i, "data")).length);
		}
		ValueObjectAssembler voa = new ValueObjectAssembler();
		voa.set("files", files);
		return voa;
	}

	/** 숫자나 숫자 글자를 long 으로 바꾼다. */
	private static long toLong(Object value) {
		return (value instanceof Number) ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value).trim());
	}
}
