package kr.co.lansano.live.tools.publisher.uml.visitor;

import java.io.IOException;

import kr.co.lansano.live.tools.publisher.uml.BaseElement;

/**
 * EA 모델 정보를 순회하는 인터페이스
 */
public interface ModelVisitor {
	
	/**
	 * BaseElement 순회 직전에 호출된다.
	 */
	void beforeVisit( BaseElement elem );
	
	/**
	 * BaseElement 순회 직후에 호출된다.
	 */
	void afterVisit( BaseElement elem );
	
	/**
	 * 순회를 시작하기 전에 호출된다.
	 */
	void open() throws IOException;
	
	/**
	 * 순회를 끝마칠 때 호출된다.
	 */
	void close();
}
