/*
 * Inserts a copy of a user-chosen template project into an open project as one new summary
 * process. The position comes from the selection given to the constructor. executeAction works out
 * the parent and sort number first, then asks for a template and loads it. It copies the template,
 * converts it into a process, links and numbers that process, optionally shows its option dialog
 * and refreshes the new subtree in the GUI. The outcome goes out through fireSuccess or
 * fireFailure, and after a success getNewSumTask returns the inserted process.
 */
package de.eltevio.planout.common.dispatcher;

import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.Visualisierung.DispatchAction.JPODispLoadProject;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispDispatchTask;
import de.eltevio.planout.common.Visualisierung.JIPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProject;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fuegt die einem Projekt zugeordneten Daten in die Projektdarstellung ein.
 * (als Sammelvorgang).
 */
public class PODispAttachProjectData extends OCDispatchActionBase {
    private static final Logger LOG = LoggerFactory.getLogger(PODispAttachProjectData.class);
    protected JPOGanttProcess moInsertSelection;
    protected boolean mbInsertAtEnd;
    protected boolean mbShowOptionDialog;
    /**
     * Stays null until one executeAction call has finished without an exception.
     */
    protected JPOGanttProcess moNewSumTask;

    /**
     * Konstruktor für einen Auftrag zum Anhängen eines Vorlageprojektes an ein
     * bestehendes Projekt.
     * 
     * @param poInsertSelection
     *            Einfügeposition: vor diesem Vorgang (bzw. am Ende des
     *            Zielprojektes, wenn es sich um ein Projekt handelt)
     * @param pbInsertAtEnd
     *            Gibt an, ob der Vorlagebaum am Ende (unter den bestehenden
     *            Vorgängen) eingefügt werden soll. Ansonsten wird er an der
     *            Position von poInsertSelection eingefügt.
     * @param pbShowOptionDialog
     *            Gibt an, ob nach dem Einfügen komplett neuer Projektvorgänge
     *            der Optionsdialog angezeigt werden soll.
     */
    public PODispAttachProjectData(
        JPOGanttProcess poInsertSelection,
        boolean pbInsertAtEnd,
        boolean pbShowOptionDialog) {
        super();
        moInsertSelection = poInsertSelection;
        mbInsertAtEnd = pbInsertAtEnd;
        mbShowOptionDialog = pbShowOptionDialog;
        setAutoWaitCursor(true);
    }

    public void executeAction() {
        JPOInterface loInterface = JPOInterface.getInstance();
        long nProjectID = 0;
        int lnNewProcSortNr = 0;
        POProjectAdapter loInsertProject;
        JIPOGanttProcess loNewProcParent;
        // A project as selection makes the project the parent. Insert-at-end takes the highest
        // sub-process sort number plus one (a maximum of 5 gives 6); otherwise the number is 1, at
        // the top.
        if (moInsertSelection instanceof POProjectAdapter) {
            loInsertProject = (POProjectAdapter)moInsertSelection;
            loNewProcParent = loInsertProject;
            if (mbInsertAtEnd)
                lnNewProcSortNr = loInsertProject.getMaxSortNrFromSubProcs() + 1;
            else
                lnNewProcSortNr = 1;
        } else
            if (moInsertSelection instanceof JPOInterfaceProcess) {
                JPOInterfaceProcess loSelProc = (JPOInterfaceProcess)moInsertSelection;
                loInsertProject = (POProjectAdapter)loSelProc.getProjectRef();
                loNewProcParent = loSelProc.getParentProcess();
                if (mbInsertAtEnd)
                    lnNewProcSortNr = ((JPOGanttProcess)loNewProcParent).getMaxSortNrFromSubProcs() + 1;
                else
                    lnNewProcSortNr = loSelProc.getSortNumber();
            } else {
                // Any other selection, null included, fails with code 105 before the template
                // dialog opens.
                LOG.error(JPOMessages.getString("p_com_DAPD_DatenError"));
                fireFailure(new OCFailEvent(this, JPOMessages.getString("p_com_DAPD_DatenError"), 105));
                return;
            }
        try {
            // Projektvorlage auswählen
            Object loTemp = JPODispLoadProject.selectProject(false, 1);
            // A non-Number result leaves the ID at 0, so a cancelled selection returns with
            // neither a success nor a failure event.
            if (loTemp instanceof Number)
                nProjectID = ((Number)loTemp).longValue();
            if (nProjectID <= 0)
                return;
            // Vorlage laden
            JPOGanttProject loTempProject = loInterface.getProject(new PDProcessTypeID(nProjectID, 2));
            // The loaded template is copied and only the copy is converted, so the loaded template
            // object is left unchanged. A null project from getProject throws here and ends in
            // failure 107.
            JPOInterfaceProject loProject = (JPOInterfaceProject)((JPOInterfaceProject)loTempProject).copy();
            if (loProject == null) {
                fireFailure(new OCFailEvent(this, JPOMessages.getString("p_com_DAPD_errorloadVorlage"), 106));
                return;
            }
            // Kopieren und Umwandeln
            POProcessAdapter loNewProcess = loProject.convertToProcess(loInsertProject);
            // The parent is set and the process added before its sort number.
            // calculateSortNrsAfter then runs from the number just assigned.
            loNewProcess.setParentProcess(loNewProcParent);
            loInsertProject.addProcess(loNewProcess);
            loNewProcess.setSortNumber(lnNewProcSortNr);
            loNewProcess.calculateSortNrsAfter();
            if (mbShowOptionDialog)
                loNewProcess.showOptionDialog();
            // Abschließende Arbeit in der GUI-Darstellung
            new PODispDispatchTask(
                loInsertProject.getSubProcessesRecursive(loNewProcess.getID()),
                PODispDispatchTask.PODispatchType.REFRESH).executeAction();
            // Stored only after the refresh returned, so a failing step leaves the earlier value
            // in place.
            moNewSumTask = loNewProcess;
        } catch (Exception ex) {
            // Any exception from selection through refresh ends in failure code 107.
            String lstrTemp = JPOMessages.getString("p_com_DAPD_errorEinfuegenProjekt");
            LOG.error(lstrTemp, ex);
            fireFailure(new OCFailEvent(this, lstrTemp, 107));
            return;
        }
        fireSuccess();
    }

    /**
     * Liefert den neu eingefügten Sammelvorgang (das Projektvorlagen-Objekt).
     * 
     * @return Projektvorlagen-Objekt
     */
    public JPOGanttProcess getNewSumTask() {
        return moNewSumTask;
    }
}
