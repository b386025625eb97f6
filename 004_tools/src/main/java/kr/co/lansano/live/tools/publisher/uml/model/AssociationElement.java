/*
 * Root-level relation between two association-end attributes, identified as "E." plus both end IDs
 * joined by an underscore. Adding it to the model registers it once, with no parent.
 */
package kr.co.lansano.live.tools.publisher.uml.model;

import kr.co.lansano.live.tools.publisher.uml.BaseElement;
import kr.co.lansano.live.tools.publisher.uml.Model;

public class AssociationElement extends RelationElement {
    private AssociationAttributeElement fromAttr = null;
    private AssociationAttributeElement toAttr = null;

    /**
     * Both ends must be non-null, because the ID is derived from their IDs here.
     */
    public AssociationElement(AssociationAttributeElement from, AssociationAttributeElement to) {
        fromAttr = from;
        toAttr = to;
        setID(generateID());
    }

    @Override
    public BaseElement addToModel(Model model) {
        BaseElement be = model.getElement(getID());
        if (be != null) {
            return be;
        }

        model.addElement(this);

        return this;
    }

    /**
     * For example, end IDs "X" and "Y" with the delimiter " " give "X Y".
     */
    public String getMemberEndString(String delimeter) {
        return fromAttr.getID() + delimeter + toAttr.getID();
    }

    @Override
    public boolean isRootElement() {
        return true;
    }

    protected String generateID() {
        return "E." + fromAttr.getID() + "_" + toAttr.getID();
    }

    @Override
    public int type() {
        return 12;
    }
}
