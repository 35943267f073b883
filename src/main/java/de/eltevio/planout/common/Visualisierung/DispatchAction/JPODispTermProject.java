/*
 * Schedules one project's dates as an undoable dispatcher action. executeAction turns away
 * read-only projects, then performScheduling runs. For a Gantt project, performScheduling may let
 * template scheduling handle the work; otherwise it gets a scheduling mode from a dialog (or the
 * configured default) and moves either the whole project or one midpoint process. The schedule
 * parameters from the latest run stay in moSchedParams so getAffectedTasks can report touched
 * tasks afterwards. The init and set methods must be called before executeAction to take effect,
 * and initUndoData or initRedoData must run before executeUndo or executeRedo, which only restore
 * what their backup maps already hold.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCDispUndoable;
import de.eltevio.common.dispatcher.OCDispatcherTypes;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.Visualisierung.Dialog.JPODialogTermProject;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.dataObject.JPOTermOptions;
import de.eltevio.planout.common.dataObject.POProjectDataBackup;
import de.eltevio.planout.common.dataObject.POScheduleParameter;
import de.eltevio.planout.common.dispatcher.IPODispScheduleProject;
import de.eltevio.planout.common.dispatcher.PODispUndo;
import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.util.PODirectorSchedulingTemplate;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.commons.lang.mutable.MutableLong;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JPODispTermProject extends JPODispatchAction implements IPODispScheduleProject, OCDispUndoable {
	private static final Logger LOG = LoggerFactory.getLogger(JPODispTermProject.class);
	private POProjectAdapter m_pProject;
	/**
	 * Serves as the dialog's preselected mode and, when the dialog is hidden, as the mode actually
	 * applied.
	 */
	protected long ml_defaultTerminateArt = JPOTermOptions.TERM_FORWARD;
	protected long mlDefaultDispatchType = 0L;
	protected boolean mbIgnoreBurdons = false;
	/**
	 * Records that initIgnoreBurdons was called; only then does performScheduling override the
	 * dialog's setting for ignoring current burdons.
	 */
	protected boolean useMbIgnoreBurdons = false;
	private boolean mb_showTermDialog = true;
	/**
	 * Passed to scheduling as linked projects, and also the only projects that the undo and redo
	 * backups cover.
	 */
	private Collection moAdditionalProjects = new HashSet();	
	/**
	 * Stays null until a scheduling run gets past the dialog, so getAffectedTasks returns null
	 * before the first completed run.
	 */
	protected POScheduleParameter moSchedParams = null;
	private HashMap moBackup = new HashMap();
	private HashMap moBackupRedo = new HashMap();



	protected JPODispTermProject() {
	}

	public JPODispTermProject(POProjectAdapter a_project) {
		m_pProject = a_project;
	}

	public void initTerminateArt(long pl_defaultTerminateArt) {
		ml_defaultTerminateArt = pl_defaultTerminateArt;
	}

	public void initIgnoreBurdons(boolean ignoreBurdons) {
		mbIgnoreBurdons = ignoreBurdons;
		useMbIgnoreBurdons = true;
	}
	
	/**
	 * Returns true only when the project or midpoint process was moved without an exception or
	 * collected error; a cancelled dialog returns false and fires nothing.
	 */
	protected boolean performScheduling(POProjectAdapter poProject) {
		if (poProject instanceof JPOGanttProject) {
			if (poProject.getUseTemplateScheduling()) {
				JPOGanttProject loProjInter = (JPOGanttProject) poProject;
				int liResult = new PODirectorSchedulingTemplate().doIt(loProjInter);
				// any result other than 2 means the template scheduling handled the project
				if (liResult != 2) {
					return true;
				}
			}
		}
		boolean lb_abbruch = false;
		// Starts at -1 and is filled either by the dialog or from the configured default.
		MutableLong ll_termArt = new MutableLong(-1L);

		JPODialogTermProject diag = new JPODialogTermProject(JOptionPane.getRootFrame(), poProject);
		diag.initTerminateArt(ml_defaultTerminateArt);
		diag.initDispatchType(mlDefaultDispatchType);

		if (mb_showTermDialog) {
			lb_abbruch = diag.showit(ll_termArt);
		} else {
			ll_termArt.setValue(ml_defaultTerminateArt);
		}
		if (!lb_abbruch) {
			moSchedParams = new POScheduleParameter(true, true, true, true);
			long llDate;
			
			// Midpoint mode moves one chosen process forward to the new start date and then
			// backward to the new end date, and returns without reading the dialog's scheduling
			// options or moving the project.
			if (ll_termArt.longValue() == JPOTermOptions.TERM_MIDPOINT) {
				long llProcID = diag.getMidProzess();
				POProcessAdapter loProcStart = (POProcessAdapter) poProject.getProcess(llProcID);
				try {
					moSchedParams.mbMoveDirectionFwd = true;
					loProcStart.move(diag.getNewStartDate(), moSchedParams);
					moSchedParams.mbMoveDirectionFwd = false;
					loProcStart.move(diag.getNewEndDate(), moSchedParams);
					String pstrHints = moSchedParams.getHints();
					if (pstrHints.length() > 0) {
						JOCErrorHandler.showMessageDialog(JPOInterface.getInstance().getActiveFrame(), "ACHTUNG\n" + pstrHints, JOCErrorHandler.INFORMATION_MESSAGE);
					}
					return true;
				} catch (POException ex) {
					LOG.error("Unexpected error", ex);
					fireFailure(new OCFailEvent(ex, "", 75));
				}
				return false;
			} else {
				// Picks the anchor of the first pass, e.g. FORWARD_BACKWARD anchors on the new
				// start date moving forward, while BACKWARD_FORWARD anchors on the new end date
				// moving backward.
				if ((ll_termArt.longValue() == JPOTermOptions.TERM_FORWARD) || (ll_termArt.longValue() == JPOTermOptions.TERM_FORWARD_BACKWARD)) {
					moSchedParams.mbMoveDirectionFwd = true;
					llDate = diag.getNewStartDate();
				} else {
					moSchedParams.mbMoveDirectionFwd = false;
					llDate = diag.getNewEndDate();
				}
			}
			// Dialog options are read only in the non-midpoint path; an explicit initIgnoreBurdons
			// value is applied after them, so it takes precedence.
			diag.getSchedueParameters(moSchedParams);
			moSchedParams.addLinkedProjects(moAdditionalProjects);
			if (useMbIgnoreBurdons) {
				moSchedParams.mbIgnoreCurrentBurdons = mbIgnoreBurdons;
			}

			try {
				poProject.move(llDate, moSchedParams);
				
				// The second pass re-anchors at the end (or start) date produced by the first pass
				// and reverses direction, reusing the same parameters object.
				if (ll_termArt.longValue() == JPOTermOptions.TERM_FORWARD_BACKWARD) {
					moSchedParams.mbMoveDirectionFwd = false;
					poProject.move(poProject.getEndDateS(), moSchedParams);		
				
				} else if (ll_termArt.longValue() == JPOTermOptions.TERM_BACKWARD_FORWARD) {
					moSchedParams.mbMoveDirectionFwd = true;
					poProject.move(poProject.getStartDateS(), moSchedParams);		
				}
				// The project is marked changed before the error check, so it is flagged even when
				// a failure is then reported.
				poProject.setChanged(true);
				// Errors collected in the parameters rather than thrown become a single failure
				// event, and fireSuccess is skipped.
				if(moSchedParams.errorOccurred()) {
					fireFailure(new OCFailEvent(this, POException.getErrorMessageList(moSchedParams.getErrorList()), 93));
					return false;
				}
				String pstrHints = moSchedParams.getHints();
				if (pstrHints.length() > 0) {
					JOCErrorHandler.showMessageDialog(JPOInterface.getInstance().getActiveFrame(), "ACHTUNG\n" + pstrHints, JOCErrorHandler.INFORMATION_MESSAGE);
				}
				return true;
			} catch (Exception ex) {
				LOG.error("Unexpected error", ex);
				fireFailure(new OCFailEvent(ex, "", 75));
			}
			return false;
		}
		return false;		
	}

	
	@Override
	public void executeAction() {
		// A read-only project is logged and reported to the user; neither success nor failure is
		// fired.
		if (m_pProject.isReadOnly()) {
			String strTemp = JPOMessages.getString("mb_projekt_terminierung_verboten") + "\n" + JPOMessages.getString("mb_projekt_read_only");
			LOG.error(strTemp);
			JOCErrorHandler.showMessageDialog(JOptionPane.getRootFrame(), strTemp, JOCErrorHandler.INFORMATION_MESSAGE);
			return;
		}

		boolean lbScheduleSuccessful = performScheduling(m_pProject);
		if (lbScheduleSuccessful) {
			fireSuccess();
		}
	}


	public void setShowTermDialog(boolean pb_showTermDialog) {
		mb_showTermDialog = pb_showTermDialog;
	}

	public void setAdditionalProjects(Collection poProjects) {
		moAdditionalProjects = poProjects;
	}

	public Vector getAffectedTasks() {
		if (null != moSchedParams) {
			// The HashSet step drops duplicate tasks, so the order of the returned Vector is not
			// defined.
			return new Vector(new HashSet(moSchedParams.mvTouchedTasks));
		}
		return null;
	}


	public void initUndoData() {
		for (int i = 0; i < moAdditionalProjects.size(); i++) {
			JPOGanttProject loProc = (JPOGanttProject) moAdditionalProjects.toArray()[i];
			moBackup.put(loProc, PODispUndo.backupProject(loProc));
		}
	}

	public void executeUndo() {
		try {
			// The first restore that throws ends the loop and fires a failure, so fireSuccess
			// fires only when every backup restored.
			for (Iterator loIter = moBackup.keySet().iterator(); loIter.hasNext();) {
				JPOGanttProject loProj = (JPOGanttProject) loIter.next();
				PODispUndo.restoreProject(loProj, (POProjectDataBackup) moBackup.get(loProj));
			}
			fireSuccess();
		} catch (Exception e) {
			LOG.error("Unexpected error", e);
			fireFailure(new OCFailEvent(this, "Undo der Terminierung fehlgeschlagen", 137));
		}
	}

	public OCDispatcherTypes.UNDOACT getUndoBehavior() {
		return OCDispatcherTypes.UNDO_ADD;
	}

	public String getActionName() {
		return "Projekt terminiert";
	}

	public void initRedoData() {
		// Cleared first so that a redo restores only the state captured by this call.
		moBackupRedo.clear();
		for (int i = 0; i < moAdditionalProjects.size(); i++) {
			JPOGanttProject loProc = (JPOGanttProject) moAdditionalProjects.toArray()[i];
			moBackupRedo.put(loProc, PODispUndo.backupProject(loProc));
		}
	}

	public OCDispatcherTypes.UNDOACT getRedoBehavior() {
		return OCDispatcherTypes.REDO_ADD;
	}

	public void executeRedo() {
		try {
			for (Iterator loIter = moBackupRedo.keySet().iterator(); loIter.hasNext();) {
				JPOGanttProject loProj = (JPOGanttProject) loIter.next();
				PODispUndo.restoreProject(loProj, (POProjectDataBackup) moBackupRedo.get(loProj));
			}
			fireSuccess();
		} catch (Exception e) {
			LOG.error("Unexpected error", e);
			fireFailure(new OCFailEvent(this, "Undo der Terminierung fehlgeschlagen", 137));
		}
	}

	public boolean undoSucceeded() {
		return mbUndoSucceeded;
	}

	@Override
	public void initDispatchType(long plDispatchType) {
		mlDefaultDispatchType = plDispatchType;			
	}
}
