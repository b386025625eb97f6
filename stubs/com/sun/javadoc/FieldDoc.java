/*
 * Stand-in: JDK(13 이후)에서 제거된 옛 javadoc doclet API com.sun.javadoc 를 대신한다.
 * 프로젝트 doclet이 부르는 멤버만 둔다. 구현과 실행은 kr.co.lansano.live.tools.publisher.doclet.adapter.LegacyDocletAdapter.
 */
package com.sun.javadoc;

/** 필드. */
public interface FieldDoc {
	/** 필드 이름. */
	String name();

	/** public 여부. */
	boolean isPublic();

	/** protected 여부. */
	boolean isProtected();

	/** 필드 타입. */
	Type type();

	/** 주석 본문(블록 태그 제외, 없으면 ""). */
	String commentText();
}
