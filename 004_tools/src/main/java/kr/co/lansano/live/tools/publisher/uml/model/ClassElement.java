/*
 * A class element identified as "C." plus its qualified name. It also collects the realizations in
 * which it is the client; RealizationElement appends them on its first addition to the model.
 */
package kr.co.lansano.live.tools.publisher.uml.model;

import java.util.ArrayList;
import java.util.List;

public class ClassElement extends PackageElement {
    private List<RealizationElement> dependElements = new ArrayList<>();

    public ClassElement(String pkgName) {
        super(pkgName);
    }

    @Override
    public int type() {
        return 2;
    }

    public void addDependency(RealizationElement re) {
        dependElements.add(re);
    }

    public List<RealizationElement> getDependency() {
        return dependElements;
    }

    /**
     * Returns null, not an empty string, when there are no dependencies. Otherwise the IDs "E.x"
     * and "E.y" with ";" build "E.x;E.y;", and the trailing delimiter is cut off.
     */
    public String getDependencyListString(String delimeter) {
        if (dependElements.size() == 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dependElements.size(); i++) {
            sb.append(dependElements.get(i).getID());
            sb.append(delimeter);
        }

        String ret = sb.toString();
        return ret.substring(0, ret.length() - delimeter.length());
    }

    @Override
    protected String generateID(String pkgName) {
        return "C." + pkgName;
    }
}
