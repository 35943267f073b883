package de.eltevio.common.util;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Baum von Datenobjekten (z.B. der Ressourcenbaum): jedes Objekt steht in genau einem
 * {@link OCTreeNode}; Objekte ohne Elternobjekt sind Wurzeln.
 */
public class OCTree {

    private final OCTreeNode moRoot = new OCTreeNode(null);
    private final Map<Object, OCTreeNode> moNodes = new IdentityHashMap<>();

    /**
     * Hängt poData unter poParent ein (null: als Wurzel); ein unbekanntes Elternobjekt wird
     * zuvor als Wurzel angelegt.
     */
    public OCTreeNode add(Object poParent, Object poData) {
        OCTreeNode loParent = moRoot;
        if (null != poParent) {
            loParent = moNodes.get(poParent);
            if (null == loParent) {
                loParent = add(null, poParent);
            }
        }
        OCTreeNode loNode = new OCTreeNode(poData);
        loParent.getChildren().add(loNode);
        moNodes.put(poData, loNode);
        return loNode;
    }

    /**
     * true, wenn poData im Baum steht.
     */
    public boolean contains(Object poData) {
        return moNodes.containsKey(poData);
    }

    /**
     * Die Kindknoten des Knotens von poData (null: die Wurzelknoten); leer für ein unbekanntes
     * Objekt.
     */
    public Collection<OCTreeNode> getChildren(Object poData) {
        OCTreeNode loNode = null == poData ? moRoot : moNodes.get(poData);
        return null == loNode ? Collections.<OCTreeNode>emptyList() : loNode.getChildren();
    }

    /**
     * Die Datenobjekte der direkten Kinder von poData in umgekehrter Reihenfolge; leer für ein
     * unbekanntes Objekt oder ein Blatt.
     */
    public Vector<Object> getChildsReverseOrder(Object poData) {
        Vector<Object> loResult = new Vector<>();
        for (OCTreeNode loChild : getChildren(poData)) {
            loResult.add(0, loChild.getData());
        }
        return loResult;
    }
}
