/*
 * A named attribute of a model type, with a visibility code and an optional type. generateID
 * ignores its argument and returns "ATTR." plus the next number from a static counter that
 * subclasses share.
 */
package kr.co.lansano.live.tools.publisher.uml.model;

import kr.co.lansano.live.tools.publisher.uml.BaseElement;

public class AttributeElement extends BaseElement {
    /**
     * Incremented on every generateID call by this class and by OperationElement, so attribute and
     * operation numbers interleave, for example ATTR.1 and then OP.2.
     */
    protected static int idGenCount = 1;

    public static final int VISIBILITY_PUBLIC = 0;
    public static final int VISIBILITY_PROTECTED = 1;
    public static final int VISIBILITY_PRIVATE = 2;

    private String name = null;
    protected PackageElement attrType = null;
    /**
     * Defaults to public; getVisibilityString maps any value other than the three constants to
     * "package".
     */
    protected int visibility = VISIBILITY_PUBLIC;

    public AttributeElement(String attrName) {
        super(attrName);
        name = attrName;
    }

    public String getName() {
        return name;
    }

    public void setPublic() {
        this.visibility = VISIBILITY_PUBLIC;
    }

    public void setProtected() {
        this.visibility = VISIBILITY_PROTECTED;
    }

    public void setPrivate() {
        this.visibility = VISIBILITY_PRIVATE;
    }

    public int getVisibility() {
        return visibility;
    }

    /**
     * The type is stored as given and stays null if it is never set.
     */
    public void setAttributeType(PackageElement pe) {
        this.attrType = pe;
    }

    public PackageElement getAttributeType() {
        return this.attrType;
    }

    public String getVisibilityString() {
        String ret = "package";

        switch (this.visibility) {
            case VISIBILITY_PRIVATE:
                ret = "private";
                break;
            case VISIBILITY_PROTECTED:
                ret = "protected";
                break;
            case VISIBILITY_PUBLIC:
                ret = "public";
                break;
            default:
                break;
        }

        return ret;
    }

    @Override
    protected String generateID(String pkgName) {
        return "ATTR." + (idGenCount++);
    }

    @Override
    public int type() {
        return 8;
    }
}
