/*
 * A package-like element that holds a dotted qualified name, its last segment, and an ID of "P."
 * plus the name. Adding one to the model creates or reuses each ancestor package and attaches the
 * element to it as a child.
 */
package kr.co.lansano.live.tools.publisher.uml.model;

import kr.co.lansano.live.tools.publisher.uml.BaseElement;
import kr.co.lansano.live.tools.publisher.uml.Model;

public class PackageElement extends BaseElement {
    public static final String UNNAMED_PACKAGE = "";

    protected String name = null;
    protected String pkg = null;

    /**
     * generateID runs before pkg is assigned, so overrides may rely only on their argument.
     */
    public PackageElement(String pkgName) {
        this.setID(generateID(pkgName));
        pkg = pkgName;

        String pkgSplit[] = pkgName.split("\\.");
        this.name = pkgSplit[pkgSplit.length - 1];
    }

    /**
     * For example, "a.b.c" gives "a.b", and a name without dots gives the unnamed package.
     */
    public String getParentPackageName() {
        int lastDotIdx = pkg.lastIndexOf(".");
        if (lastDotIdx < 0) {
            return UNNAMED_PACKAGE;
        }

        return pkg.substring(0, lastDotIdx);
    }

    @Override
    public BaseElement addToModel(Model model) {
        BaseElement be = model.getElement(getID());
        if (be != null) {
            return be;
        }

        if (this.isRootElement()) {
            model.addElement(this);
        }  else {
            PackageElement parent = new PackageElement(this.getParentPackageName());
            // Attaches to the registered parent that addToModel returns, which may be an earlier
            // instance rather than the temporary one.
            parent.addToModel(model).addChild(this);
            model.addElement(this);
        }

        return this;
    }

    @Override
    public boolean isRootElement() {
        return this.getParentPackageName().equals(UNNAMED_PACKAGE);
    }

    public String getName() {
        return this.name;
    }

    public String getPackageName() {
        return this.pkg;
    }

    @Override
    protected String generateID(String pkgName) {
        return "P." + pkgName;
    }

    @Override
    public int type() {
        return 1;
    }
}
