/*
 * Root-level element whose ID is set directly from the source string it is given, with no name or
 * package of its own.
 */
package kr.co.lansano.live.tools.publisher.uml.annotation;

import kr.co.lansano.live.tools.publisher.uml.BaseElement;

public class AnnotationElement extends BaseElement {

    public AnnotationElement(String source) {
        super.setID(source);
    }

    @Override
    public boolean isRootElement() {
        return true;
    }

    @Override
    public int type() {
        return 4;
    }
}
