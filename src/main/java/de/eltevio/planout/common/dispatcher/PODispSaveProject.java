/*
 * Saves an open project to the database with a commit, after the ProjectBeforeSave user exit has
 * run. A save failure is logged and shown to the user in a dialog, and actionSucceeded reports the
 * outcome; no success or failure event is fired. As an undoable action it asks for the undo
 * history to be cleared and offers no redo.
 */
package de.eltevio.planout.common.dispatcher;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCDispUndoable;
import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.common.dispatcher.OCDispatcherTypes;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProject;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.po2.dataObject.PO2Project;
import de.eltevio.planout.python.userexit.ProjectBeforeSave;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Speichert ein Projekt, das als Ganttdaten vorliegt und in der Datenbank
 * persistent abgelegt werden soll.
 * 
 */
public class PODispSaveProject extends OCDispatchActionBase implements OCDispUndoable {
    private static final Logger LOG = LoggerFactory.getLogger(PODispSaveProject.class);
    protected JPOInterfaceProject moProject;
    /**
     * Reset at the start of each run, so a retry after a failed save reports only its own result.
     */
    private boolean mbIsSuccess = true;

    /**
     * Kontruktor für einen Auftrag zum Speichern eines Projektes.
     * 
     * @param poProject
     *            Objekt des Projektes, das gespeichert werden soll
     */
    public PODispSaveProject(JPOInterfaceProject poProject) {
        super();
        moProject = poProject;
        setAutoWaitCursor(true);
    }

    public void executeAction() {
        mbIsSuccess = true;
        try {
            // With a null project nothing is written, and actionSucceeded still returns true.
            if (null != moProject) {
                try {
                    // Errors from the user exit, including a failed cast to PO2Project, are only
                    // logged, and the save goes ahead.
                    new ProjectBeforeSave((PO2Project)moProject).execute();
                } catch (Exception ex) {
                    LOG.error("Unexpected error", ex);
                }
                moProject.writeDataToDB_WCommit();
            }
        } catch (Exception e) {
            // Only an exception from the database write reaches this handler. The dialog shows the
            // localized text with the exception message appended.
            mbIsSuccess = false;
            LOG.error(JPOMessages.getString("e_Fehler_beim_Speichern2"), e);
            JOCErrorHandler.showMessageDialog(
                JPOInterface.getInstance().getActiveFrame(),
                JPOMessages.getString("e_Fehler_beim_Speichern2") + e.getMessage());

        }

    }

    public void initUndoData() {
    }

    public void executeUndo() {
    }

    public OCDispatcherTypes.UNDOACT getUndoBehavior() {
        // UNDO_CLEAR, together with a null redo behavior and undoSucceeded returning false, leaves
        // this action with no real undo or redo steps.
        return OCDispatcherTypes.UNDO_CLEAR;
    }

    public String getActionName() {
        return ("");
    }

    public boolean actionSucceeded() {
        return mbIsSuccess;
    }

    public void initRedoData() {
    }

    public OCDispatcherTypes.UNDOACT getRedoBehavior() {
        return null;
    }

    public void executeRedo() {
    }

    public boolean undoSucceeded() {
        return false;
    }

}
