/*
 * Implements the undoable action that inserts a new process into a sheet, either at the end or at
 * the current position. executeAction lets the sheet create the process and remembers both the new
 * diagram and its data object. Undo looks up the process's diagram entry and deletes it, and redo
 * adds the same process object back into the sheet and the project lists.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import com.dlsc.djt.gantt.DjtDiagramEntry;
import com.dlsc.djt.table.DjtTableEntry;

import de.eltevio.common.dispatcher.OCDispUndoable;
import de.eltevio.common.dispatcher.OCDispatcherTypes;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttChart;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.Visualisierung.POUniSheet;
import de.eltevio.planout.common.visitor.POVisitorFindEntryForTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JPODispCreateProc extends JPODispatchAction implements OCDispUndoable 
{ 
  private static final Logger LOG =
      LoggerFactory.getLogger(JPODispCreateProc.class);
  
  private POUniSheet moSheet;
  private boolean mbInsertAtEnd;
  private POProcessAdapter moNewProc;
  private JPODjtDataDiagram moNewDiag;

  /**
   * Only a POUniSheet is accepted; with any other sheet moSheet stays null and executeAction does
   * nothing.
   */
  public JPODispCreateProc(JPODjtSheet poSheet, boolean pbInsertAtEnd)
  {
    moNewProc = null;
    moNewDiag = null;
    if(poSheet instanceof POUniSheet)
    {
      moSheet = (POUniSheet)poSheet;
      m_pFrame = ((JPODjtGanttChart)moSheet.getGanttChart()).getFrame();
    }
    mbInsertAtEnd = pbInsertAtEnd;
  }

  public void executeAction()
  {
    if(null == moSheet)
      return;

    // A null diagram means the sheet created nothing, so no success is fired and undo has nothing
    // to remove.
    JPODjtDataDiagram loDiag = moSheet.createNewProcess(mbInsertAtEnd);
    if(null != loDiag)
    {
      moNewDiag = loDiag;
      moSheet.setChanged(true);

      moNewProc = (POProcessAdapter)loDiag.getDataObject();

      fireSuccess();
    }
  }

  @Override
public void initUndoData() {}

  @Override
public void executeUndo()
  {
    if(null != moNewProc)
      try
      {
        // The visitor walks the Gantt diagram to find the entry that belongs to moNewProc, because
        // the diagram may have been rebuilt since creation.
        POVisitorFindEntryForTask loVisi = new POVisitorFindEntryForTask(moNewProc);
        moSheet.executeVisitorOnGanttDiagram(loVisi);
        DjtDiagramEntry loEntry = (DjtDiagramEntry)loVisi.getFoundObject();
        if(null != loEntry)
        {
          JPODjtDataDiagram loDiag = (JPODjtDataDiagram)loEntry.getDiagram();
          DjtTableEntry loParent = loDiag.getParentEntry();
          // The parent row is closed before the deletion and opened again afterwards, so the table
          // changes that branch only while it is collapsed.
          moSheet.getTable().close(loParent);
          moSheet.deleteProcess(loDiag);
          moSheet.getTable().open(loParent);
        }
      }
      catch(Exception ex)
      {
    	  LOG.error("Unexpected error", ex);
      }
  }

  @Override
public OCDispatcherTypes.UNDOACT getUndoBehavior()
  {
    return OCDispatcherTypes.UNDO_ADD;
  }

  @Override
public String getActionName()
  {
    return mbInsertAtEnd ? "Vorgang anfügen" : "Vorgang einfügen";
  }

  @Override
public void initRedoData() {}

  @Override
public OCDispatcherTypes.UNDOACT getRedoBehavior()
  {
    return OCDispatcherTypes.REDO_ADD;
  }

  @Override
public void executeRedo()
  {
    // Reuses the process object from the original creation, so its ID, parent and sort number stay
    // as they were before the undo.
    POProcessAdapter loProc = (POProcessAdapter)moNewDiag.getDataObject();
    JPOGanttProcess loParent = (JPOGanttProcess)loProc.getParentProcess();
    POProjectAdapter loProject = (POProjectAdapter)loProc.getProjectRef();
    DjtTableEntry loParentEntry = moNewDiag.getParentEntry();
    moSheet.getTable().close(loParentEntry);
    // The returned diagram replaces moNewDiag, so a later undo and redo work with the current
    // diagram.
    moNewDiag = moSheet.addNewProcess(loProc, null, loParent, loProc.getSortNumber(), loProject, null, false);
    // The process goes back into the project's active list and out of the deleted list, and the
    // hierarchy map is then rebuilt so the parent lookups include it again.
    loProject.getvProcesses().add(loProc);
    loProject.getvDeletedProcesses().remove(loProc);
    loProject.refreshHierarchyMap();
    moSheet.getTable().open(loParentEntry);
  }

  @Override
public boolean undoSucceeded()
  {
    return mbUndoSucceeded;
  }
}
