/*
 * Stand-in: JDK(13 이후)에서 제거된 옛 javadoc doclet API com.sun.javadoc 를 대신한다.
 * 프로젝트 doclet이 부르는 멤버만 둔다. 구현과 실행은 kr.co.lansano.live.tools.publisher.doclet.adapter.LegacyDocletAdapter.
 */
package com.sun.javadoc;

/** 메소드. */
public interface MethodDoc {
	/** 메소드 이름. */
	String name();

	/** 주석 본문(블록 태그 제외, 없으면 ""). */
	String commentText();

	/** public 여부. */
	boolean isPublic();

	/** protected 여부. */
	boolean isProtected();

	/** 인자 목록. */
	Parameter[] parameters();

	/** param 태그 목록. */
	ParamTag[] paramTags();

	/** 이름(@ 는 붙여도 빼도 된다)이 같은 블록 태그 목록. */
	Tag[] tags(String tagname);

	/** throws, exception 태그 목록. */
	ThrowsTag[] throwsTags();

	/** 반환 타입. */
	Type returnType();
}
