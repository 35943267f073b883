/*
 * Gathers, for every process whose task_type is Bestandteil, a map of that process and its related
 * tasks, sorts these maps and passes them to PO2DialogActualDateInput to enter actual dates.
 * executeAction reads the project's process list twice. The first pass, in findGlobalTasks, finds
 * the project-wide PUE and Datentermin tasks. The second finds each Bestandteil, whose nested
 * subprocesses findSubTasks scans for Layoutphase, Endkontrolle and Prooffreigabe tasks. The
 * dialog's result is kept for hasDataChanged. Undo and redo restore whole-project snapshots taken
 * by initUndoData and initRedoData.
 */
package de.eltevio.planout.po2.dispatcher;

import de.eltevio.common.dispatcher.OCDispUndoable;
import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.common.dispatcher.OCDispatcherTypes;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.dataObject.POProjectDataBackup;
import de.eltevio.planout.common.dispatcher.PODispRedo;
import de.eltevio.planout.common.dispatcher.PODispUndo;
import de.eltevio.planout.po2.gui.dialog.PO2DialogActualDateInput;

import java.awt.Frame;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PO2DispActualDateInput extends OCDispatchActionBase implements OCDispUndoable{

	private static final Logger LOG = LoggerFactory.getLogger(PO2DispActualDateInput.class);
	
	/**
	 * These strings serve two roles: they are the task_type values the code matches, and they are
	 * the keys under which matching processes are stored in each component map given to the
	 * dialog.
	 */
	public static String BESTANDTEIL = "Bestandteil";
	public static String PUE = "PUE";
	public static String LAYOUT = "Layoutphase";
	public static String ENDKONTROLLE = "Endkontrolle";
	public static String PROOF = "Prooffreigabe";
	public static String DATENTERMIN = "Datentermin";
	
	protected POProjectAdapter moProject;
	protected Frame moOwner;
	protected JPODjtDataDiagram moTaskDiagram;
	/**
	 * Holds the dialog's result from the last executeAction. It stays false until a dialog has
	 * been shown, and it keeps its previous value when the project is null.
	 */
	protected boolean mbDataChanged = false;
	
	/**
	 * Snapshot taken by initUndoData and restored by executeUndo. The redo snapshot is kept in a
	 * separate field, so undo and redo each restore their own state.
	 */
	private POProjectDataBackup moBackup;
    private POProjectDataBackup moRedoBackup;
    
	public PO2DispActualDateInput(POProjectAdapter poProject, Frame poOwner) {
		super();
		moProject = poProject;
		moOwner = poOwner;
		setAutoWaitCursor(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.eltevio.common.dispatcher.OCDispatchActionBase#executeAction()
	 */
	@Override
	public void executeAction() {
		// Without a project nothing is collected, no dialog is shown and neither success nor
		// failure is fired.
		if (null == moProject) {
			return;
		}
		
		Vector<Map<String, JPOGanttProcess>> loAllComponents = new Vector<Map<String, JPOGanttProcess>>();

		// The global tasks are looked up once and copied into every component map, so all
		// components share the same PUE and Datentermin process objects.
		Map<String, JPOGanttProcess> loGlobals = findGlobalTasks();
		Vector<JPOGanttProcess> loAllProcs = moProject.getvProcesses();
		Iterator loIter = loAllProcs.iterator();
		while (loIter.hasNext()) {
			JPOGanttProcess loProc = (JPOGanttProcess) loIter.next();
			// Only the Bestandteil match ignores case; all other task types are compared exactly.
			if (PO2DispActualDateInput.BESTANDTEIL.equalsIgnoreCase((String) loProc.getProperty("task_type"))) {
				HashMap<String, JPOGanttProcess> loComponent = findSubTasks(loProc);
				// The global keys differ from the subtask keys, so putAll only adds entries. The
				// Bestandteil itself is put last under its own key, which the sort below reads.
				loComponent.putAll(loGlobals);
				loComponent.put(PO2DispActualDateInput.BESTANDTEIL, loProc);
				loAllComponents.add(loComponent);
			}
		}

		// components are ordered by the sort number of their Bestandteil task
		Collections.sort(loAllComponents, new Comparator() {
			// Sorts ascending by sort number: Bestandteil sort numbers 3 and 7 give 3 - 7 = -4, so
			// the component with 3 comes first.
			public int compare(Object o1, Object o2) {
				return (((JPOGanttProcess)(((Map)o1)).get(PO2DispActualDateInput.BESTANDTEIL)).getSortNumber() 
						- ((JPOGanttProcess)(((Map)o2)).get(PO2DispActualDateInput.BESTANDTEIL)).getSortNumber());
			}
		});

		PO2DialogActualDateInput loDialog = new PO2DialogActualDateInput(moProject, loAllComponents, moOwner);
		// The boolean from showIt becomes the changed flag. fireSuccess follows whether or not
		// anything was changed.
		mbDataChanged = loDialog.showIt();
		
		fireSuccess();
	}
	
	public boolean hasDataChanged() {
		return mbDataChanged;
	}
	
	/**
	 * Scans the whole process list. If several processes carry the same global task type, the
	 * later one in list order replaces the earlier in the map. A type with no matching process has
	 * no key at all.
	 */
	private HashMap findGlobalTasks() {
		HashMap loSubComp = new HashMap();
		Vector loSubProcs = moProject.getvProcesses();
		Iterator loSubIter = loSubProcs.iterator();	
		while (loSubIter.hasNext()) {
			JPOGanttProcess loSubProc = (JPOGanttProcess) loSubIter.next();
			String lstrTemp = (String) loSubProc.getProperty("task_type");
			if (PO2DispActualDateInput.PUE.equals(lstrTemp)) {
				loSubComp.put(PO2DispActualDateInput.PUE, loSubProc);
			}
			else if (PO2DispActualDateInput.DATENTERMIN.equals(lstrTemp)) {
				loSubComp.put(PO2DispActualDateInput.DATENTERMIN, loSubProc);
			}			
		}
		
		return loSubComp;
	}
	
	private HashMap findSubTasks(JPOGanttProcess poTask) {
		HashMap loSubComp = new HashMap();
		// Searches all descendants of the given task, not only its direct children, so a
		// deeper-nested Layoutphase still counts. Duplicate types again resolve to the last one
		// found.
		Vector loSubProcs = moProject.getSubProcessesRecursive(poTask.getID());
		Iterator loSubIter = loSubProcs.iterator();	
		while (loSubIter.hasNext()) {
			JPOGanttProcess loSubProc = (JPOGanttProcess) loSubIter.next();
			String lstrTemp = (String) loSubProc.getProperty("task_type");
			if (PO2DispActualDateInput.LAYOUT.equals(lstrTemp)) {
				loSubComp.put(PO2DispActualDateInput.LAYOUT, loSubProc);
			}
			else if (PO2DispActualDateInput.ENDKONTROLLE.equals(lstrTemp)) {
				loSubComp.put(PO2DispActualDateInput.ENDKONTROLLE, loSubProc);
			}			
			else if (PO2DispActualDateInput.PROOF.equals(lstrTemp)) {
				loSubComp.put(PO2DispActualDateInput.PROOF, loSubProc);
			}			
		}
		
		return loSubComp;
	}

	/* (non-Javadoc)
     * @see de.eltevio.common.dispatcher.OCDispUndoable#initUndoData()
     */
    @Override
	public void initUndoData() {
        // Must run before the action changes any data, because executeUndo restores exactly this
        // snapshot.
        moBackup=PODispUndo.backupProject(moProject);
    }

    /**
     * @see de.eltevio.common.dispatcher.OCDispUndoable#executeUndo()
     */
    @Override
	public void executeUndo() {
        // If restoring throws, the error is logged and fireSuccess is skipped; no failure event is
        // sent.
        try {
            PODispUndo.restoreProject(moProject, moBackup);
            fireSuccess();
        }
        catch (Exception loEx) {
            LOG.error("Unexpected error", loEx);
        }
    }

    /**
     * @see de.eltevio.common.dispatcher.OCDispUndoable#getUndoBehavior()
     */
    @Override
	public OCDispatcherTypes.UNDOACT getUndoBehavior() {
        return OCDispatcherTypes.UNDO_ADD;
    }    

    /**
     * @see de.eltevio.common.dispatcher.OCDispUndoable#getActionName()
     */
    @Override
	public String getActionName() {
        return "Istdatenerfassung";
    }

    /* (non-Javadoc)
     * @see de.eltevio.common.dispatcher.OCDispUndoable#initRedoData()
     */
    @Override
	public void initRedoData() {
        // State to return to on redo, which executeRedo restores through PODispRedo.
        moRedoBackup=PODispRedo.backupProject(moProject);
    }
    
    /**
     * @see de.eltevio.common.dispatcher.OCDispUndoable#getRedoBehavior()
     */
    @Override
	public OCDispatcherTypes.UNDOACT getRedoBehavior() {
        return OCDispatcherTypes.REDO_ADD;
    }    
    
    /**
     * @see de.eltevio.common.dispatcher.OCDispUndoable#executeRedo()
     */
    @Override
	public void executeRedo() {
        try {
            PODispRedo.restoreProject(moProject, moRedoBackup);
            fireSuccess();
        }
        catch (Exception loEx) {
            LOG.error("Unexpected error", loEx);
        }
    }

	/**
	 * @see de.eltevio.common.dispatcher.OCDispUndoable#undoSucceeded()
	 */
	@Override
	public boolean undoSucceeded() {
		// Returns true regardless of whether the restore in executeUndo threw.
		return true;
	}
}
