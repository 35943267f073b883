/*
 * Stand-in for the Gantt chart library com.dlsc.djt (not served anywhere): one row of a sheet. As
 * a table entry it is a node of the sheet's table tree (the table shows its name); in the
 * diagram panel it holds the entries drawn as bars in its row. A diagram belongs to the sheet it
 * was added to, or else to the sheet of its parent diagram.
 */
package com.dlsc.djt.gantt;

import java.util.ArrayList;
import java.util.List;

import com.dlsc.djt.table.DjtTable;
import com.dlsc.djt.table.DjtTableEntry;

public class DjtDiagram extends DjtTableEntry {

    DjtSheet moSheet;

    private final List<DjtDiagramEntry> moEntries = new ArrayList<>();

    public DjtSheet getSheet() {
        if (moSheet != null) {
            return moSheet;
        }
        return getParentEntry() instanceof DjtDiagram ? ((DjtDiagram) getParentEntry()).getSheet() : null;
    }

    @Override
    public DjtTable getTable() {
        DjtSheet loSheet = getSheet();
        return loSheet != null ? loSheet.getTable() : super.getTable();
    }

    public void addEntry(DjtDiagramEntry poEntry) {
        if (poEntry.moDiagram != null && poEntry.moDiagram != this) {
            poEntry.moDiagram.removeEntry(poEntry);
        }
        if (!moEntries.contains(poEntry)) {
            moEntries.add(poEntry);
        }
        poEntry.moDiagram = this;
        refreshSheet();
    }

    public void removeEntry(DjtDiagramEntry poEntry) {
        if (moEntries.remove(poEntry)) {
            poEntry.moDiagram = null;
            if (poEntry.getParent() != null) {
                poEntry.getParent().remove(poEntry);
            }
            refreshSheet();
        }
    }

    public void removeAllEntries() {
        for (DjtDiagramEntry loEntry : new ArrayList<>(moEntries)) {
            removeEntry(loEntry);
        }
    }

    public DjtDiagramEntry[] getEntries() {
        return moEntries.toArray(new DjtDiagramEntry[0]);
    }

    /**
     * Der (erste) Eintrag des Diagramms oder null.
     */
    public DjtDiagramEntry getEntry() {
        return moEntries.isEmpty() ? null : moEntries.get(0);
    }

    private void refreshSheet() {
        DjtSheet loSheet = getSheet();
        if (loSheet != null) {
            loSheet.refresh();
        }
    }
}
