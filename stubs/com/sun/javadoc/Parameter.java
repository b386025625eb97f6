/*
 * Stand-in: JDK(13 이후)에서 제거된 옛 javadoc doclet API com.sun.javadoc 를 대신한다.
 * 프로젝트 doclet이 부르는 멤버만 둔다. 구현과 실행은 kr.co.lansano.live.tools.publisher.doclet.adapter.LegacyDocletAdapter.
 */
package com.sun.javadoc;

/** 메소드 인자. */
public interface Parameter {
	/** 인자 이름. */
	String name();

	/** 인자 타입 이름(클래스는 패키지 없이, 배열과 기본형은 선언 그대로). */
	String typeName();
}
