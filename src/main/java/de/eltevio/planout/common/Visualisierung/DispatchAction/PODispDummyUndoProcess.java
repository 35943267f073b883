/*
 * Provides an undo step whose own action does nothing. The constructor snapshots the process's
 * whole project when the object is created, and executeUndo returns the project to that state.
 * initRedoData snapshots the project as it stands when called, for executeRedo. After each
 * restore, the project is redrawn on the Gantt sheet when one was given.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.dispatcher.OCDispUndoable;
import de.eltevio.common.dispatcher.OCDispatchInterface;
import de.eltevio.common.dispatcher.OCDispatcherTypes;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.dataObject.POProjectDataBackup;
import de.eltevio.planout.common.dispatcher.PODispUndo;
import de.eltevio.planout.common.exception.POException;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PODispDummyUndoProcess extends JPODispatchAction implements OCDispUndoable {
  private static final Logger LOG = LoggerFactory.getLogger(PODispDummyUndoProcess.class);


  private JPOGanttProcess moProc;

  private POProjectDataBackup moBackup;

  private JPODjtGanttSheet moSheet;

  private POProjectDataBackup moRedoBackup;

  private String mstrTitle = "";


  public PODispDummyUndoProcess(JPOGanttProcess poProc, JPODjtGanttSheet poSheet, String pstrUndoTitle) {
    moProc = poProc;
    moSheet = poSheet;
    mstrTitle = pstrUndoTitle;
    // The snapshot is taken here rather than in initUndoData, so undo returns to the state at
    // construction, whenever the dispatcher later calls its hooks.
    moBackup = PODispUndo.backupProject(moProc.getProjectRef());
  }

  public PODispDummyUndoProcess(JPOGanttProcess poProc, String pstrUndoTitle) {
    moProc = poProc;
    // This constructor keeps no sheet, so restores happen without any redraw.
    mstrTitle = pstrUndoTitle;
    moBackup = PODispUndo.backupProject(moProc.getProjectRef());
  }


  /**
   * Nothing to capture here; the constructor already holds the undo snapshot.
   */
  public void initUndoData() {}


  public void executeAction() {}


  public void executeUndo() {
    try {
      PODispUndo.restoreProject(moProc.getProjectRef(), moBackup);
      refresProject();
    } catch (Exception e) {
      LOG.error("Unexpected error", e);
    }

  }


  public OCDispatcherTypes.UNDOACT getUndoBehavior() {
    return OCDispatcherTypes.UNDO_ADD;
  }


  public String getActionName() {
    return mstrTitle;
  }

  /** Simulates true */
  public boolean actionSucceeded() {
    // Always reports success, since there is no real action that could fail.
    return true;
  }

  /** No action will be replaced */
  public boolean replacesAction(OCDispatchInterface poAction) {
    return false;
  }

  public void initRedoData() {
    // Each call replaces the redo snapshot with the project state at that moment.
    moRedoBackup = PODispUndo.backupProject(moProc.getProjectRef());
  }


  public OCDispatcherTypes.UNDOACT getRedoBehavior() {
    return OCDispatcherTypes.REDO_ADD;
  }


  public void executeRedo() {
    try {
      PODispUndo.restoreProject(moProc.getProjectRef(), moRedoBackup);
      refresProject();
    } catch (Exception e) {
      LOG.error("Unexpected error", e);
    }
  }


  public boolean undoSucceeded() {
    return mbUndoSucceeded;
  }


  private void refresProject() {
    if (null != moSheet) {
      // The refresh list holds a copy of the processes, then their precision-planning tasks, then
      // the project itself.
      Vector loVec = new Vector(moProc.getProjectRef().getvProcesses());
      Vector loPrecProcs = new Vector();
      for (Object loObj : loVec) {
        if (loObj instanceof JPOInterfaceProcess) {
          JPOInterfaceProcess loProc = (JPOInterfaceProcess) loObj;
          loPrecProcs.addAll(loProc.getPricisionPlanningTasks());
        }
      }
      loVec.addAll(loPrecProcs);
      loVec.add(moProc.getProjectRef());
      try {
        moSheet.refreshObjects(loVec);
      } catch (POException e) {
        LOG.error("Unexpected error", e);
      }
    }
  }

}
