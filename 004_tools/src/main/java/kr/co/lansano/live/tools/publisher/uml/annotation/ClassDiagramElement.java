/*
 * A class diagram for one package, identified as "CD." plus the package name, with a bounding
 * position. When it is added to the model, packages deeper than the model's diagram level fold
 * into their ancestor at that level, and each diagram is registered once under the model's
 * annotation element.
 */
package kr.co.lansano.live.tools.publisher.uml.annotation;

import kr.co.lansano.live.tools.publisher.uml.BaseElement;
import kr.co.lansano.live.tools.publisher.uml.Model;
import kr.co.lansano.live.tools.publisher.uml.model.PackageElement;

public class ClassDiagramElement extends PackageElement {
    private int boundX = 0;
    private int boundY = 0;

    public ClassDiagramElement(String pkgName) {
        super(pkgName);
        pkg = pkgName;
        setID(generateID(pkgName));
        String[] pkgSplit = pkgName.split("\\.");
        name = pkgSplit[pkgSplit.length - 1];
    }

    @Override
    public BaseElement addToModel(Model model) {
        // For example, with diagram level 2, "a.b.c" has level 3, so a diagram for "a.b" is added
        // instead and that diagram, or an already registered one, is returned. Callers must use
        // the return value.
        int pkgLevel = pkg.split("\\.").length;

        // packages deeper than the diagram level are drawn in their ancestor's diagram
        if (pkgLevel > model.getDiagramPackageLevel()) {
            ClassDiagramElement parent = new ClassDiagramElement(getParentPackageName());
            return parent.addToModel(model);
        }

        // An already registered diagram is returned at once, so it is attached to the annotation
        // element only once.
        BaseElement be = model.getElement(getID());
        if (be != null) {
            return be;
        }

        // add each diagram element to the Annotation Element
        model.getAnnotationElement().addChild(this);
        model.addElement(this);

        return this;
    }

    public int getBoundX() {
        return boundX;
    }

    public void setBoundX(int x) {
        this.boundX = x;
    }

    public int getBoundY() {
        return boundY;
    }

    public void setBoundY(int y) {
        this.boundY = y;
    }

    @Override
    protected String generateID(String pkgName) {
        return "CD." + pkgName;
    }

    @Override
    public int type() {
        return 5;
    }
}
