/*
 * Stand-in for the Gantt chart library com.dlsc.djt (not served anywhere): one node of the tree
 * shown in the table part of a sheet, a component (so it can stand as the parent of dialogs) that
 * the table draws as a row with the node's name. Nodes hang below the table's root; a row is shown
 * when all its parents are open. Nodes can be selected (a row selection); changes are reported to
 * the table so that the sheet redraws.
 */
package com.dlsc.djt.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class DjtTableEntry extends JComponent {

    private static final long serialVersionUID = 1L;

    private DjtTableEntry moParent;

    private final List<DjtTableEntry> moChildren = new ArrayList<>();

    /**
     * Gesetzt nur an der Wurzel; alle anderen Knoten finden die Tabelle über ihre Eltern.
     */
    DjtTable moTable;

    boolean mbOpen = true;

    private boolean mbSelected;

    public DjtTableEntry getParentEntry() {
        return moParent;
    }

    public DjtTableEntry[] getChildren() {
        return moChildren.toArray(new DjtTableEntry[0]);
    }

    /**
     * Hängt poChild als letztes Kind an; ein früherer Elternknoten verliert es.
     */
    public void addChild(DjtTableEntry poChild) {
        if (poChild.moParent != null) {
            poChild.moParent.removeChild(poChild);
        }
        poChild.moParent = this;
        moChildren.add(poChild);
        fireRowsChanged();
    }

    public void removeChild(DjtTableEntry poChild) {
        if (moChildren.remove(poChild)) {
            poChild.moParent = null;
            fireRowsChanged();
        }
    }

    public void removeAllChildren() {
        for (DjtTableEntry loChild : moChildren) {
            loChild.moParent = null;
        }
        moChildren.clear();
        fireRowsChanged();
    }

    /**
     * Die Tabelle, in deren Baum der Knoten hängt, oder null.
     */
    public DjtTable getTable() {
        if (moTable != null) {
            return moTable;
        }
        return moParent != null ? moParent.getTable() : null;
    }

    /**
     * Zeilennummer in der Tabelle: die Wurzel ist Zeile 0, die erste sichtbare Zeile darunter 1;
     * -1, wenn der Knoten nicht sichtbar ist.
     */
    public int getIndex() {
        DjtTable loTable = getTable();
        if (loTable == null) {
            return -1;
        }
        if (this == loTable.getRoot()) {
            return 0;
        }
        int liPos = loTable.getVisibleEntryList().indexOf(this);
        return liPos < 0 ? -1 : liPos + 1;
    }

    /**
     * Kontextmenü der Zeile, vom Popup-Auslöser auf der Zeile gezeigt; null = keines.
     */
    public javax.swing.JPopupMenu getPopupMenu() {
        return null;
    }

    public boolean isSelected() {
        return mbSelected;
    }

    public void select() {
        if (!mbSelected) {
            mbSelected = true;
            fireSelectionChanged();
        }
    }

    public void deselect() {
        if (mbSelected) {
            mbSelected = false;
            fireSelectionChanged();
        }
    }

    /**
     * Zeichnet die Zeile des Knotens neu.
     */
    @Override
    public void repaint() {
        DjtTable loTable = getTable();
        if (loTable != null) {
            loTable.repaint();
        }
    }

    /**
     * Tiefe unter der Wurzel: Kinder der Wurzel haben 0.
     */
    int getDepth() {
        int liDepth = -1;
        for (DjtTableEntry loE = moParent; loE != null; loE = loE.moParent) {
            liDepth++;
        }
        return liDepth;
    }

    List<DjtTableEntry> childList() {
        return moChildren;
    }

    private void fireRowsChanged() {
        DjtTable loTable = getTable();
        if (loTable != null) {
            loTable.fireRowsChanged();
        }
    }

    private void fireSelectionChanged() {
        DjtTable loTable = getTable();
        if (loTable != null) {
            loTable.fireSelectionChanged();
        }
    }
}
