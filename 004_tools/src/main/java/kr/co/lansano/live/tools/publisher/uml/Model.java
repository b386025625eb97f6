package kr.co.lansano.live.tools.publisher.uml;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kr.co.lansano.live.tools.publisher.uml.annotation.AnnotationElement;
import kr.co.lansano.live.tools.publisher.uml.visitor.ModelVisitor;

/**
 * 모델의 엘리먼트들을 ID로 관리하고 루트 엘리먼트부터 방문자를 방문시킨다.
 */
public class Model {
    /* Type 상수 */
    /** annotation name definition. */
    public static final String ANNOTATION_SOURCE_NAME = "uml2.diagrams";

    public static final int MODEL_TYPE = 0;
    public static final int PACKAGE_TYPE = 1;
    public static final int CLASS_TYPE = 2;
    public static final int INTERFACE_TYPE = 3;
    public static final int ANNOTATION_TYPE = 4;
    public static final int CLASSDIAGRAM_TYPE = 5;
    public static final int NOTATION_TYPE = 6;
    public static final int OPERATION_TYPE = 7;
    public static final int ATTRIBUTE_TYPE = 8;
    public static final int REALIZATION_TYPE = 9;
    public static final int EDGE_TYPE = 10;
    public static final int ASSOCIATION_ATTRIBUTE_TYPE = 11;
    public static final int ASSOCIATION_TYPE = 12;

    /** ID별 엘리먼트 맵. */
    private Map<String, BaseElement> elementMap = new HashMap<String, BaseElement>();

    /** 모델 패키지. */
    private String packageName = "himed.his.com.comlib";

    /** Diagram 패키지 레벨. */
    private int diagramPackageLevel = 5; //-Diagram이 있는 패키지 Level 0=model

    /** 루트 엘리먼트. */
    private BaseElement rootElement = new BaseElement();

    /** 모델명. */
    private String modelName = null;

    /**
     * @param name
     * @param pkg
     */
    public Model(String name, String pkg) {
        modelName = name;
        // The root is not put into elementMap, so getElement cannot find it by the model name.
        rootElement = new BaseElement(modelName);

        packageName = pkg;
        // The segment count plus one for the model level, e.g. "himed.his.com.comlib" has 4
        // segments, giving level 5 with level 0 being the model.
        diagramPackageLevel = pkg.split("\\.").length + 1; //-1은 모델이름
        // Registered first under this name, and getAnnotationElement looks it up by the same name,
        // so its ID must equal ANNOTATION_SOURCE_NAME.
        addElement(new AnnotationElement(ANNOTATION_SOURCE_NAME));
    }

    /**
     * name
     * <pre>
     *  1. MethodComment - 모델명을 반환한다.
     * </pre>
     * @return modelName
     */
    public String name() {
        return modelName;
    }

    /**
     * getElement
     * <pre>
     * 1. MethodComment - 운형ID에 해당하는  Element를 구한다.
     * </pre>
     * @param id
     * @return id에 해당하는 xmiElement Return
     */
    public BaseElement getElement(String id) {
        return elementMap.get(id);
    }

    /*Operations*/

    /**
     * @return the packageName
     */
    public String getModelPackage() {
        return packageName;
    }

    /**
     * @return the diagramPackageLevel
     */
    public int getDiagramPackageLevel() {
        return diagramPackageLevel;
    }

    /**
     * @return annotation 엘리먼트
     */
    public AnnotationElement getAnnotationElement() {
        // addElement keeps the first element per ID, so a later element with this ID cannot
        // replace the annotation added in the constructor.
        return (AnnotationElement) elementMap.get(ANNOTATION_SOURCE_NAME);
    }

    /**
     * addElement
     * <pre>
     * 1. MethodComment - 엘리먼트를 추가한다.
     * 2. 처리개요- 
     *   1) 엘리먼트를 맵에 등록한다.
     *   2) root Element일 경우 rootElement의 자식으로 등록한다.
     * </pre>
     * @param elem 추가할 엘리먼트
     * @return 추가된 엘리먼트, 이미 같은 ID가 있으면 기존 엘리먼트
     */
    public BaseElement addElement(BaseElement elem) {

        // The first element per ID wins; callers must use the returned element, because the
        // rejected one's children are not merged.
        if (hasElement(elem.getID())) {
            //-- 이미 존재하는 경우 기존 엘리먼트를 반환
            return elementMap.get(elem.getID());
        } else {
            elementMap.put(elem.getID(), elem);
            // Only root elements are attached to the tree; others sit in the map and are reached
            // by visit only through addChild.
            if (elem.isRootElement()) {
                //-- root Element는 자식으로 등록
                rootElement.addChild(elem);
            }

            return elem;
        }
    }

    /**
     * hasElement
     * <pre>
     * 1. MethodComment - 운형ID에 해당하는  Element가 존재하는지 확인한다.
     * </pre>
     * @param id
     * @return boolean
     */
    public boolean hasElement(String id) {
        return elementMap.containsKey(id);
    }

    /**
     * visit
     * <pre>
     * 1. MethodComment - 최초부터 각 엘리먼트를 방문자를 방문시킨다.
     * </pre>
     * @param visitor 
     * @param backward true일 경우 방문순서가 뒤순서부터 방문된다.
     * @throws IOException 
     */
    public void visit(ModelVisitor visitor, boolean backward)
            throws IOException {
        // The unnamed-type root itself is visited too, so visitors see it before and after all
        // other elements.
        rootElement.visit(visitor, backward);
    }
}
