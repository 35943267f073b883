/*
 * Opens the create-relation dispatcher for a project, with a task pre-selected if one is chosen,
 * and then draws or removes the relation on the Gantt sheet when the dispatcher reports back.
 * actionPerformed finds the project and optional task either from the context diagram or from the
 * current sheet's selection, and queues a PODispCreateRelation with this action as its fail and
 * success listener. success handles both creation, by building a JPODjtRelation between the two
 * found entries, and undo, by deleting the relation. In both cases it refreshes the diagrams of
 * both tasks.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import com.dlsc.djt.gantt.DjtDiagram;
import com.dlsc.djt.gantt.DjtDiagramEntry;
import com.dlsc.djt.table.DjtTableEntry;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.common.dispatcher.OCFailListener;
import de.eltevio.common.dispatcher.OCSuccessListener;
import de.eltevio.planout.POResourceLoader;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPODjtProcessDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtProjectDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtRelation;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceObject;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceRelation;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;
import de.eltevio.planout.common.Visualisierung.POUniSheet;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.dispatcher.PODispCreateRelation;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.visitor.POVisitorFindEntryForTask;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POActionCreateRelation extends POProjectAction implements OCFailListener, OCSuccessListener {

    private static final Logger LOG = LoggerFactory.getLogger( POActionCreateRelation.class );

    private static Icon mIcon;

    private static String mstrName;

    /**
     * Set again on each actionPerformed call. When the context diagram is a task and no
     * JPODjtProjectDiagram ancestor is found, it keeps the value from the previous call.
     */
    private JPODjtDataDiagram moProjectDiagram;

    static {
        // The static initializer runs before any constructor, so the name and icon are already
        // loaded when the constructor passes them to super.
        mstrName = JPOMessages.getString("str_com_ACR_vorgangsverbAnlegen"); //$NON-NLS-1$
        mIcon = POResourceLoader.loadIcon( "verknuepfung_vorgaenge.png" ); //$NON-NLS-1$
    }

    public POActionCreateRelation(JPODjtFrame poFrame) {
        super(new POIdentifier("Projektplanung.Aktionen", "Vorgangsverbindung anlegen"), poFrame, mIcon, mstrName); //$NON-NLS-1$
        // The mnemonic is fixed to 'k' and is not taken from the message bundle, unlike the tool
        // tip.
        putValue(Action.MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_K));
        setToolTipText(JPOMessages.getString("str_com_ACR_verbAnlegen")); //$NON-NLS-1$
    }

    public void actionPerformed(ActionEvent poEvent) {
        super.actionPerformed(poEvent);
        JPOGanttProject loProject = null;
        JPOGanttProcess loSelectedTask = null;
        // A non-null diagram means the event came from a diagram's context. Null falls through to
        // the sheet-selection branch below.
        JPODjtDataDiagram loDiag = isContextAction(poEvent);
        if (loDiag != null) {
            // the process context action was used
            if (loDiag.getDataObject() instanceof JPOGanttProject) {
                loProject = (JPOGanttProject) loDiag.getDataObject();
                loSelectedTask = null; // No task selected
                moProjectDiagram = loDiag;
            } else if (loDiag.getDataObject() instanceof POProcessAdapter) {
                // The cast to JPOGanttProcess follows an instanceof check on POProcessAdapter. It
                // throws ClassCastException if the data object is a POProcessAdapter but not a
                // JPOGanttProcess.
                loSelectedTask = (JPOGanttProcess) loDiag.getDataObject();
                loProject = loSelectedTask.getProjectRef();
                // search for project diagram, might not be the same if diag is from
                // resource sheet
                for (DjtTableEntry loParent = loDiag.getParentEntry(); loParent != null; loParent = loParent
                        .getParentEntry())
                    if (loParent instanceof JPODjtProjectDiagram) {
                        // Walks up the parent entries to the first project diagram and stops
                        // there, because the context diagram may sit in a sheet other than its
                        // project's.
                        moProjectDiagram = (JPODjtDataDiagram) loParent;
                        break;
                    }

            }
        } else if (getSheet() != null && getSheet() instanceof POUniSheet) {
            // The one-element array is an out-parameter through which getProjectAdapter hands back
            // the project diagram along with the project.
            DjtDiagram[] loProjectDiag = new DjtDiagram[1];
            loProject = getProjectAdapter((POUniSheet) getSheet(), loProjectDiag);
            moProjectDiagram = (JPODjtDataDiagram) loProjectDiag[0];
            // Only the first JPODjtProcessDiagram in the selection becomes the task. A null or
            // task-free selection leaves loSelectedTask null.
            Vector loSelection = getSelectedDiagrams();
            // get selected task
            for (int i = 0; loSelection != null && i < loSelection.size(); i++) {
                if (loSelection.get(i) instanceof JPODjtProcessDiagram) {
                    loSelectedTask = (JPOGanttProcess) ((JPODjtProcessDiagram) loSelection.get(i)).getDataObject();
                    break;
                }
            }
        }
        // If no project was resolved, nothing is queued and the action ends silently. This happens
        // when the sheet is not a POUniSheet or the context data is neither a project nor a task.
        if (null != loProject) {
            PODispCreateRelation loDisp = new PODispCreateRelation(loProject, getFrame());
            // The same task, possibly null, is used as both the source and the target
            // pre-selection.
            loDisp.setSourcePreSelection(loSelectedTask);
            loDisp.setTargetPreSelection(loSelectedTask);
            loDisp.addFailListener(this);
            loDisp.addSuccessListener(this);
            // Both listeners are registered before queuing, so they are in place whenever the
            // dispatcher finishes.
            JPOInterface.getInstance().addTodoAction(loDisp, true);
        }
    }

    public void fail(OCFailEvent obj) {
        JOCErrorHandler.displayException(obj);
    }

    public void success(EventObject obj) {
        // The cast holds because this listener is only ever registered on PODispCreateRelation
        // instances.
        PODispCreateRelation loDisp = (PODispCreateRelation) obj.getSource();
        JPOInterfaceRelation loNewRelation = loDisp.getNewRelation();
        // There are three cases: a new relation that is not an undo gets drawn, an undo gets
        // deleted, and a null relation does nothing.
        if (null != loNewRelation && !loDisp.isUndo())
            try {
                // Either lookup may return null when that task has no entry on the current sheet,
                // and that case takes the else branch below.
                DjtDiagramEntry loSourceEntry = getEntryForObject((JPOInterfaceObject) loNewRelation.getPredObject());
                DjtDiagramEntry loTargetEntry = getEntryForObject((JPOInterfaceObject) loNewRelation.getSuccObject());
                // if the project is in another sheet, the control needs to be
                // deactivated and activated after creating a relation. Otherwise
                // the layouter will layout the project in sheet.
                if (null != loSourceEntry && null != loTargetEntry) {
                    ((JPODjtGanttSheet) getSheet()).setNewRelationCheck(false);
                    // The visual relation joins the two entries at the handles stored in the
                    // relation object. The new-relation check switched off just above is switched
                    // back on in finally, even if this throws.
                    JPODjtRelation loDjtRel = new JPODjtRelation(loSourceEntry, loTargetEntry, loNewRelation
                            .getSourceHandle(), loNewRelation.getTargetHandle());
                    loDjtRel.setRelationObject(loNewRelation);
                    loDjtRel.setVisible(true);
                } else {
                    // At least one end has no entry on this sheet, so no line is drawn. Instead,
                    // the diagram of whichever end exists is refreshed.
                    LOG.info(JPOMessages.getString("p_com_ACR_RelnichtGez"));
                    // the project diagram containing the tasks need to be
                    // refreshed, because the relation does not have nodes visible
                    if (loSourceEntry != null) {
                        ((JPODjtDataDiagram) loSourceEntry.getDiagram()).refreshVisualObjects();
                    }
                    if (loTargetEntry != null) {
                        ((JPODjtDataDiagram) loTargetEntry.getDiagram()).refreshVisualObjects();
                    }
                }
                // Runs for both branches and finds the tasks through a visitor over the Gantt
                // diagram, which can reach entries the direct lookup missed.
                refreshTasks(loNewRelation, (JPODjtSheet) getSheet());

            } catch (Exception ex) {
                // A failure while drawing is both logged and shown to the user. In the undo path
                // below, failures are only logged.
                String lstrTemp = JPOMessages.getString("p_com_ACR_errorvorgangverb"); //$NON-NLS-1$

                LOG.error(lstrTemp, ex);
                JOCErrorHandler.showMessageDialog(getSheet(), lstrTemp, JOptionPane.ERROR_MESSAGE);
            } finally {
                ((JPODjtGanttSheet) getSheet()).setNewRelationCheck(true);
            }
        else if (null != loNewRelation && loDisp.isUndo()) {
            ((JPODjtGanttSheet) getSheet()).deleteRelation(loNewRelation);
            // In the undo path the relation is removed from the sheet first, and only then are
            // both tasks refreshed.
            try {
                refreshTasks(loNewRelation, (JPODjtSheet) getSheet());
            } catch (Exception e) {
                LOG.error("Unexpected error", e);
            }

        }
    }

    // search the diagram for the entry to an interface object
    private DjtDiagramEntry getEntryForObject(JPOInterfaceObject poObjToFind) throws Exception {
        // Delegates to the static lookup on the current sheet. It throws ClassCastException if
        // that sheet is not a JPODjtSheet.
        return JPOInterfaceRelation.getEntryForInterfaceObject((JPODjtSheet) getSheet(), poObjToFind);
    }

    /**
     * Refresh the tasks of both ends of the relation in the gantt view
     * 
     * @throws Exception
     */
    public static void refreshTasks(JPOInterfaceRelation loRel, JPODjtSheet loSheet) throws Exception {
        // Each end gets a fresh visitor, because a visitor is built for one object. A found
        // DjtDiagramEntry has its containing diagram refreshed, and an end that is not found is
        // skipped. The method is public static, so it works on any sheet passed in.
        POVisitorFindEntryForTask loVisi = new POVisitorFindEntryForTask((JPOInterfaceObject) loRel
                .getPredObject());

        loSheet.executeVisitorOnGanttDiagram(loVisi);
        if (loVisi.getFoundObject() instanceof DjtDiagramEntry) {
            ((JPODjtDataDiagram) ((DjtDiagramEntry) loVisi.getFoundObject()).getDiagram()).refreshVisualObjects();
        }
        loVisi = new POVisitorFindEntryForTask((JPOInterfaceObject) loRel.getSuccObject());
        loSheet.executeVisitorOnGanttDiagram(loVisi);
        if (loVisi.getFoundObject() instanceof DjtDiagramEntry) {
            ((JPODjtDataDiagram) ((DjtDiagramEntry) loVisi.getFoundObject()).getDiagram()).refreshVisualObjects();
        }
    }
}
