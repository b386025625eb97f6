/*
 * Stand-in: JDK(13 이후)에서 제거된 옛 javadoc doclet API com.sun.javadoc 를 대신한다.
 * 프로젝트 doclet이 부르는 멤버만 둔다. 구현과 실행은 kr.co.lansano.live.tools.publisher.doclet.adapter.LegacyDocletAdapter.
 */
package com.sun.javadoc;

/** throws, exception 태그. */
public interface ThrowsTag extends Tag {
}
