package de.eltevio.planout.common.Visualisierung;

import com.dlsc.djt.gantt.DjtSheet;
import com.dlsc.djt.table.DjtTable;
import com.dlsc.djt.table.DjtTableEntry;

import de.eltevio.planout.common.dataObject.POEnumViewClass;
import de.eltevio.planout.common.dataObject.POViewShortInfo;
import de.eltevio.planout.common.visitor.POVisitor;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Blatt der Planungsoberfläche, das Datenobjekte als Zeilen (Diagramme) zeigt. Es gehört zu einem
 * Planungsfenster, zeigt eine Ansicht (POViewShortInfo) und merkt sich ungespeicherte Änderungen.
 */
public class JPODjtSheet extends DjtSheet {

    private static final long serialVersionUID = 1L;

    private JPODjtFrame moFrame;

    private POViewShortInfo moViewShortInfo = new POViewShortInfo();

    private POEnumViewClass moViewClass = POEnumViewClass.MULTI_PROJECT;

    private boolean mbReadOnly = false;

    private boolean mbChanged = false;

    /**
     * Die Zeilen des Blatts je Datenobjekt.
     */
    private final Map<JPOInterfaceObject, JPODjtDataDiagram> moDiagrams = new IdentityHashMap<>();

    public JPODjtSheet() {
        this(null);
    }

    public JPODjtSheet(String pstrName) {
        super(pstrName);
    }

    @Override
    protected DjtTable createTable() {
        return new JPODjtTable();
    }

    @Override
    public JPODjtTable getTable() {
        return (JPODjtTable) super.getTable();
    }

    /**
     * Das Planungsfenster des Blatts (über das Gantt-Diagramm, sonst das gesetzte).
     */
    public JPODjtFrame getFrame() {
        if (getGanttChart() instanceof JPODjtGanttChart && ((JPODjtGanttChart) getGanttChart()).getFrame() != null) {
            return ((JPODjtGanttChart) getGanttChart()).getFrame();
        }
        return moFrame;
    }

    public void setFrame(JPODjtFrame poFrame) {
        moFrame = poFrame;
    }

    public POViewShortInfo getViewShortInfo() {
        return moViewShortInfo;
    }

    public void setViewShortInfo(POViewShortInfo poInfo) {
        moViewShortInfo = poInfo == null ? new POViewShortInfo() : poInfo;
    }

    public POEnumViewClass getViewClass() {
        return moViewClass;
    }

    /**
     * Stellt das Blatt auf die Ansichtsart um (ein Projekt oder mehrere).
     */
    public void changeViewClass(POEnumViewClass poViewClass) {
        moViewClass = poViewClass;
    }

    public boolean isReadOnly() {
        return mbReadOnly;
    }

    public void setReadOnly(boolean pbReadOnly) {
        mbReadOnly = pbReadOnly;
    }

    public boolean isChanged() {
        return mbChanged;
    }

    public void setChanged(boolean pbChanged) {
        mbChanged = pbChanged;
    }

    /**
     * Das abhängige Ressourcenblatt (unter dem Gantt-Blatt); null, wenn es keines gibt.
     */
    public JPODjtResourceSheet hasDependentResourceSheet() {
        return getFrame() != null ? getFrame().getResourceSheet() : null;
    }

    /**
     * Nimmt die Zeile in das Blatt auf: unter der Zeile des übergeordneten Vorgangs, sonst oben.
     */
    public void addDiagram(JPODjtDataDiagram poDiagram) {
        JPOInterfaceObject loData = poDiagram.getDataObject();
        if (poDiagram.getParentEntry() == null && loData instanceof JPOGanttProcess) {
            JPODjtDataDiagram loParent = getDiagram(((JPOGanttProcess) loData).getParentProcess());
            if (loParent != null && loParent != poDiagram) {
                loParent.addChild(poDiagram);
            }
        }
        moDiagrams.put(loData, poDiagram);
        super.addDiagram(poDiagram);
    }

    /**
     * Nimmt die Zeile und ihre Unterzeilen aus dem Blatt.
     */
    public void removeDiagram(JPODjtDataDiagram poDiagram) {
        for (DjtTableEntry loChild : poDiagram.getChildren()) {
            if (loChild instanceof JPODjtDataDiagram) {
                removeDiagram((JPODjtDataDiagram) loChild);
            }
        }
        moDiagrams.remove(poDiagram.getDataObject());
        if (poDiagram.getParentEntry() != null) {
            poDiagram.getParentEntry().removeChild(poDiagram);
        }
        super.removeDiagram(poDiagram);
    }

    /**
     * Die Zeile des Datenobjekts oder null.
     */
    public JPODjtDataDiagram getDiagram(Object poData) {
        return poData == null ? null : moDiagrams.get(poData);
    }

    /**
     * Die Zeilen des Blatts in Baumreihenfolge (auch die geschlossener Äste).
     */
    public List<JPODjtDataDiagram> getDiagrams() {
        List<JPODjtDataDiagram> loList = new ArrayList<>();
        for (DjtTableEntry loEntry : getTable().getEntries()) {
            if (loEntry instanceof JPODjtDataDiagram) {
                loList.add((JPODjtDataDiagram) loEntry);
            }
        }
        return loList;
    }

    /**
     * Nimmt alle Zeilen aus dem Blatt.
     */
    public void removeAllDiagrams() {
        for (JPODjtDataDiagram loDiag : getDiagrams()) {
            if (loDiag.getParentEntry() == getTable().getRoot()) {
                removeDiagram(loDiag);
            }
        }
        moDiagrams.clear();
    }

    /**
     * Lässt den Besucher alle Zeilen in Baumreihenfolge besuchen, bis er fertig ist.
     */
    public void executeVisitorOnGanttDiagram(POVisitor poVisitor) throws Exception {
        for (JPODjtDataDiagram loDiag : getDiagrams()) {
            if (poVisitor.isDone()) {
                return;
            }
            poVisitor.visitDiagram(loDiag);
        }
    }

    /**
     * Zeichnet die Zeilen neu (Name und Termine aus ihren Datenobjekten).
     */
    public void refreshAllDiagrams() {
        for (JPODjtDataDiagram loDiag : getDiagrams()) {
            loDiag.refreshVisualObjects();
        }
        repaint();
    }
}
