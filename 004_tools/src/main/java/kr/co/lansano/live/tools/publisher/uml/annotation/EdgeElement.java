/*
 * Links two diagram notations as the drawn form of one model relation. All three are fixed at
 * construction and only read afterwards, and no ID is assigned here.
 */
package kr.co.lansano.live.tools.publisher.uml.annotation;

import kr.co.lansano.live.tools.publisher.uml.BaseElement;
import kr.co.lansano.live.tools.publisher.uml.model.RelationElement;

public class EdgeElement extends BaseElement {
    private NotationElement source = null;
    private NotationElement target = null;
    private RelationElement relation = null;

    public EdgeElement(NotationElement s, NotationElement e, RelationElement re) {
        source = s;
        target = e;
        relation = re;
    }

    public NotationElement getSource() {
        return source;
    }

    public NotationElement getTarget() {
        return target;
    }

    public RelationElement getRelation() {
        return relation;
    }

    @Override
    public int type() {
        return 10;
    }
}
