/*
 * Gives undoable dispatch actions a default undo and redo built on whole-project snapshots.
 * initUndoData captures moProject through PODispUndo, and executeUndo writes that snapshot back.
 * initRedoData captures the project again, and executeRedo restores it through PODispRedo. Each
 * execute method depends on its matching init method having run first, since both snapshot fields
 * start out null. Subclasses supply executeAction; the behavior getters here answer UNDO_ADD and
 * REDO_ADD.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.dispatcher.OCDispUndoable;
import de.eltevio.common.dispatcher.OCDispatcherTypes;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.dataObject.POProjectDataBackup;
import de.eltevio.planout.common.dispatcher.PODispRedo;
import de.eltevio.planout.common.dispatcher.PODispUndo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diese Abstrakte Klasse stellt eine Grundlage fuer das Default Undo Verhalten dar, es wird das
 * OCDispUndoable Interface implementiert. Fuer Undo und Redo wird jeweils eine Sicherung des
 * gesamten Projektes angelegt und bei Bedarf wiederhergestellt.
 */
public abstract class PODispDefaultUndoAction extends JPODispatchAction implements OCDispUndoable {

  private static final Logger LOG = LoggerFactory.getLogger(OCDispUndoable.class);

  /** Speichert den namen dieser Action in menschen leserlicher Form */
  protected String mstrActionName;

  /** Referenz des Projektes das gesichert werden soll */
  protected JPOGanttProject moProject;

  /** enthaelt den zustand des Projektes vor der ausfuehrung der Action */
  protected POProjectDataBackup moUndoBackup;

  /** Enthaelt den Zustand des Projektes nach der Ausfuehrung der Action */
  protected POProjectDataBackup moRedoBackup;


  /**
   * Der Konstuktor der klasse
   * 
   * @param pstrActionName der Name der Action
   * @param poProject die refernez auf das gesicherte Projekt
   */
  public PODispDefaultUndoAction(String pstrActionName, JPOGanttProject poProject) {
    // Name and project are stored as given and no snapshot is taken yet, so nothing can be undone
    // until initUndoData has run.
    super();
    mstrActionName = pstrActionName;
    moProject = poProject;
  }


  /*********************************************************************************************
   * Folgende Methoden repraesentieren das OCDispUndoable Interface /
   * Dieser Teil dient der Ausfuehrung vom Undo
   ********************************************************************************************/

  /**
   * Sichert die Projekt Daten fuer das Undo.
   */
  public void initUndoData() {
    // Replaces any earlier undo snapshot, so each call moves the restore point to the project
    // state at that moment.
    moUndoBackup = PODispUndo.backupProject(moProject);
  }


  /**
   * Der eigentliche Undo vorgang wird hier durchgefuehrt. Dabei wird davon ausgegangen, dass die
   * daten vorher bereits gesichert wurden. Stellt die urspruenglichen Daten wieder her.
   */
  public void executeUndo() {
    try {
      // Any exception from the restore is logged and swallowed, so executeUndo returns normally
      // even when the project could not be put back.
      PODispUndo.restoreProject(moProject, moUndoBackup);
    } catch (Exception e) {
      LOG.error("Unexpected error", e);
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
   * gibt den Name der Action zurueck.
   * 
   * @return Name der Action
   */
  public String getActionName() {
    return mstrActionName;
  }


  /**
   * Sichert die Projekt Daten fuer das Redo.
   */
  public void initRedoData() {
    // Captures the project as it stands when called; executeRedo writes exactly this state back,
    // and a later call overwrites the earlier redo point.
    moRedoBackup = PODispUndo.backupProject(moProject);
  }


  /**
   * Gibt zurueck, wie sich das Redo im Dispatcher verhalten soll.
   * Die Standard Implementierung gibt REDO_ADD.
   * 
   * @return Der enum Wert der das Verhalten bestimmt.
   */
  public OCDispatcherTypes.UNDOACT getRedoBehavior() {
    return OCDispatcherTypes.REDO_ADD;
  }


  /**
   * wird ausgefuehrt wenn die Action wiederholt wird. Der Redo vorgang wird hier durchgefuehrt.
   * d.h. Restore wird durchgfuehrt.
   */
  public void executeRedo() {
    try {
      // Redo goes through PODispRedo rather than PODispUndo, and like executeUndo it only logs a
      // failed restore.
      PODispRedo.restoreProject(moProject, moRedoBackup);
    } catch (Exception e) {
      LOG.error("Unexpected error", e);
    }
  }


  /**
   * @return ob das undo erfolgreich war.
   */
  public boolean undoSucceeded() {
    // Reports the mbUndoSucceeded flag inherited from JPODispatchAction; nothing in this class
    // changes it.
    return mbUndoSucceeded;
  }

}
