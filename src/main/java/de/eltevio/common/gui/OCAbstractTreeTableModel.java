package de.eltevio.common.gui;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

/**
 * Grundlage der Modelle einer {@link OCTreeTable} (auf dem AbstractTreeTableModel von swingx):
 * Unterklassen liefern Kinder, Spalten und Werte; Strukturänderungen melden sie mit
 * fireTreeStructureChanged.
 */
public abstract class OCAbstractTreeTableModel extends AbstractTreeTableModel implements OCTreeTableModel {

    public OCAbstractTreeTableModel(Object poRoot) {
        super(poRoot);
    }

    @Override
    public int getIndexOfChild(Object poParent, Object poChild) {
        if (poParent == null || poChild == null) {
            return -1;
        }
        for (int i = 0; i < getChildCount(poParent); i++) {
            if (getChild(poParent, i) == poChild) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Meldet, dass sich der Teilbaum unter dem Pfad poPath (von der Wurzel an) geändert hat;
     * Kindindizes und Kinder werden nicht gebraucht, der Teilbaum wird ganz neu gelesen.
     */
    protected void fireTreeStructureChanged(Object poSource, Object[] poPath, int[] piChildIndices, Object[] poChildren) {
        modelSupport.fireTreeStructureChanged(new TreePath(poPath));
    }
}
