/*
 * Stand-in: JDK(13 이후)에서 제거된 옛 javadoc doclet API com.sun.javadoc 를 대신한다.
 * 프로젝트 doclet이 부르는 멤버만 둔다. 구현과 실행은 kr.co.lansano.live.tools.publisher.doclet.adapter.LegacyDocletAdapter.
 */
package com.sun.javadoc;

/** 옛 doclet의 기반 클래스. 하위 doclet은 정적 메소드 start(RootDoc), optionLength(String), validOptions(String[][], DocErrorReporter)를 둔다. */
public abstract class Doclet {
}
