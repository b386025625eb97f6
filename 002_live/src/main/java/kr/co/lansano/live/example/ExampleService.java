package kr.co.lansano.live.example;

import java.util.Map;

import kr.co.lansano.live.vo.ValueObject;

/**
 * 예제 웹 앱의 서비스이다 (json.live?target=exampleService&amp;method=echo 로 부른다).
 */
public class ExampleService {

	/** 받은 값을 한 행의 ValueObject 로 돌려준다. */
	public ValueObject echo(Map<String, Object> param) {
		ValueObject vo = new ValueObject();
		vo.addRow(param);
		return vo;
	}
}
