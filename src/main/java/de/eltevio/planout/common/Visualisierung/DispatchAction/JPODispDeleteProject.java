/*
 * Deletes one or more projects, each shown as a diagram, as an undoable dispatcher action. The
 * constructor collects each diagram's project. executeAction first checks every project for delete
 * rights and read-only state, then asks once for confirmation. It then deletes each project
 * permanently, removes its diagram from the sheet, and closes or refreshes the view. Undo puts the
 * stored diagram objects back on the frame's current sheet, while redo and the init hooks do
 * nothing.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import com.dlsc.djt.gantt.DjtDiagram;
import com.dlsc.djt.gantt.DjtDiagramEntry;
import com.dlsc.djt.gantt.DjtSheet;
import com.dlsc.djt.table.DjtTableEntry;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCDispUndoable;
import de.eltevio.common.dispatcher.OCDispatcherTypes;
import de.eltevio.planout.POResourceLoader;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProject;
import de.eltevio.planout.common.dataObject.POEnumViewClass;
import de.eltevio.planout.common.exception.POAbortProjectDeleteException;
import de.eltevio.planout.common.language.JPOMessages;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public class JPODispDeleteProject extends JPODispatchAction implements OCDispUndoable {
	
	private static final Logger LOG = LoggerFactory.getLogger(JPODispDeleteProject.class);

    JPODjtFrame moFrame = null;
    Vector<JPODjtDataDiagram> moDiags = null;
    Vector<JPOInterfaceProject> moProjects = null;

    /**
     * Builds moProjects in the same order as poDiag. Each diagram's data object must be a
     * JPOInterfaceProject, or the cast throws ClassCastException.
     */
    public JPODispDeleteProject(Vector<JPODjtDataDiagram> poDiag, JPODjtFrame poFrame) {
        moDiags = poDiag;
        moFrame = poFrame;

        moProjects = new Vector<JPOInterfaceProject>();
        Iterator it = poDiag.iterator();
        while (it.hasNext()) {
            JPODjtDataDiagram loOneDiag = (JPODjtDataDiagram)it.next();
            moProjects.add((JPOInterfaceProject) loOneDiag.getDataObject());
        }
    }
    
    @Override
    public void executeAction() {
    	
    	Iterator it;

        // Without a frame there is no parent for the dialogs, so nothing happens.
        if (moProjects == null || moFrame == null) {
            return;
        }
        
        // Every project is checked before any is deleted, so a single project lacking rights or
        // marked read-only stops the whole batch with nothing removed.
        it = moProjects.iterator();
        while (it.hasNext()) {
            JPOInterfaceProject loOneProject = (JPOInterfaceProject)it.next();
        	if (!loOneProject.isDeleteable()) {
                String strTemp = JPOMessages.getString("p_com_DDProj_ungenuegRechte1") + loOneProject.getName() + JPOMessages.getString("p_com_DDP_ungenuegRechte2"); 
            	LOG.error(strTemp);
            	JOCErrorHandler.showMessageDialog(moFrame, strTemp, JOptionPane.INFORMATION_MESSAGE);
                return;
            } else  if (loOneProject.isReadOnly()) {
            	String strTemp = JPOMessages.getString("mb_projekt_loeschen_verboten") + "\n" + JPOMessages.getString("mb_projekt_read_only"); 
            	LOG.error(strTemp);
            	JOCErrorHandler.showMessageDialog(moFrame, strTemp, JOptionPane.INFORMATION_MESSAGE);
            	return;
            }
        }
        
        int li_loeschen = JOCErrorHandler.showConfirmDialog(moFrame,
             JPOMessages.getString("l_delete_selected_projects"),
				JPOMessages.getString("b_delete"),
             JOptionPane.YES_NO_OPTION, 
             JOptionPane.WARNING_MESSAGE,
             POResourceLoader.createWarningSignIcon(72 ));
     // One confirmation covers all selected projects. Any answer other than yes aborts before
     // anything is deleted.
     if (li_loeschen != JOptionPane.YES_OPTION) return;

        // Walks moDiags rather than moProjects, because each deletion also needs the diagram, and
        // reads the project from it again.
        it = moDiags.iterator();
        JPOInterfaceProject loOneProj;
        while (it.hasNext()) {
            JPODjtDataDiagram loDiag = (JPODjtDataDiagram)it.next();
            loOneProj = (JPOInterfaceProject) loDiag.getDataObject();
            Vector loProcesses;
            try {
                Iterator loIter;
                // The copy is taken before deletePermanent, so later changes to the project's own
                // vector do not alter the list used for the sheet refresh.
                loProcesses = (Vector) loOneProj.getvProcesses().clone();
                // Precision planning tasks are gathered in a separate vector and appended after
                // the loop. Adding them to loProcesses while iterating it would throw
                // ConcurrentModificationException.
                Vector<Object> loAllProcs = new Vector<Object>();
                loIter = loProcesses.iterator();
                while (loIter.hasNext()) {
                    Object loObj = loIter.next();
                    if (loObj instanceof JPOInterfaceProcess) {
                        Vector<JPOInterfaceProcess> loPPTasks = ((JPOInterfaceProcess) loObj).getPricisionPlanningTasks();
                        Iterator loPPIter = loPPTasks.iterator();
                        while (loPPIter.hasNext()) {
                            Object loPPObj = loPPIter.next();
                            loAllProcs.add(loPPObj);
                        }
                    }
                }
                loProcesses.addAll(loAllProcs);

                JPODjtGanttSheet loSheet = (JPODjtGanttSheet) (loDiag.getSheet());

                LOG.info("deletePermanent start, project {}", loOneProj.getID());
                loOneProj.deletePermanent();
                LOG.info("deletePermanent finished, project {}", loOneProj.getID());

                // The parent is read before removal, because removeDiagramFromSheet unlinks the
                // diagram from it.
                DjtTableEntry diagParent = (DjtTableEntry) loDiag.getParentEntry();


                this.removeDiagramFromSheet(loDiag);
                
                
                // A single-project view is closed entirely. In other views a parent diagram left
                // without children is removed too, and the sheet refreshes the collected
                // processes.
                if (loDiag.getSheet() instanceof JPODjtSheet &&
                        POEnumViewClass.SINGLE_PROJECT.equals(
                        ((JPODjtSheet)loDiag.getSheet()).getViewClass())){
                    (new PODispCloseView(moFrame)).executeAction();
                } else {

                DjtTableEntry[] childs = diagParent.getChildren();
                if (diagParent instanceof DjtDiagram &&
                        (childs == null || childs.length == 0)) {
                    this.removeDiagramFromSheet((DjtDiagram) diagParent);
                }

                    loSheet.refreshObjects(loProcesses, 6);
                }
            } catch (Exception ex) {

                // An abort from deletePermanent shows its message, or a default text when blank,
                // as a warning. Any other exception is logged and shown as an error. Either way
                // the loop moves on to the next diagram.
                POAbortProjectDeleteException loAbort = POAbortProjectDeleteException.find(ex);
                if (loAbort != null) {
                    String lstrAbort = loAbort.getMessage();
                    if (lstrAbort == null || lstrAbort.trim().length() == 0) {
                        lstrAbort = JPOMessages.getString("e_Projektloeschen_durch_Skript_abgebrochen");
                    }
                    JOCErrorHandler.showMessageDialog(moFrame, lstrAbort, JOptionPane.WARNING_MESSAGE);
                    continue;
                }
                String lstrTemp = JPOMessages.getString("e_Fehler_beim_Projektloeschen");
                LOG.error(lstrTemp, ex);
                JOCErrorHandler.showMessageDialog(moFrame, lstrTemp, JOptionPane.ERROR_MESSAGE);
            }
        }

        // Set whenever the confirmation was accepted, even if single deletions failed in the catch
        // block.
        setActionSucceeded(true);
    }

    @Override
    public void executeRedo() {
    }

    /**
     * Only re-adds the stored diagram objects to the frame's current sheet. Nothing is called on
     * the projects, so deletePermanent is not reversed here.
     */
    @Override
    public void executeUndo() {

        DjtSheet loSheet = moFrame.getGanttChart().getSheet();
        Iterator it = moDiags.iterator();
        
        while (it.hasNext()) {
            DjtDiagram loOneDiag = (DjtDiagram)it.next();
            loSheet.addDiagram(loOneDiag);
        }
        

    }

    @Override
    public void initRedoData() {
    }

    @Override
    public void initUndoData() {
    }

    /**
     * Detaches a diagram step by step: deselect it, close it in its table, empty and destroy its
     * entry, clear entries and children, unlink it from its parent, and remove it from the sheet.
     * The parent is closed in its table before the sheet removal and opened again afterwards. A
     * null diagram is ignored.
     */
    protected void removeDiagramFromSheet(DjtDiagram diag) {
        
        if (diag == null) {
            return;
        }
        
        // Read first, before the diagram's entries and parent link are cleared.
        DjtSheet sheet = diag.getSheet();
        diag.deselect();

        diag.getTable().close(diag);

        DjtDiagramEntry entry = diag.getEntry();
        if (entry != null) {
            entry.removeAll();
            entry.destroy();
        }

        diag.removeAllEntries();
        diag.removeAllChildren();

        DjtTableEntry diagParentEntry = (DjtTableEntry) diag.getParentEntry();
        if (diagParentEntry != null) {
            diagParentEntry.removeChild(diag);
            diagParentEntry.repaint();
            diagParentEntry.getTable().close(diagParentEntry);
        }
        
        sheet.removeDiagram(diag);
        
        if (diagParentEntry != null) {
            diagParentEntry.getTable().open(diagParentEntry);
        }
    }
    
	@Override
	public String getActionName() {
        return JPOMessages.getString("JPODispDeleteProject.actionName");
	}

	@Override
	public OCDispatcherTypes.UNDOACT getRedoBehavior() {
        return OCDispatcherTypes.REDO_ADD;
	}

	@Override
	public OCDispatcherTypes.UNDOACT getUndoBehavior() {
		return OCDispatcherTypes.UNDO_CLEAR;
	}


}
