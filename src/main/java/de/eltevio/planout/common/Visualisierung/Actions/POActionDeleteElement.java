/*
 * Deletes elements from the planning views in one of two modes, chosen by the constructor. With a
 * POBurdonElementEntry, it removes that resource assignment directly after a role check. With an
 * identifier and frame, it deletes the context diagram or the selected Gantt diagrams by queuing
 * JPODispDelProc for tasks and JPODispDeleteProject for projects, each gated by the active role.
 * initAction derives the enabled and visible state from both delete constraints when no identifier
 * is set.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import com.dlsc.djt.gantt.DjtDiagram;
import com.dlsc.djt.gantt.DjtSheet;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.Visualisierung.DispatchAction.JPODispDelProc;
import de.eltevio.planout.common.Visualisierung.DispatchAction.JPODispDeleteProject;
import de.eltevio.planout.common.Visualisierung.DispatchAction.JPODispatchAction;
import de.eltevio.planout.common.Visualisierung.DispatchAction.POBurdonElementEntry;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.Visualisierung.POBurdonElementDiagram;
import de.eltevio.planout.common.Visualisierung.POBurdonElementSheet;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.dataObject.IPORole;
import de.eltevio.planout.common.dataObject.POGUIComponentProperties;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.python.dataObjects.PyTask;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class POActionDeleteElement extends JPODjtAction {

  /**
   * Loaded once, when the class is initialized.
   */
  private static String mstrName = JPOMessages.getString("mb_Loeschen"); //$NON-NLS-1$

  /**
   * Non-null only when built by the entry constructor, and its presence selects the
   * resource-assignment mode in actionPerformed.
   */
  private POBurdonElementEntry moEntry;

  public POActionDeleteElement(de.eltevio.planout.common.dataObject.POIdentifier poID, JPODjtFrame poFrame) {
    super(poID, poFrame, null, mstrName);
    putValue(Action.MNEMONIC_KEY, Integer.valueOf(JPOMessages.getString("a_delete").charAt(0))); //$NON-NLS-1$
    // The shortcut is Shift+Delete, triggered on key press.
    putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK, false));
    setToolTipText(JPOMessages.getString("str_Markiertes_Element")); //$NON-NLS-1$
  }

  public POActionDeleteElement(POBurdonElementEntry poElm) {
    // In this mode no mnemonic or accelerator is set.
    super(null, null, null, mstrName);
    setToolTipText(JPOMessages.getString("str_Markiertes_Element")); //$NON-NLS-1$
    moEntry = poElm;
  }

  @Override
  public void actionPerformed(ActionEvent parm1) {
    super.actionPerformed(parm1);
    if (moEntry != null) {
      // only delete an element if the role constraints allow it
      IPORole loRole = JPOInterface.getInstance().getActRole();
      if(loRole != null) {
        // A missing constraint yields an empty object rather than null. A null role skips the
        // check and allows the deletion.
        POGUIComponentProperties roleConstraintResourceAssign = loRole.getRoleConstraintsOrEmptyOne("Projektplanung.Aktionen.Ressourcenzuordnung");
        if(!roleConstraintResourceAssign.isEnabled()){
          // not allowed to delete resource assignment
          JOCErrorHandler.showMessageDialog(moEntry.getGanttChart().getSheet(), JPOMessages.getString("mb_delete_resource_assignment"), JOptionPane.INFORMATION_MESSAGE);
          return;
        }
      }
      // remove the resource assignment
      POBurdonElementSheet sheet = (POBurdonElementSheet) moEntry.getGanttChart().getSheet();
      // The casts require the entry's data to be a JPOInterfaceProcess and its diagram a
      // POBurdonElementDiagram, and throw ClassCastException otherwise.
      JPOInterfaceProcess process = (JPOInterfaceProcess) moEntry.getDataObject();
      // remove the resource reference from the process
      JPOInterfaceResource resource = ((POBurdonElementDiagram) moEntry.getDiagram()).getResource();

      ((PyTask) process.getPyWrapper()).deleteProcessResource(resource.getID());
      // The order matters. The resource is removed from the task's wrapper and the task is marked
      // changed, then the visual entry is removed, and finally the reorder makes the layout
      // reflect the missing row.
      process.setChanged(true);
      moEntry.getDiagram().removeEntry(moEntry);
      sheet.getDirector().forceDiagReorder();
      // Returning here keeps the assignment mode from falling into the diagram-deletion code
      // below.
      return;
    }
    // Both maps are keyed by data object, so two diagrams of the same task or project collapse
    // into one, and the last one put wins.
    Map loSelectedProjects = new HashMap();
    Map loSelectedTasks = new HashMap();
    JPODispatchAction loDisp = null;
    DjtSheet loSheet = getSheet();
    JPOInterface loInterface = JPOInterface.getInstance();
    JPODjtDataDiagram loDiag = isContextAction(parm1);
    if (loDiag != null) {
      // a project as a whole should be removed, the root entry defines that
      Object loTemp = loDiag.getDataObject();
      if (loTemp instanceof POProjectAdapter) {
        // Only a top-level project, whose parent entry is the table root, can be deleted from the
        // context. A nested project diagram or a denied role leaves loDisp null, and nothing is
        // queued.
        if (loDiag.getParentEntry() == ((DjtSheet) loSheet).getTable().getRoot() && isProjectDeleteAllowedByRole()) {
          Vector<JPODjtDataDiagram> loVec = new Vector<JPODjtDataDiagram>();
          loVec.add(loDiag);
          loDisp = new JPODispDeleteProject(loVec, ((JPODjtSheet) loSheet).getFrame());
        }
      }
      else if (loTemp instanceof POProcessAdapter && isTaskDeleteAllowedByRole()) {
        Vector loVec = new Vector();
        loVec.add(loDiag);
        loDisp = new JPODispDelProc(loVec);
      }
      if (loDisp != null) {
        loInterface.addTodoAction(loDisp, true);
      }
    }
    else if (loSheet != null) {
      // remove selected tasks
      if (loSheet instanceof JPODjtGanttSheet) {
        // Only a Gantt sheet's selection is collected. For any other sheet both maps stay empty
        // and nothing is queued.
        DjtDiagram[] loDiags = ((JPODjtGanttSheet) loSheet).getSelectedDiagrams();
        for (int i = 0; loDiags != null && i < loDiags.length; i++) {
          if (loDiags[i] instanceof JPODjtDataDiagram) {
            if (((JPODjtDataDiagram) loDiags[i]).getDataObject() instanceof POProcessAdapter) {
              loSelectedTasks.put(((JPODjtDataDiagram) loDiags[i]).getDataObject(), loDiags[i]);
            }
            else if (((JPODjtDataDiagram) loDiags[i]).getDataObject() instanceof POProjectAdapter) {
              loSelectedProjects.put(((JPODjtDataDiagram) loDiags[i]).getDataObject(), loDiags[i]);
            }
          }
        }
        Iterator loIter = loSelectedTasks.keySet().iterator();
        while (loIter.hasNext()) {
          POProcessAdapter loTask = (POProcessAdapter) loIter.next();
          // For example, if project P and its task T are both selected, T is dropped and only P is
          // queued, because deleting P already covers T.
          if (loSelectedProjects.containsKey(loTask.getProjectRef())) { // if a task of a selected project also is selected,
            // it must be removed because it already is contained in the project
            loIter.remove();
          }
        }
      }
      // All tasks go into one dispatcher, which is queued before the projects' dispatcher.
      Vector loVec = new Vector();
      Iterator loIter = loSelectedTasks.keySet().iterator();
      while (loIter.hasNext()) {
        Object loFound = loIter.next();
        loVec.add(loSelectedTasks.get(loFound));
      }
      // A denied role drops the deletion silently, unlike the resource-assignment mode, which
      // shows a message.
      if (loVec.size() > 0 && isTaskDeleteAllowedByRole()) {
        loInterface.addTodoAction(new JPODispDelProc(loVec), true);

      }
      loIter = loSelectedProjects.keySet().iterator();
      Vector<JPODjtDataDiagram> loVecToDel = new Vector<JPODjtDataDiagram>();
      while (loIter.hasNext()) {
        Object loFound = loIter.next();
        loVecToDel.add((JPODjtDataDiagram) loSelectedProjects.get(loFound));
      }
      if (isProjectDeleteAllowedByRole() && loVecToDel.size() > 0) {
        loInterface.addTodoAction(new JPODispDeleteProject(loVecToDel, ((JPODjtSheet) loSheet).getFrame()), true);
      }
    }
  }

  /** Checks whether the role constraint allows deleting a project */
  private boolean isProjectDeleteAllowedByRole() {
    IPORole role = JPOInterface.getInstance().getActRole();
    // Without an active role there are no restrictions.
    if (role == null) {
      return true;
    }
    // getRoleConstraintsOrEmptyOne never yields null here, whereas initAction uses
    // getRoleConstraint and treats null as allowed.
    POGUIComponentProperties props = role.getRoleConstraintsOrEmptyOne(new POIdentifier("Projektplanung.Aktionen", "Projekt löschen").getFullIdentifier());
    return props.isEnabled();
  }

  /** Checks whether the role constraint allows deleting a task */
  private boolean isTaskDeleteAllowedByRole() {
    IPORole role = JPOInterface.getInstance().getActRole();
    if (role == null) {
      return true;
    }
    POGUIComponentProperties props = role.getRoleConstraintsOrEmptyOne(new POIdentifier("Projektplanung.Aktionen", "Vorgang löschen").getFullIdentifier());
    return props.isEnabled();
  }

  @Override
  protected void initAction() {
    // The role-based enablement below applies only without an identifier. With an identifier, the
    // superclass handles it, and with a null role nothing is set here.
    if (null == moIdentifier) {
      IPORole loRole = JPOInterface.getInstance().getActRole();
      if (null != loRole) {
        POGUIComponentProperties loPropProject = (POGUIComponentProperties) loRole.getRoleConstraint(new POIdentifier(
            "Projektplanung.Aktionen", "Projekt löschen").getFullIdentifier()); //$NON-NLS-1$ //$NON-NLS-2$
        POGUIComponentProperties loPropTask = (POGUIComponentProperties) loRole.getRoleConstraint(new POIdentifier(
            "Projektplanung.Aktionen", "Vorgang löschen").getFullIdentifier()); //$NON-NLS-1$ //$NON-NLS-2$
        boolean lbEnabled, lbVisible;
        // The action is enabled if either delete is allowed. For example, project delete disabled
        // and task delete enabled gives true. A missing constraint counts as allowed.
        lbEnabled = loPropProject != null ? loPropProject.isEnabled() : true; // if no role constraint exists
        lbEnabled |= loPropTask != null ? loPropTask.isEnabled() : true; // if no role constraint exists
        lbVisible = loPropProject != null ? loPropProject.isVisible() : true; // if no role constraint exists
        lbVisible |= loPropTask != null ? loPropTask.isVisible() : true; // if no role constraint exists
        setEnabled(lbEnabled);
        // The role results are kept in moIsEnabledByRole and moIsVisibleByRole in addition to the
        // setEnabled call.
        moIsEnabledByRole = lbEnabled;
        moIsVisibleByRole = lbVisible;
      }
    }
    else {
      super.initAction();
    }
  }
}
