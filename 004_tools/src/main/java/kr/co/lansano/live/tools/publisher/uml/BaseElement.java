package kr.co.lansano.live.tools.publisher.uml;

import java.util.ArrayList;
import java.util.List;

import kr.co.lansano.live.tools.publisher.uml.visitor.ModelVisitor;

/**
 * 알고리즘 시나리오 상의 기본이 되는 운형 정보를 나타낸다.
 * 모든 Element는 이를 기반으로 한다.
 */
public class BaseElement {
    /** 엘리먼트 타입 상수 (type() 값, Model.*_TYPE 과 같다). */
    public static final int MODEL = 0;
    /**
     * Only the numeric values match Model; the names differ at 9 and 11, so compare type() by
     * value.
     */
    public static final int PACKAGE = 1;
    public static final int CLASS = 2;
    public static final int INTERFACE = 3;
    public static final int ANNOTATION = 4;
    public static final int CLASSDIAGRAM = 5;
    public static final int NOTATION = 6;
    public static final int OPERATION = 7;
    public static final int ATTRIBUTE = 8;
    public static final int DEPENDENCY = 9;
    public static final int EDGE = 10;
    public static final int DERIVEATTRIBUTE = 11;
    public static final int ASSOCIATION = 12;

    //-------------------------------------------------------------------

    //--  Object Field --//
    /* XMI ID(Element ID) */
    protected String xmiID = "";
    /*부모-자식 관계를 나타내기 위한 List : 1개의 부모, 여러개의 자식*/
    protected List<BaseElement> children = new ArrayList<BaseElement>();
    protected BaseElement parent = null;

    //-----------------------------------------------------// Constructor
    /**
     * Creates a new instance of BaseElement
     */
    public BaseElement(String name) {
        // generateID is overridable and runs inside this constructor, so an override runs before
        // the subclass's own field initializers.
        xmiID = generateID(name);
    }

    /**
     * Leaves the ID as "", which is also what toString returns.
     */
    public BaseElement() {
    }

    //----------------------------------------------------//  Methods
    /**
     * @return the xmiID
     */
    public String getID() {
        return xmiID;
    }

    /**
     * xmi ID를 설정한다.
     * @param id
     */
    protected void setID(String id) {
        this.xmiID = id;
    }

    /**
     * addChild
     * <pre>
     * 1. MethodComment - 자식엘리먼트를 추가한다.
     * 2. 처리개요- 
     *     1) 자식엘리먼트를 등록하고 자식엘리먼트의 부모를 현재의 엘리먼트로 설정한다.
     * </pre>
     * @param elem
     */
    public void addChild(BaseElement elem) {
        // The element is not removed from a former parent's list; adding it twice leaves it in
        // both lists and visits it twice, while parent points to the last adder.
        children.add(elem);
        elem.parent = this; //set  parent Element 
    }

    /**
     * @return the number of children
     */
    public int countChild() {
        return children.size();
    }

    /**
     * @return 부모 엘리먼트
     */
    public BaseElement getParent() {
        return parent;
    }

    /**
     * @return the type of the Element
     */
    public int type() {
        // Subclasses override this; the base element reports the model type, 0.
        return Model.MODEL_TYPE;
    }

    /**
     * addToModel
     * <pre>
     * 1. MethodComment - 
     *     Template Method Pattern : Element 마다 추가되는 로직이 상이한데 이를 현재 그대로  사용하기 위함
     * </pre>
     * @param model
     * @return model에 자신을 등록하고 자신의 메타 엘리먼트를 반환한다.
     */
    public BaseElement addToModel(Model model) {
        // The base element registers nothing and returns itself.
        return this;
    }

    /**
     * isRootElement
     * <pre>
     * 1. MethodComment - 자신이 루트우형인지 확인한다.
     * 2. 처리개요- 
     *     1) default는 false임
     * </pre>
     * @return 루트 엘리먼트 여부
     */
    public boolean isRootElement() {
        return false;
    }

    /**
     * generateID
     * <pre>
     * 1. MethodComment - 엘리먼트의 ID를 생성한다.
     * 2. 처리개요- 
     *     1) 이름을 검색키로 사용할수 있게 이름을 그대로 반환한다. 
     * </pre>
     * @param name
     * @return 생성된 ID
     */
    protected String generateID(String name) {
        return name;
    }

    /**
     * visit
     * <pre>
     * 1. MethodComment - 자신의 구조를 따라 방문자를 방문시킨다.
     * 2. 처리개요- 
     *     1) 먼저 자신에 대해 beforeVisit을 호출하고 자식들을 내려가며 방문자를 방문시킨후 자신에 대해 afterVisit을 호출한다.
     * </pre>
     * @param visitor 방문할 방문자
     * @param backward false일 경우 자식을 순서대로, true일 경우 자식을 역순으로 방문
     */
    public void visit(ModelVisitor visitor, boolean backward) {
        // Order is beforeVisit, then children depth-first, then afterVisit. The backward flag
        // reverses only sibling order, at every level.
        visitor.beforeVisit(this);
        if (backward) {
            //-- 자식을 역순으로 방문
            for (int i = children.size() - 1; i >= 0; i--) {
                children.get(i).visit(visitor, backward);
            }
        } else {
            //-- 자식을 순서대로 방문
            for (int i = 0; i < children.size(); i++) {
                children.get(i).visit(visitor, backward);
            }
        }
        visitor.afterVisit(this);
    }

    @Override
    public String toString() {
        return getID();
    }
}
