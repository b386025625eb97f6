/*
 * Stand-in: JDK(13 이후)에서 제거된 옛 javadoc doclet API com.sun.javadoc 를 대신한다.
 * 프로젝트 doclet이 부르는 멤버만 둔다. 구현과 실행은 kr.co.lansano.live.tools.publisher.doclet.adapter.LegacyDocletAdapter.
 */
package com.sun.javadoc;

/** 타입(배열이면 원소 타입). */
public interface Type {
	/** 패키지를 포함한 이름(타입 인자 제외). */
	String qualifiedTypeName();

	/** 단순 이름(중첩 클래스는 안쪽 이름만). */
	String simpleTypeName();

	/** 패키지를 뺀 이름(중첩 클래스는 Outer.Inner). */
	String typeName();

	/** 클래스 타입이면 그 ClassDoc, 아니면 null. */
	ClassDoc asClassDoc();
}
