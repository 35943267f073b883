/*
 * Lets the user create a link between two processes and add it to a project, as an undoable
 * dispatch action. executeAction opens a selection dialog seeded with the optional preselections
 * and rejects a link from a process to itself. It builds the relation through the application
 * factory and lets its option dialog set the details. It rejects a duplicate of the same type,
 * flags a cross-project link and registers that link in PODataCache, then
 * adds the relation to the target's project. Only a created link counts as succeeded, so a refused
 * or cancelled one stays off the undo stack. Undo only records that it ran, and redo adds
 * moNewRelation to the target's project again, takes it off the deleted list and puts a
 * cross-project link back into PODataCache.
 */
package de.eltevio.planout.common.dispatcher;

import de.eltevio.common.dispatcher.OCDispUndoable;
import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.common.dispatcher.OCDispatcherTypes;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.Visualisierung.Dialog.PODialogCreateRelation;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProject;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceRelation;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.util.PODataCache;

import java.awt.Frame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Erzeugt eine neue Verknüpfung und fügt sie ins Projekt ein. Dabei wird ein
 * Dialog angezeigt, in dem Quelle und Ziel der Verknüpfung angegeben werden
 * können.
 */
public class PODispCreateRelation extends OCDispatchActionBase implements OCDispUndoable {
    private static final Logger LOG = LoggerFactory.getLogger(PODispCreateRelation.class);
    /**
     * Passed unchanged to the dialog; the one-argument constructor leaves it null.
     */
    protected Frame moGUISource = null;
    protected JPOGanttProject moProject;
    /**
     * Both preselections are read only inside executeAction, so set them before the action runs.
     */
    protected JPOGanttProcess moSourcePreSelection = null;
    protected JPOGanttProcess moTargetPreSelection = null;
    /**
     * Set only once every check has passed; executeRedo adds this same object again.
     */
    protected JPOInterfaceRelation moNewRelation;
    private boolean mbUndoPerformed = false;

    /**
     * Konstruktor für einen Dispatch-Auftrag zum Erzeugen einer neuen
     * Verknüpfung.
     * 
     * @param poProject
     *            Projekt, in dem die Verknüpfung erzeugt werden soll
     */
    public PODispCreateRelation(JPOGanttProject poProject) {
        super();
        moProject = poProject;
        setAutoWaitCursor(true);
    }

    public PODispCreateRelation(JPOGanttProject poProject, Frame poGUISource) {
        super();
        moProject = poProject;
        moGUISource = poGUISource;
        setAutoWaitCursor(true);
    }

    public void executeAction() {
        if (moProject == null) {
            fireFailure(
                new OCFailEvent(this, JPOMessages.getString("p_com_DCR_errorProjektdatenobjekt"), 120));
            return;
        }
        try {
            // Dialog zum Auswählen von Quelle und Ziel-Vorgang
            PODialogCreateRelation loDialog = new PODialogCreateRelation(moGUISource, moProject);
            loDialog.setSourcePreSelection(moSourcePreSelection);
            loDialog.setTargetPreSelection(moTargetPreSelection);
            loDialog.setVisible(true);
            // A cancelled dialog returns without firing success or failure.
            if (!loDialog.isOK())
                return;
            JPOGanttProcess loSource = loDialog.getSourceTask();
            JPOGanttProcess loTarget = loDialog.getTargetTask();
            // Choosing the same process on both sides (equal type IDs) fails with code 122.
            if (loSource.getTypeID().equals(loTarget.getTypeID())) {
                fireFailure(new OCFailEvent(this, JPOMessages.getString("p_com_DCR_UrZielidentisch"), 122));
                return;
            }
            // Anlegen der neuen Verknüpfung
            JPOInterfaceRelation loTempRelation = JPOInterface.getAppExt().factoryRelation();
            loTempRelation.initSetDefaultValues();
            loTempRelation.setPredObject(loSource);
            loTempRelation.setSuccObject(loTarget);
            // Optionsdialog anzeigen, Daten setzen lassen
            boolean lbIsOK = loTempRelation.showOptionDialog(null, false, false);
            if (!lbIsOK)
                return;
            if (((JPOInterfaceProject)moProject).existsRelation(
                loSource,
                loTarget,
                loTempRelation.getRelationType())) {
                fireFailure(
                    new OCFailEvent(
                        this,
                        JPOMessages.getString("p_com_DCR_erroridentVerknuepfung"),
                        123));
                return;
            }
            moNewRelation = loTempRelation;
            moNewRelation.setNew(true);
            // A link with an end in another project is flagged multi-project and goes into the
            // data cache; it keeps both ends, so it is drawn and saved like any other link.
            if (((JPOGanttProcess)moNewRelation.getPredObject()).getProjectRef() != moProject) {
                moNewRelation.setMultiProjectLink(true);
                PODataCache.getInstance().addLink(moNewRelation);
            } else
                if (((JPOGanttProcess)moNewRelation.getSuccObject()).getProjectRef() != moProject) {
                    moNewRelation.setMultiProjectLink(true);
                    PODataCache.getInstance().addLink(moNewRelation);
                }
            // Added to (and referring to) the target's project, which need not be moProject, and the
            // target is marked changed.
            moNewRelation.setProjectRef(loTarget.getProjectRef());
            loTarget.getProjectRef().addRelation(moNewRelation);
            loTarget.setChanged(true);
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            fireFailure(new OCFailEvent(this, JPOMessages.getString("p_com_DCR_errorVerknAnlegen"), 121));
            return;
        }
        fireSuccess();
    }

    /**
     * Setzt einen Vorgang als Vorauswahl für den Quell-Vorgang der Relation.
     * 
     * @param poSourceTask
     *            Vorgang (Projektsumme oder Vorgang)
     */
    public void setSourcePreSelection(JPOGanttProcess poSourceTask) {
        moSourcePreSelection = poSourceTask;
    }

    /**
     * Setzt einen Vorgang als Vorauswahl für den Ziel-Vorgang der Relation.
     * 
     * @param poTargetTask
     *            Vorgang (Projektsumme oder Vorgang)
     */
    public void setTargetPreSelection(JPOGanttProcess poTargetTask) {
        moTargetPreSelection = poTargetTask;
    }

    /**
     * Liefert die neu erzeugte Verknüpfung zurück.
     * 
     * @return Verknüpfung
     */
    public JPOInterfaceRelation getNewRelation() {
        return moNewRelation;
    }

    public void initUndoData() {
    }

    /**
     * The relation itself is not removed here; the method records the undo and reports success.
     */
    public void executeUndo() {
        mbUndoPerformed = true;
        fireSuccess();
    }

    public OCDispatcherTypes.UNDOACT getUndoBehavior() {
        return OCDispatcherTypes.UNDO_ADD;
    }

    public String getActionName() {
        return JPOMessages.getString("p_com_DCR_VorgangsverbAnlegen");
    }

    public boolean isUndo() {
        return mbUndoPerformed;
    }

    public void initRedoData() {
    }

    public OCDispatcherTypes.UNDOACT getRedoBehavior() {
        return OCDispatcherTypes.REDO_ADD;
    }

    /**
     * Re-adds the relation to the target's project, as executeAction did, and removes it from that
     * project's deleted-relations list; a cross-project link goes back into the data cache.
     */
    public void executeRedo() {
        try {
            mbUndoPerformed = false;
            JPOGanttProject loProject = ((JPOGanttProcess)moNewRelation.getSuccObject()).getProjectRef();
            loProject.addRelation(moNewRelation);
            ((POProjectAdapter)loProject).getDeletedRelations().remove(moNewRelation);
            if (moNewRelation.isMultiProjectLink())
                PODataCache.getInstance().addLink(moNewRelation);
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            fireFailure(
                new OCFailEvent(this, JPOMessages.getString("p_com_DCR_errorVerknAnlegen"), 121));
            return;
        }
        fireSuccess();
    }

    /**
     * True once a link was created; the dispatcher stacks only such an action for undo.
     */
    @Override
    public boolean actionSucceeded() {
        return moNewRelation != null;
    }

    /**
     * Always true, whatever executeUndo did.
     */
    public boolean undoSucceeded() {
        return true;
    }
}
