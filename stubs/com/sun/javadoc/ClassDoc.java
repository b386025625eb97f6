/*
 * Stand-in: JDK(13 이후)에서 제거된 옛 javadoc doclet API com.sun.javadoc 를 대신한다.
 * 프로젝트 doclet이 부르는 멤버만 둔다. 구현과 실행은 kr.co.lansano.live.tools.publisher.doclet.adapter.LegacyDocletAdapter.
 */
package com.sun.javadoc;

/** 클래스 또는 인터페이스. */
public interface ClassDoc {
	/** 패키지를 포함한 이름. */
	String qualifiedName();

	/** 패키지를 뺀 이름(중첩 클래스는 Outer.Inner). */
	String typeName();

	/** 인터페이스 여부. */
	boolean isInterface();

	/** 문서에 포함되는, 이 클래스에 선언된 메소드(생성자 제외). */
	MethodDoc[] methods();

	/** 문서에 포함되는, 이 클래스에 선언된 필드(enum 상수 제외). */
	FieldDoc[] fields();

	/** 직접 구현(확장)하는 인터페이스. */
	ClassDoc[] interfaces();

	/** 속한 패키지. */
	PackageDoc containingPackage();

	/** 주석 본문(블록 태그 제외, 없으면 ""). */
	String commentText();
}
