/*
 * Switches capacity use on or off for a whole project and every scheduled process in it, with undo
 * and redo through whole-project snapshots. executeAction refuses projects that are not writeable
 * or are read-only, showing a message. Otherwise it sets each process's capacity flag and moves
 * the process to its own start date so it is scheduled again. Finally it sets the project's flag
 * and refreshes the Gantt sheet. Undo and redo restore snapshots from initUndoData and
 * initRedoData through PODispUndo, then refresh the sheet.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCDispUndoable;
import de.eltevio.common.dispatcher.OCDispatcherTypes;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.dataObject.POProjectDataBackup;
import de.eltevio.planout.common.dataObject.POScheduleParameter;
import de.eltevio.planout.common.dispatcher.PODispUndo;
import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.common.language.JPOMessages;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Mit dieser Klasse wird ein ganzes Projekt ein und ausgelastet */
public class PODispDispatchProject extends JPODispatchAction implements OCDispUndoable {

  private static final Logger LOG = LoggerFactory.getLogger(PODispDispatchProject.class);

  /** Referenz auf das veraenderte Projekt */
  protected POProjectAdapter moProject = null;

  /** Dispatchstatus / ob das Projekt eingelastet oder ausgelastet wird */
  protected boolean mbDispatchState;

  /** Controller des Projektplan dem das Projekt zugeordnet ist */
  protected JPODjtSheet moSheet;

  /** Backup der Projektelemente vor dem Einlasten */
  private POProjectDataBackup moBackup;

  /** Backup der Projektelemente nach dem Einlasten */
  private POProjectDataBackup moRedoBackup;

  /** Konstruktor */
  public PODispDispatchProject(JPODjtSheet sheet, POProjectAdapter poProject, boolean pbDispatch) {
    super();
    moProject = poProject;
    moSheet = sheet;
    mbDispatchState = pbDispatch;
  }

  /** Lastet das Projekt ein bzw. aus */
  public void executeAction() {
    String lstrTemp;
    POProcessAdapter loProc;
    int lnNumProcs = 0;
    Vector lvProcs = new Vector();
    Object loTemp = null;

    // With a null project or sheet the action does nothing and fires no success.
    if (null != moProject && null != moSheet) {
      try {
        // The permission message goes to the active frame, while the read-only message below is
        // shown on the sheet. Either way the action ends without changes or success.
        if (!moProject.isWriteable()) {
          lstrTemp = JPOMessages.getString("p_com_DDP_ungenuegRechte1a") +
                  JPOMessages.getString("p_com_DDP_ungenuegRechte2a");
          LOG.error(lstrTemp);
          JOCErrorHandler.showMessageDialog(JPOInterface.getInstance().getActiveFrame(), lstrTemp);
          return;
        } else if (moProject.isReadOnly()) {
          String strTemp = JPOMessages.getString("e_Ein_Auslasten_nicht_m") + "\n" + 
                           JPOMessages.getString("mb_projekt_read_only"); 
          LOG.error(strTemp);
          JOCErrorHandler.showMessageDialog(moSheet, strTemp, JOCErrorHandler.INFORMATION_MESSAGE);
          return;
        }

        // Processes are read by index from the scheduled list; entries that are not
        // POProcessAdapter are neither changed nor refreshed.
        lnNumProcs = moProject.getProcessSize();
        // One parameter object is shared by all moves, so errors from every process collect in it
        // and are shown together after the loop instead of stopping it.
        POScheduleParameter poParams = new POScheduleParameter(false, true, false, true);
        for (int i = 0; i < lnNumProcs; i++) {
          loTemp = moProject.getSchedProcessAtIndex(i);
          if (loTemp instanceof POProcessAdapter) {
            loProc = (POProcessAdapter) loTemp;
            // The flag has to be set before the move, since moving to the unchanged start date is
            // what reschedules the process under the new capacity setting.
            loProc.setUseCapacity(mbDispatchState);
            
            loProc.move(loProc.getStartDate(), poParams);
            lvProcs.add(loTemp);
          }
        }
        // Errors reported here do not stop the action: the project flag is still set and success
        // is still fired.
        if (poParams.errorOccurred()) {
          JOCErrorHandler.showMessageDialog(moSheet, JPOMessages.getString("e_Folgende_Elemente")
                  + "\n" + POException.getErrorMessageList(poParams.getErrorList()), JOCErrorHandler.ERROR_MESSAGE);
        }

        // Setze das Einlastflag des projektes
        moProject.setUseCapacity(mbDispatchState);
        // The project itself is refreshed along with its processes, so its own display reflects
        // the new flag.
        lvProcs.add(moProject);
        if (lvProcs.size() > 0)
          ((JPODjtGanttSheet) moSheet).refreshObjects(lvProcs);

        fireSuccess();
      } catch (POException ex) {
        // A POException from any step is shown and logged and no success is fired; processes
        // changed before it keep their new state.
        JOCErrorHandler.showMessageDialog(moSheet,
                JPOMessages.getString("p_com_DDP_errorEinlastzustand") + "\n" + ex.getMessage(), JOCErrorHandler.ERROR_MESSAGE);
        LOG.error(ex.getMessage(), ex);
      }
    }
  }

  /*************************************************************************************************
   * Folgende Funktionen repraesentieren das OCDispUndoable Interface /
   * Dieser Teil dient der Ausfuehrung vom Undo
   * 
   ************************************************************************************************/

  /**
   * Diese Methode sichert den gesamten zustand des Projektes.
   */
  public void initUndoData() {
    // Replaces any earlier undo snapshot with the project's state at the moment of the call.
    moBackup = PODispUndo.backupProject(moProject);
  }

  /** Fuehrt das Undo aus, d.h. Stellt den orginal Zustand des Projektes wieder her */
  public void executeUndo() {
    try {
      PODispUndo.restoreProject(moProject, moBackup);
      // Copies the process list, so adding the project object does not change the project's own
      // collection.
      Vector loVec = new Vector(moProject.getvProcesses());
      loVec.add(moProject);
      ((JPODjtGanttSheet) moSheet).refreshObjects(loVec);
    } catch (Exception e) {
      LOG.error("Unexpected error", e);
      // Unlike executeRedo, a failed undo is also shown to the user on the active frame.
      JOCErrorHandler.showMessageDialog(JPOInterface.getInstance().getActiveFrame(), e
              .getMessage());
    }
  }

  /**
   * gibt zurueck, wie sich die Undo Methode im Dispatcher verhalten wird.
   * 
   * @return UNDO_ADD
   */
  public OCDispatcherTypes.UNDOACT getUndoBehavior() {
    return OCDispatcherTypes.UNDO_ADD;
  }

  /**
   * Gibt den Namen der Action
   * 
   * @return der vereinbarte Name der Aktion
   */
  public String getActionName() {
    return "Einlasten";
  }

  /**
   * wird einmal vor dem Redo aufgerufen. Es wird hier ein back up von den Projectdaten
   * angelegt.
   */
  public void initRedoData() {
    // The previous redo snapshot, null on the first call, is passed to the two-argument
    // backupProject together with the project.
    moRedoBackup = PODispUndo.backupProject(moProject, moRedoBackup);
  }

  /** gibt das Verhalten der Redo Funktion zurueck */
  public OCDispatcherTypes.UNDOACT getRedoBehavior() {
    return OCDispatcherTypes.REDO_ADD;
  }

  /** wird ausgefuehrt if the Action is repeated */
  public void executeRedo() {
    try {
      // Only a POException is caught here. After the restore only the processes are refreshed, not
      // the project object.
      PODispUndo.restoreProject(moProject, moRedoBackup);

      ((JPODjtGanttSheet) moSheet).refreshObjects(moProject.getvProcesses());
    } catch (POException ex) {
      LOG.error("Unexpected error", ex);
    }

  }

  /**
   * True if the last undo was successfull
   * 
   * @return Ob das Undo erfolgreich ausgeführt wurde oder nicht.
   */
  public boolean undoSucceeded() {
    // Returns the inherited mbUndoSucceeded flag; this class never sets it.
    return mbUndoSucceeded;
  }

}
