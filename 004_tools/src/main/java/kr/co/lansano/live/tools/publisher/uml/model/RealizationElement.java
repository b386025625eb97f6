/*
 * A relation from a class (the client) to the interface it realizes, identified as "E." plus the
 * client ID, an underscore and the supplier ID, such as "E.C.a.Foo_I.a.Bar".
 */
package kr.co.lansano.live.tools.publisher.uml.model;

import kr.co.lansano.live.tools.publisher.uml.BaseElement;
import kr.co.lansano.live.tools.publisher.uml.Model;

public class RealizationElement extends RelationElement {
    private InterfaceElement supplier = null;
    private ClassElement client = null;

    public RealizationElement(InterfaceElement inf, ClassElement clz) {
        supplier = inf;
        client = clz;
        setID(generateID());
    }

    @Override
    public BaseElement addToModel(Model model) {
        BaseElement be = model.getElement(getID());
        if (be != null) {
            return be;
        }

        // Only the first registration appends to the client's dependency list, so re-adding an
        // equal realization leaves no duplicate there.
        model.addElement(this);
        this.client.addDependency(this);

        return this;
    }

    public InterfaceElement getSupplier() {
        return supplier;
    }

    public ClassElement getClient() {
        return client;
    }

    protected String generateID() {
        return "E." + client.getID() + "_" + supplier.getID();
    }

    @Override
    public int type() {
        return 9;
    }
}
