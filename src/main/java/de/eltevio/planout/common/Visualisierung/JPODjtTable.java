package de.eltevio.planout.common.Visualisierung;

import com.dlsc.djt.table.DjtCategoryEditor;
import com.dlsc.djt.table.DjtTable;
import com.dlsc.djt.table.DjtTableEntry;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Tabelle eines Planungsblatts: der Baum der Zeilen, dazu die Spalten-Editoren (Kategorien), die
 * eine Zelle zum Bearbeiten öffnen.
 */
public class JPODjtTable extends DjtTable {

    private static final long serialVersionUID = 1L;

    /**
     * Editoren der Spalten (Spalte 0 = erste Spalte nach dem Namen).
     */
    private final List<DjtCategoryEditor> moColumns = new ArrayList<>();

    public void addCategoryEditor(DjtCategoryEditor poEditor) {
        moColumns.add(poEditor);
    }

    public List<DjtCategoryEditor> getCategoryEditors() {
        return moColumns;
    }

    /**
     * Öffnet den Editor der Spalte piColumn - 1 in der Zeile piRow (1 = erste Zeile): an die Zeile
     * gebunden, über der Zeile platziert und fokussiert. Ohne Zeile, Spalte oder bei nicht
     * bearbeitbarer Zelle geschieht nichts.
     */
    public void focusValueEditor(int piRow, int piColumn) {
        hideCategoryEditors();
        DjtTableEntry[] loRows = getVisibleEntries();
        int liCol = piColumn - 1;
        if (piRow < 1 || piRow > loRows.length || liCol < 0 || liCol >= moColumns.size()) {
            return;
        }
        DjtTableEntry loRow = loRows[piRow - 1];
        if (!(loRow instanceof JPODjtDataDiagram)) {
            return;
        }
        JPODjtDataDiagram loDiag = (JPODjtDataDiagram) loRow;
        DjtCategoryEditor loEditor = moColumns.get(liCol);
        if (!loDiag.isTableEditable() || !loEditor.isEditable(loDiag.getDataObject())) {
            return;
        }
        loEditor.setTableEntry(loDiag, liCol, loEditor.getEditorValue(loDiag.getDataObject()));
        if (loEditor instanceof Component) {
            Component loComp = (Component) loEditor;
            add(loComp, 0);
            loComp.setBounds(getWidth() / 2, (piRow - 1) * getRowHeight(), getWidth() / 2, getRowHeight());
            loComp.requestFocusInWindow();
            repaint();
        }
    }

    /**
     * Ordnet die Geschwister jeder Ebene nach ihrer Positionsnummer (Sortiernummer).
     */
    public void setPosNrOrdering() {
        sortChildren(getRoot());
    }

    private static void sortChildren(DjtTableEntry poParent) {
        DjtTableEntry[] loChildren = poParent.getChildren();
        if (loChildren.length == 0) {
            return;
        }
        List<DjtTableEntry> loSorted = new ArrayList<>(List.of(loChildren));
        loSorted.sort(Comparator.comparingInt(JPODjtTable::posNr));
        if (!loSorted.equals(List.of(loChildren))) {
            poParent.removeAllChildren();
            for (DjtTableEntry loChild : loSorted) {
                poParent.addChild(loChild);
            }
        }
        for (DjtTableEntry loChild : loSorted) {
            sortChildren(loChild);
        }
    }

    private static int posNr(DjtTableEntry poEntry) {
        if (poEntry instanceof JPODjtDataDiagram && ((JPODjtDataDiagram) poEntry).getDataObject() instanceof JPOGanttProcess) {
            return ((JPOGanttProcess) ((JPODjtDataDiagram) poEntry).getDataObject()).getSortNumber();
        }
        return Integer.MAX_VALUE;
    }
}
