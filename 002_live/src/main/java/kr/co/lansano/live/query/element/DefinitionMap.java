package kr.co.lansano.live.query.element;

import java.util.HashMap;

/**
 * 쿼리 파일에 정의된 $변수의 이름과 값.
 */
public class DefinitionMap extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;
}
