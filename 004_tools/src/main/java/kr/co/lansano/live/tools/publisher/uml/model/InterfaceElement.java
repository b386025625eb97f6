/*
 * Interface element identified as "I." plus its qualified name; otherwise it behaves like
 * PackageElement.
 */
package kr.co.lansano.live.tools.publisher.uml.model;

public class InterfaceElement extends PackageElement {
    public InterfaceElement(String pkgName) {
        super(pkgName);
    }

    @Override
    public int type() {
        return 3;
    }

    @Override
    protected String generateID(String pkgName) {
        return "I." + pkgName;
    }
}
