/*
 * Stand-in: JDK(13 이후)에서 제거된 옛 javadoc doclet API(com.sun.javadoc)의 도구 클래스
 * com.sun.tools.doclets.internal.toolkit.util.Util 을 대신한다. 프로젝트가 부르는 findMethod 만 둔다.
 */
package com.sun.tools.doclets.internal.toolkit.util;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.Parameter;

/** 옛 doclet 도구 모음. */
public class Util {

	/** 클래스에서 이름과 인자 타입이 같은 메소드를 찾는다. 없으면 null. */
	public static MethodDoc findMethod(ClassDoc cd, MethodDoc method) {
		Parameter[] target = method.parameters();
		for (MethodDoc md : cd.methods()) {
			Parameter[] params = md.parameters();
			if (!md.name().equals(method.name()) || params.length != target.length) {
				continue;
			}
			int i = 0;
			while (i < params.length && params[i].typeName().equals(target[i].typeName())) {
				i++;
			}
			if (i == params.length) {
				return md;
			}
		}
		return null;
	}
}
