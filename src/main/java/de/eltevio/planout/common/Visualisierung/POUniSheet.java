package de.eltevio.planout.common.Visualisierung;

import com.dlsc.djt.gantt.DjtDiagram;

/**
 * Das universelle Blatt der Planung: zeigt ein Projekt (Projektansicht) oder mehrere
 * (Mehrprojektansicht) und legt neue Vorgänge an.
 */
public class POUniSheet extends JPODjtGanttSheet {

    private static final long serialVersionUID = 1L;

    private static final long DAY = 24L * 60 * 60 * 1000;

    public POUniSheet() {
        this(null);
    }

    public POUniSheet(String pstrName) {
        super(pstrName);
    }

    /**
     * Zeigt das Projekt neu (nach Änderungen seiner Struktur), die Zeilen nach Position geordnet.
     */
    public void reAddProject(JPOGanttProject poProject) {
        removeProject(poProject);
        addProject(poProject);
        getTable().setPosNrOrdering();
    }

    /**
     * Legt einen neuen Vorgang zur ausgewählten Zeile an: an einem Projekt als letzten
     * Untervorgang, an einem Vorgang als Geschwister dahinter (pbInsertAtEnd) bzw. davor.
     *
     * @return die Zeile des neuen Vorgangs; null ohne ausgewählte Zeile oder wenn das Blatt
     *         schreibgeschützt ist
     */
    public JPODjtDataDiagram createNewProcess(boolean pbInsertAtEnd) {
        DjtDiagram[] loSel = getSelectedDiagrams();
        if (isReadOnly() || loSel.length == 0 || !(loSel[0] instanceof JPODjtDataDiagram)
                || !(((JPODjtDataDiagram) loSel[0]).getDataObject() instanceof JPOGanttProcess)) {
            return null;
        }
        JPOGanttProcess loSelected = (JPOGanttProcess) ((JPODjtDataDiagram) loSel[0]).getDataObject();
        JPOGanttProcess loParent;
        int liSortNr;
        if (loSelected instanceof JPOGanttProject) {
            loParent = loSelected;
            liSortNr = loSelected.getMaxSortNrFromSubProcs() + 1;
        } else {
            loParent = loSelected.getParentProcess();
            liSortNr = pbInsertAtEnd ? loSelected.getSortNumber() + 1 : loSelected.getSortNumber();
        }
        POProjectAdapter loProject = (POProjectAdapter) loParent.getOwningProject();
        JPOInterfaceProcess loProc = JPOInterface.getAppExt().factoryProcess();
        loProc.setID(JPOInterfaceProcess.nextTemporaryID());
        loProc.setNew(true);
        loProc.setShortName("Neuer Vorgang");
        loProc.setStartDate(loParent.getStartDateS());
        loProc.setEndDate(loParent.getStartDateS() + DAY);
        loProc.setProjectRef(loProject);
        loProc.setParentProcessID(loParent.getID());
        loProject.getvProcesses().add(loProc);
        return addNewProcess(loProc, null, loParent, liSortNr, loProject, null, true);
    }

    /**
     * Zeigt den Vorgang unter poParent an Position piSortNr (die folgenden Geschwister rücken auf);
     * in die Vorgangsliste des Projekts nimmt ihn der Aufrufer auf. pbChanged merkt Vorgang und
     * Projekt als geändert.
     */
    public JPODjtDataDiagram addNewProcess(POProcessAdapter poProc, JPODjtDataDiagram poBefore, JPOGanttProcess poParent,
            int piSortNr, POProjectAdapter poProject, JPOGanttProcess poTemplate, boolean pbChanged) {
        poProc.setParentProcessID(poParent.getID());
        poProc.setProjectRef(poProject);
        for (JPOGanttProcess loSibling : poParent.getChilds()) {
            if (loSibling != poProc && loSibling.getSortNumber() >= piSortNr) {
                loSibling.setSortNumber(loSibling.getSortNumber() + 1);
            }
        }
        poProc.setSortNumber(piSortNr);
        if (pbChanged) {
            poProc.setChanged(true);
            poProject.setDirty(true);
        }
        JPODjtDataDiagram loDiag = getDiagram(poProc);
        if (loDiag == null) {
            loDiag = poProc.createDiagAndEntry(this);
        }
        getTable().setPosNrOrdering();
        deselectAllDiagrams();
        loDiag.select();
        return loDiag;
    }

    /**
     * Entfernt den Vorgang der Zeile (mit seinen Untervorgängen) aus Projekt und Blatt; ein schon
     * gespeicherter wird zum Löschen beim Speichern vorgemerkt.
     */
    public void deleteProcess(JPODjtDataDiagram poDiagram) {
        if (!(poDiagram.getDataObject() instanceof JPOInterfaceProcess)) {
            return;
        }
        JPOInterfaceProcess loProc = (JPOInterfaceProcess) poDiagram.getDataObject();
        POProjectAdapter loProject = (POProjectAdapter) loProc.getProjectRef();
        for (JPOGanttProcess loSub : loProject.getSubProcessesRecursive(loProc.getID())) {
            loProject.getvProcesses().remove(loSub);
            if (!loSub.isNew() && loSub instanceof JPOInterfaceProcess) {
                loProject.getvDeletedProcesses().add((JPOInterfaceProcess) loSub);
            }
        }
        loProject.getvProcesses().remove(loProc);
        if (!loProc.isNew()) {
            loProject.getvDeletedProcesses().add(loProc);
        }
        loProject.setDirty(true);
        setChanged(true);
        reAddProject(loProject);
    }

    private void deselectAllDiagrams() {
        for (JPODjtDataDiagram loDiag : getDiagrams()) {
            loDiag.deselect();
        }
    }
}
