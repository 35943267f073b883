/*
 * Deletes the processes behind the given diagrams as one undoable dispatch action. deleteProcesses
 * works in three passes. The first keeps only diagrams carrying a POProcessAdapter and refuses the
 * whole batch if any of them is read-only or not writable. The second snapshots each affected
 * project once. The third removes each process together with its recursive subprocesses and every
 * relation touching them. executeUndo restores the snapshots, registers the projects again and
 * re-adds them to universal sheets. Redo reruns executeAction, which checks again and takes fresh
 * backups into moBackups.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCDispUndoable;
import de.eltevio.common.dispatcher.OCDispatcherTypes;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOGanttRelation;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProject;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;
import de.eltevio.planout.common.Visualisierung.POUniSheet;
import de.eltevio.planout.common.dataObject.POProjectDataBackup;
import de.eltevio.planout.common.dispatcher.PODispUndo;
import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.common.language.JPOMessages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Löscht die Vorgänge der Diagramme mit ihren Untervorgängen und den Verbindungen, die sie
 * berühren (schon gespeicherte werden zum Löschen beim Speichern vorgemerkt). Ist ein Vorgang
 * schreibgeschützt oder fehlt das Recht zum Ändern, wird nichts gelöscht (Meldung). Undo
 * stellt die betroffenen Projekte aus ihrer Sicherung wieder her, Redo löscht erneut.
 */
public class JPODispDelProc extends JPODispatchAction implements OCDispUndoable {

    private static final Logger LOG = LoggerFactory.getLogger(JPODispDelProc.class);

    /**
     * Raw selection vector; entries that are not data diagrams with a process are ignored.
     * executeUndo reads it again to find the universal sheets.
     */
    private final Vector<?> moDiags;

    /** Sicherung je betroffenem Projekt vor dem Löschen. */
    private final Map<JPOGanttProject, POProjectDataBackup> moBackups = new LinkedHashMap<>();

    public JPODispDelProc(Vector<?> poDiags) {
        super();
        moDiags = poDiags;
    }

    @Override
    public void executeAction() {
        // A refusal has already fired a failure inside refuse, so only the true case fires here.
        if (deleteProcesses()) {
            fireSuccess();
        }
    }

    /**
     * Löscht die Vorgänge der Diagramme; false (nach einer Fehlermeldung), wenn einer nicht
     * gelöscht werden darf.
     */
    protected boolean deleteProcesses() {
        List<JPODjtDataDiagram> loDiags = new ArrayList<>();
        for (Object loObj : moDiags) {
            if (loObj instanceof JPODjtDataDiagram && ((JPODjtDataDiagram) loObj).getDataObject() instanceof POProcessAdapter) {
                loDiags.add((JPODjtDataDiagram) loObj);
            }
        }
        // All checks finish before anything changes, so a refusal leaves every project untouched.
        // The first offending process stops the loop and supplies the message.
        for (JPODjtDataDiagram loDiag : loDiags) {
            POProcessAdapter loProc = (POProcessAdapter) loDiag.getDataObject();
            if (loProc.isReadOnly()) {
                refuse(getActionName() + ": " + loProc.getName() + "\n" + JPOMessages.getString("mb_projekt_read_only"));
                return false;
            }
            if (!loProc.isWriteable()) {
                refuse(JPOMessages.getString("p_com_DDT_ungenuegRechte1") + "Der Vorgang darf nicht gelöscht werden.");
                return false;
            }
        }
        // Cleared so that a redo replaces the earlier snapshots with ones taken from the current
        // state.
        moBackups.clear();
        for (JPODjtDataDiagram loDiag : loDiags) {
            JPOGanttProject loProject = ((POProcessAdapter) loDiag.getDataObject()).getProjectRef();
            // One backup per project, even when several processes in it are selected. Every backup
            // is taken before the third pass deletes anything.
            if (!moBackups.containsKey(loProject)) {
                moBackups.put(loProject, PODispUndo.backupProject(loProject));
            }
        }
        for (JPODjtDataDiagram loDiag : loDiags) {
            POProcessAdapter loProc = (POProcessAdapter) loDiag.getDataObject();
            JPOGanttProject loProject = loProc.getProjectRef();
            // Example: with parent A and its child B both selected, A's pass removes B as a
            // subprocess, so B is no longer in the process list and is skipped.
            if (!loProject.getvProcesses().contains(loProc)) {
                // schon mit einem übergeordneten Vorgang gelöscht
                continue;
            }
            // The set holds the process and all its subprocesses. The relation loop below drops
            // every relation with either end in the set.
            Set<JPOGanttProcess> loRemoved = new HashSet<>(loProject.getSubProcessesRecursive(loProc.getID()));
            loRemoved.add(loProc);
            // The loop walks a copy because removeRelation changes the project's own relation
            // list.
            for (JPOGanttRelation loRel : new ArrayList<>(loProject.getRelations())) {
                if (loRemoved.contains(loRel.getPredObject()) || loRemoved.contains(loRel.getSuccObject())) {
                    loProject.removeRelation(loRel);
                }
            }
            // On a universal sheet, the sheet deletes the diagram's process. Otherwise an
            // interface project deletes each removed process permanently and is marked dirty.
            if (loDiag.getSheet() instanceof POUniSheet) {
                ((POUniSheet) loDiag.getSheet()).deleteProcess(loDiag);
            } else if (loProject instanceof JPOInterfaceProject) {
                // This includes loProc itself, and each element must be a JPOInterfaceProcess for
                // the cast.
                for (JPOGanttProcess loSub : loRemoved) {
                    ((JPOInterfaceProject) loProject).deleteProcessPermanent((JPOInterfaceProcess) loSub);
                }
                loProject.setDirty(true);
            }
        }
        return true;
    }

    /** Zeigt und meldet, warum nichts gelöscht wird. */
    private void refuse(String pstrMessage) {
        // Logs, shows an information dialog on the root frame, then fires a failure with code 0.
        LOG.error(pstrMessage);
        JOCErrorHandler.showMessageDialog(JOptionPane.getRootFrame(), pstrMessage, JOptionPane.INFORMATION_MESSAGE);
        fireFailure(new OCFailEvent(this, pstrMessage, 0));
    }

    @Override
    public void initUndoData() {
    }

    @Override
    public void executeUndo() {
        // Starts out true; any restore that throws sets it to false, but the loop still restores
        // the other projects.
        mbUndoSucceeded = true;
        for (Map.Entry<JPOGanttProject, POProjectDataBackup> loEntry : moBackups.entrySet()) {
            try {
                PODispUndo.restoreProject(loEntry.getKey(), loEntry.getValue());
            } catch (POException ex) {
                LOG.error("Unexpected error", ex);
                mbUndoSucceeded = false;
            }
        }
        // Projects are added back after all restores, including any whose restore failed.
        for (JPOGanttProject loProject : moBackups.keySet()) {
            JPOInterface.getInstance().addProject(loProject);
        }
        // Every diagram on a universal sheet re-adds every backed-up project, so several diagrams
        // on one sheet call reAddProject repeatedly.
        for (Object loObj : moDiags) {
            if (loObj instanceof JPODjtDataDiagram && ((JPODjtDataDiagram) loObj).getSheet() instanceof POUniSheet) {
                POUniSheet loSheet = (POUniSheet) ((JPODjtDataDiagram) loObj).getSheet();
                for (JPOGanttProject loProject : moBackups.keySet()) {
                    loSheet.reAddProject(loProject);
                }
            }
        }
    }

    @Override
    public OCDispatcherTypes.UNDOACT getUndoBehavior() {
        return OCDispatcherTypes.UNDO_ADD;
    }

    @Override
    public String getActionName() {
        return "Vorgang löschen";
    }

    @Override
    public void initRedoData() {
    }

    @Override
    public OCDispatcherTypes.UNDOACT getRedoBehavior() {
        return OCDispatcherTypes.REDO_ADD;
    }

    @Override
    public void executeRedo() {
        // Redo reruns the permission checks and takes new backups before deleting again.
        executeAction();
    }
}
