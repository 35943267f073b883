package de.eltevio.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Knoten eines {@link OCTree}: ein Datenobjekt und seine Kindknoten.
 */
public class OCTreeNode {

    private final Object moData;
    private final List<OCTreeNode> moChildren = new ArrayList<>();

    public OCTreeNode(Object poData) {
        moData = poData;
    }

    public Object getData() {
        return moData;
    }

    /**
     * Die Kindknoten in der Reihenfolge des Einfügens (die Liste selbst).
     */
    public List<OCTreeNode> getChildren() {
        return moChildren;
    }
}
