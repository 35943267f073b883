/*
 * Dispatches, undispatches or reschedules a given list of tasks by changing each task's capacity
 * flag and moving it to its own start date. PODispatchType picks the mode. Tasks that are not
 * writeable or are read-only are skipped. A task is moved only when the mode actually changes its
 * flag, or when the mode is REFRESH. Scheduling errors collect in one parameter object and are
 * shown after the loop; the touched tasks are then refreshed if a Gantt sheet was given.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCDispUndoable;
import de.eltevio.common.dispatcher.OCDispatcherTypes;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;
import de.eltevio.planout.common.dataObject.POScheduleParameter;
import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.common.language.JPOMessages;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action to dispatch/undispatch a specific Task in a Vector.
 */
public class PODispDispatchTask extends JPODispatchAction implements OCDispUndoable {

  /** Class to identify a dispatch state.*/
  public static class PODispatchType {

    /** Static Dispatch object */
    public static final PODispatchType DISPATCH = new PODispatchType(1);
    /** Static Undispatch object */
    public static final PODispatchType UNDISPATCH = new PODispatchType(2);
    /** Static refresh object */
    public static final PODispatchType REFRESH = new PODispatchType(3);
    /** Dispatch type as Integer code */
    private int miType;

    /**
     * The constructor is private, so DISPATCH, UNDISPATCH and REFRESH, with codes 1, 2 and 3, are
     * the only instances.
     */
    private PODispatchType(int liType) {
      miType = liType;
    }


    /**
     * Two types are equal when their codes match; anything that is not a PODispatchType, including
     * null, is unequal.
     */
    public boolean equals(Object loTemp) {

      if (loTemp instanceof PODispatchType) {
        if (((PODispatchType) loTemp).miType == miType)
          return true;
      }
      return false;
    }

  };

  private static final Logger LOG = LoggerFactory.getLogger(PODispDispatchTask.class);

  /** Type of dispatch */
  protected PODispatchType moDispatchState;

  /** Controller des Projektplan dem das Projekt zugeordnet ist */
  protected JPODjtSheet moSheet;

  /** Die Aufgaben, die die Action betreffen */
  protected Vector moTasks;


  /**
   * Konstruktor fuer eine Dispatch Action.
   * 
   * @param poSheet GanttSheet
   * @param poTasks Betroffene Vorgaenge
   * @param poDispatch Ob eingelastet oder ausgelastet werden soll
   */
  public PODispDispatchTask(JPODjtSheet poSheet, Vector poTasks, PODispatchType poDispatch) {
    super();

    moSheet = poSheet;
    moDispatchState = poDispatch;
    moTasks = poTasks;

  }

  /**
   * Konstruktor fuer eine Dispatch Action ohne Update des GanttSheets
   * 
   * @param poTasks Betroffene Vorgaenge
   * @param poDispatch Ob eingelastet oder ausgelastet werden soll
   */
  public PODispDispatchTask(Vector poTasks, PODispatchType poDispatch) {
    super();

    // Without a sheet, executeAction still schedules the tasks but skips the final refresh,
    // because the instanceof test fails for null.
    moSheet = null;
    moDispatchState = poDispatch;
    moTasks = poTasks;

  }

  /**
   * Ausfuehren des Einlastbefehls.
   */
  public void executeAction() {

    // A null list ends the action silently; an empty one runs through and only checks for errors.
    if (null == moTasks)
      return;

    try {

      // Shared by every move in the loop, so errors and touched tasks from all tasks collect in
      // one place.
      POScheduleParameter loParams = new POScheduleParameter(false, true, false, true);
      boolean lbDoMove = false;
      Object loTemp;

      for (Iterator loIter = moTasks.iterator(); loIter.hasNext();) {
        // Reset for each task, so one task's decision cannot carry over to the next.
        lbDoMove = false;
        loTemp = loIter.next();
        // Elements that are not POProcessAdapter are ignored.
        if (loTemp instanceof POProcessAdapter) {
          POProcessAdapter loProc = (POProcessAdapter) loTemp;
          if (!loProc.isWriteable()) {
            String lstrTemp = JPOMessages.getString("p_com_DDT_ungenuegRechte1") +
                    JPOMessages.getString("p_com_DDT_ungenuegRechte2");
            LOG.error(lstrTemp);
            // A task without write permission is only logged, never shown to the user, and the
            // remaining tasks still run.
            continue;
          }

          if (loProc.isReadOnly())
            continue;
          if (moDispatchState.equals(PODispatchType.REFRESH)) {
            lbDoMove = true;
          } else if (loProc.getUseCapacity() && moDispatchState.equals(PODispatchType.UNDISPATCH)) {
            lbDoMove = true;
            loProc.setUseCapacity(false);
          } else if (!loProc.getUseCapacity() && moDispatchState.equals(PODispatchType.DISPATCH)) {
            lbDoMove = true;
            loProc.setUseCapacity(true);
          }

          // Moving to the unchanged start date reschedules the task under its new capacity flag.
          if (lbDoMove)
            loProc.move(loProc.getStartDate(), loParams);
        }
      }
      // Zeige Fehler an
      if (loParams.errorOccurred()) {
        JOCErrorHandler.showMessageDialog(JOptionPane.getRootFrame(),
                JPOMessages.getString("p_com_DDT_errorVorg")
                        + "\n"
                        + POException.getErrorMessageList(loParams.getErrorList()), JOCErrorHandler.ERROR_MESSAGE);
      }
      // Refreshes the tasks recorded in the parameter's mvTouchedTasks, copied into a new Vector,
      // and only when the sheet is a JPODjtGanttSheet.
      if (loParams.mvTouchedTasks.size() > 0 && moSheet instanceof JPODjtGanttSheet) {
        ((JPODjtGanttSheet) moSheet).refreshObjects(new Vector(loParams.mvTouchedTasks));
      }

    } catch (Exception ex) {
      // Any exception shows a generic message on the root frame instead of the error list; tasks
      // already moved keep their new state.
      String lstrTemp = JPOMessages.getString("p_com_DDT_errorVorg1") + "\n" +
              JPOMessages.getString("p_com_DDT_errorVorg2");
      LOG.error(lstrTemp, ex);
      JOCErrorHandler.showMessageDialog(JOptionPane.getRootFrame(), lstrTemp, JOCErrorHandler.ERROR_MESSAGE);
    }
  }


  public void initUndoData() {

  }


  public void executeUndo() {

  }


  public OCDispatcherTypes.UNDOACT getUndoBehavior() {
    return null;
  }


  public String getActionName() {
    return null;
  }


  public void initRedoData() {

  }


  public OCDispatcherTypes.UNDOACT getRedoBehavior() {
    return null;
  }


  public void executeRedo() {

  }


  public boolean undoSucceeded() {
    return mbUndoSucceeded;
  }
}
