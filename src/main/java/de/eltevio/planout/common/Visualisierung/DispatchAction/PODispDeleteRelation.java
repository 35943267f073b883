/*
 * Deletes one relation between two Gantt processes and undoes that without any project snapshot.
 * executeAction flags the stored relation as deleted, removes the matching entry from the owning
 * project and marks both end processes as changed. executeUndo puts the same relation object back,
 * and executeRedo simply runs executeAction again. mbisUndo records which of the two ran last, for
 * callers that read isUndo. Because undo works from the stored relation itself, initUndoData and
 * initRedoData have nothing to capture.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.dispatcher.OCDispUndoable;
import de.eltevio.common.dispatcher.OCDispatcherTypes;
import de.eltevio.planout.common.Visualisierung.JIPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttRelation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Klasse fuer die Action zum Loeschen von Vorgangsverbindung
 */
public class PODispDeleteRelation extends JPODispatchAction
  implements OCDispUndoable {

  private static final Logger LOG = LoggerFactory.getLogger(PODispDeleteRelation.class);

  /** Die zu loeschende Vorgangsverbindung */
  private JPOGanttRelation moRelation = null;

  /**
	 * Ob zuletzt ein Undo ausgefuehrt wurde
	 */
	private boolean mbisUndo=false;

  /**
   * Konstruktor
   * 
   * @param poRelation Die zu loeschende Vorgangsverbindung
   */
  public PODispDeleteRelation(JPOGanttRelation poRelation) {
    super();
    moRelation = poRelation;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.eltevio.common.dispatcher.OCDispatcher#executeAction()
   */
  public void executeAction() {
    // The stored relation object is flagged first, so executeUndo can later clear the same flag on
    // it.
    moRelation.setDeleted(true);
    JPOGanttRelation toDelete = null;
    // Entries are matched by equal predecessor and successor rather than by identity, so an equal
    // relation object in the project list is found too. The loop never stops early, so with two
    // matches the later one in list order is removed.
    for (Object loRel : moRelation.getProjectRef().getRelations()) {
      if (loRel instanceof JPOGanttRelation
                           && ((JPOGanttRelation) loRel).getPredObject().equals(moRelation.getPredObject())
                           && ((JPOGanttRelation) loRel).getSuccObject().equals(moRelation.getSuccObject())) {
        toDelete = (JPOGanttRelation) loRel;
      }
    }
    // With no match nothing is removed, yet the end processes are still marked changed and success
    // is still fired.
    if (null != toDelete)
      moRelation.getProjectRef().removeRelation(toDelete);
    // Marks the predecessor and successor as changed, not the relation itself.
    setChangedFlag(moRelation, true);
    
    mbisUndo=false;
    fireSuccess();
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.eltevio.common.dispatcher.OCDispUndoable#initUndoData()
   */
  public void initUndoData() {
    // Nothing
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.eltevio.common.dispatcher.OCDispUndoable#executeUndo()
   */
  public void executeUndo() {
    try {
      moRelation.setDeleted(false);
      // The stored relation object goes back into the project. This need not be the entry
      // executeAction removed, which may have been another object with the same ends.
      moRelation.getProjectRef().addRelation(moRelation);
      // Also dropped from the project's deleted-relations collection, in addition to being added
      // back to its relations.
      moRelation.getProjectRef().getDeletedRelations().remove(moRelation);
      // Set only after the three steps above, so an exception in any of them leaves mbisUndo
      // unchanged and fires no success.
      mbisUndo=true;
      fireSuccess();
    } catch (Exception ex) {
      LOG.error("Unexpected error", ex);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.eltevio.common.dispatcher.OCDispUndoable#getUndoBehavior()
   */
  public OCDispatcherTypes.UNDOACT getUndoBehavior() {
    return OCDispatcherTypes.UNDO_ADD;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.eltevio.common.dispatcher.OCDispUndoable#getActionName()
   */
  public String getActionName() {
    return "Vorgangsverbindung löschen";
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.eltevio.common.dispatcher.OCDispUndoable#initRedoData()
   */
  public void initRedoData() {
    // Nothing
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.eltevio.common.dispatcher.OCDispUndoable#getRedoBehavior()
   */
  public OCDispatcherTypes.UNDOACT getRedoBehavior() {
    return OCDispatcherTypes.REDO_ADD;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.eltevio.common.dispatcher.OCDispUndoable#executeRedo()
   */
  public void executeRedo() {
    // Redo repeats the whole search and removal, so it also resets mbisUndo to false.
    executeAction();
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.eltevio.common.dispatcher.OCDispUndoable#undoSucceeded()
   */
  public boolean undoSucceeded() {
    return mbUndoSucceeded;
  }

  /**
   * Setzt die geaenderte flags auf der predesessor und successor
   * 
   * @param poRel beteilingte relation
   * @param pbChanged Neue Wert der Flag
   */
  private void setChangedFlag(JPOGanttRelation poRel, boolean pbChanged) {
    // Either end may be any JIPOGanttProcess. Only JPOGanttProcess instances get the changed flag;
    // other ends are left alone.
    JIPOGanttProcess loPred = poRel.getPredObject();
    JIPOGanttProcess loSucc = poRel.getSuccObject();

    if (loPred instanceof JPOGanttProcess)
      ((JPOGanttProcess) loPred).setChanged(pbChanged);
    if (loSucc instanceof JPOGanttProcess)
      ((JPOGanttProcess) loSucc).setChanged(pbChanged);

  }
  
  
  /** Ob zuletzt ein Undo ausgefuehrt wurde */
  public boolean isUndo() {
  	return mbisUndo;
  }
}
