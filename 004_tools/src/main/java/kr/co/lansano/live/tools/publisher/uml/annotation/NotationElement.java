/*
 * Places one package-level element on a class diagram, with an ID of "D." plus that element's
 * package name and an x/y position that defaults to 1000,0. Adding it to the model finds or
 * creates the diagram for the element's package, which may be an ancestor's diagram, and attaches
 * the notation to it.
 */
package kr.co.lansano.live.tools.publisher.uml.annotation;

import kr.co.lansano.live.tools.publisher.uml.BaseElement;
import kr.co.lansano.live.tools.publisher.uml.Model;
import kr.co.lansano.live.tools.publisher.uml.model.PackageElement;

public class NotationElement extends BaseElement {

    private PackageElement representElement = null;
    private ClassDiagramElement parentDiagram = null;

    private int xPos = 1000;
    private int yPos = 0;

    public NotationElement(PackageElement element) {
        representElement = element;
        String pkgName = element.getPackageName();
        this.setID(generateID(pkgName));
    }

    @Override
    public BaseElement addToModel(Model model) {
        BaseElement be = model.getElement(getID());
        if (be != null) {
            return be;
        }

        // The diagram may collapse to an ancestor, so the registered diagram returned by
        // addToModel becomes the parent.
        ClassDiagramElement cde = new ClassDiagramElement(representElement.getPackageName());
        cde = (ClassDiagramElement) cde.addToModel(model);

        cde.addChild(this);
        model.addElement(this);
        // This is set only on the instance that is actually registered; a duplicate returns the
        // existing element early and keeps a null diagram.
        parentDiagram = cde;

        return this;
    }

    public ClassDiagramElement getDiagramElement() {
        return parentDiagram;
    }

    public PackageElement getRepresentElement() {
        return representElement;
    }

    public void setBoundX(int x) {
        this.xPos = x;
    }

    public int getBoundX() {
        return this.xPos;
    }

    public void setBoundY(int y) {
        this.yPos = y;
    }

    public int getBoundY() {
        return this.yPos;
    }

    @Override
    protected String generateID(String pkgName) {
        return "D." + pkgName;
    }

    @Override
    public int type() {
        return 6;
    }
}
