/*
 * An operation stored as an attribute but numbered "OP." from the counter it shares with
 * AttributeElement.
 */
package kr.co.lansano.live.tools.publisher.uml.model;

public class OperationElement extends AttributeElement {
    public OperationElement(String name) {
        super(name);
    }

    @Override
    protected String generateID(String pkgName) {
        return "OP." + (idGenCount++);
    }

    @Override
    public int type() {
        return 7;
    }
}
