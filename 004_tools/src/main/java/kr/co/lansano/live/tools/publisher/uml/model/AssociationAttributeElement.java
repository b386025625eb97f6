/*
 * An attribute forming one end of an association, named with a leading underscore, so "count"
 * becomes "_count", and linked back to its AssociationElement.
 */
package kr.co.lansano.live.tools.publisher.uml.model;

public class AssociationAttributeElement extends AttributeElement {
    private AssociationElement association = null;

    public AssociationAttributeElement(AttributeElement derived) {
        super("_" + derived.getName());                             // to configure ID

        this.setAttributeType(derived.getAttributeType());
        this.visibility = derived.getVisibility();
    }

    /**
     * Built from a type rather than an attribute: the type itself becomes the attribute type, and
     * the visibility is private.
     */
    public AssociationAttributeElement(PackageElement derived) {
        super("_" + derived.getName());

        this.setAttributeType(derived);
        this.setPrivate();
    }

    public void setAssociation(AssociationElement ase) {
        this.association = ase;
    }

    public AssociationElement getAssociation() {
        return this.association;
    }

    @Override
    public int type() {
        return 11;
    }
}
