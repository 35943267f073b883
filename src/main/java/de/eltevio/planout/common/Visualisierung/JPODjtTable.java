package de.eltevio.planout.common.Visualisierung;

import com.dlsc.djt.table.DjtCategoryEditor;
import com.dlsc.djt.table.DjtTable;
import com.dlsc.djt.table.DjtTableEntry;

import de.eltevio.planout.common.Visualisierung.djt.POFormattedTableValue;
import de.eltevio.planout.python.userexit.TaskFormatGanttTableValue;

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

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(JPODjtTable.class);

    /**
     * Editoren der Spalten (Spalte 0 = erste Spalte nach dem Namen).
     */
    private final List<DjtCategoryEditor> moColumns = new ArrayList<>();

    /**
     * Zahl der gezeigten Spalten (die ersten Editoren).
     */
    private int miVisibleColumns = 3;

    /** User Exit, der Zellwerte von Vorgängen ersetzen kann (einmal angelegt) */
    private TaskFormatGanttTableValue moFormatExit = null;

    public void addCategoryEditor(DjtCategoryEditor poEditor) {
        moColumns.add(poEditor);
        revalidate();
    }

    /**
     * Tabelle, deren Breite diese mindestens annimmt (damit die Zeitachsen untereinander liegender
     * Blätter fluchten); null: keine.
     */
    private java.util.function.Supplier<DjtTable> moWidthSource = null;

    public void setWidthSource(java.util.function.Supplier<DjtTable> poSource) {
        moWidthSource = poSource;
    }

    @Override
    public java.awt.Dimension getPreferredSize() {
        java.awt.Dimension loSize = super.getPreferredSize();
        DjtTable loSource = moWidthSource == null ? null : moWidthSource.get();
        if (loSource != null && loSource != this) {
            loSize.width = Math.max(loSize.width, loSource.getPreferredSize().width);
        }
        return loSize;
    }

    public void setVisibleColumnCount(int piCount) {
        miVisibleColumns = piCount;
        revalidate();
        repaint();
    }

    @Override
    public int getColumnCount() {
        return Math.min(miVisibleColumns, moColumns.size());
    }

    /**
     * Name der Spalte: der Name des Editors, sonst seine Klasse ohne "POTableInput".
     */
    @Override
    public String getColumnName(int piColumn) {
        DjtCategoryEditor loEditor = moColumns.get(piColumn);
        if (loEditor instanceof Component && ((Component) loEditor).getName() != null) {
            return ((Component) loEditor).getName();
        }
        return loEditor.getClass().getSimpleName().replace("POTableInput", "");
    }

    /**
     * Wert des Datenobjekts der Zeile in der Spalte (Datum als TT.MM.JJJJ).
     */
    @Override
    public Object getCellValue(DjtTableEntry poEntry, int piColumn) {
        if (!(poEntry instanceof JPODjtDataDiagram)) {
            return null;
        }
        Object loValue;
        try {
            loValue = moColumns.get(piColumn).getEditorValue(((JPODjtDataDiagram) poEntry).getDataObject());
        } catch (RuntimeException ex) {
            // z.B. ohne Arbeitskalender: die Zelle bleibt leer, die übrigen Zeilen werden gezeichnet
            LOG.debug("Wert der Spalte " + piColumn + " nicht lesbar", ex);
            return null;
        }
        if (loValue instanceof java.util.Date) {
            loValue = new java.text.SimpleDateFormat("dd.MM.yyyy").format(loValue);
        }
        // der User Exit darf den Wert eines Vorgangs ersetzen
        Object loData = ((JPODjtDataDiagram) poEntry).getDataObject();
        if (loData instanceof JPOInterfaceProcess) {
            if (moFormatExit == null) {
                moFormatExit = new TaskFormatGanttTableValue();
            }
            POFormattedTableValue loReplacement = moFormatExit.formatReplacementObject(loValue, ((JPOInterfaceProcess) loData).getPyWrapper());
            if (loReplacement != null) {
                return loReplacement;
            }
        }
        return loValue;
    }

    @Override
    protected void cellClicked(int piRow, int piColumn) {
        focusValueEditor(piRow, piColumn + 1);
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
            // mindestens so breit, wie der Editor es braucht (z.B. Beschriftung und Auswahl mit dem längsten Namen)
            loComp.setBounds(getColumnX(liCol), (piRow - 1) * getRowHeight(),
                    Math.max(Math.max(getColumnWidth(liCol), 120), loComp.getPreferredSize().width), getRowHeight());
            // ein Editor aus mehreren Teilen (z.B. Beschriftung und Auswahl) legt sie in den neuen Grenzen aus
            loComp.validate();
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
