/*
 * Opens a new burdon-element view and fills it with the resources selected in the current resource
 * sheet. actionPerformed only queues a PODispNewBurdonElementView dispatch action and registers
 * this object as its success listener; the actual work happens in success, once the new frame and
 * sheet exist. The dispatch action is kept in moDisp so success can reach them. Resources come
 * from both selected diagrams and the diagrams of selected entries, and the new sheet takes over
 * the time range of the source sheet.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import com.dlsc.djt.gantt.DjtDiagram;
import com.dlsc.djt.gantt.DjtDiagramEntry;
import com.dlsc.djt.gantt.DjtSheet;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCSuccessListener;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispNewBurdonElementView;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPODjtResourceDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtResourceSheet;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.Visualisierung.POBurdonElementSheet;
import de.eltevio.planout.common.gui.action.POAbstractAction;
import de.eltevio.planout.common.language.JPOMessages;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POActionShowResInBurdonView extends JPODjtAction implements OCSuccessListener {

  private static final Logger LOG = LoggerFactory.getLogger(POActionShowResInBurdonView.class);

  /**
   * Set on each run of actionPerformed and read back in success; a later run replaces it.
   */
  private PODispNewBurdonElementView moDisp = null;

  public POActionShowResInBurdonView(JPODjtFrame poFrame) {
    super(null, poFrame, null, JPOMessages.getString("POActionShowResInBurdonView.Ress_plantafel_oeffnen"));
  }

  @Override
  public void actionPerformed(ActionEvent poEvent) {
    moDisp = new PODispNewBurdonElementView(this.getFrame(), false);
    moDisp.addSuccessListener(this);

    JPOInterface.getInstance().addTodoAction(moDisp, true);
  }

  @SuppressWarnings("unchecked")
  public void success(EventObject obj) {
    JPODjtResourceSheet loResSheet = null;
    DjtSheet loTempSheet = this.getSheet();

    // A Gantt sheet contributes its dependent resource sheet, if it has one; a resource sheet is
    // used directly; any other sheet leaves nothing to do.
    if (loTempSheet instanceof JPODjtGanttSheet) loResSheet =
        ((JPODjtGanttSheet) loTempSheet).hasDependentResourceSheet();
    else if (loTempSheet instanceof JPODjtResourceSheet) loResSheet = (JPODjtResourceSheet) loTempSheet;

    if (null != loResSheet) {
      try {
        // The busy cursor is shown on the new frame, not the source one, and reset in the finally
        // block.
        POAbstractAction.setBusyCursor(moDisp.getNewFrame());
        DjtDiagram[] loDiags = loResSheet.getSelectedDiagrams();

        DjtDiagramEntry[] loSelectedEntries = loResSheet.getSelectedEntries();
        if (null != loSelectedEntries) {
          // The set merges diagrams reached through selected entries with directly selected
          // diagrams, so a diagram chosen both ways is processed at most once by the set's
          // equality.
          Set loAllDiags = new HashSet();
          for (int i = 0; i < loSelectedEntries.length; i++) {
            loAllDiags.add(loSelectedEntries[i].getDiagram());
          }
          // Directly selected diagrams are only added inside this branch; with null selected
          // entries nothing is loaded at all.
          if (null != loDiags) Collections.addAll(loAllDiags, loDiags);

          POBurdonElementSheet loSheet = (POBurdonElementSheet) moDisp.getNewSheet();
          Iterator loIter = loAllDiags.iterator();
          while (loIter.hasNext()) {
            DjtDiagram loOneDiag = (DjtDiagram) loIter.next();
            // Diagrams that are not resource diagrams are skipped.
            if (loOneDiag instanceof JPODjtResourceDiagram) {
              try {
                JPODjtResourceDiagram loResDiag = (JPODjtResourceDiagram) loOneDiag;
                // Each resource is added, its elements are loaded for the source sheet's full time
                // span in milliseconds, and only then is the new sheet's time range aligned to
                // that span.
                loSheet.getDirector().addResources(
                    Collections.singletonList((JPOInterfaceResource) loResDiag.getDataObject()));
                loSheet.getDirector().loadBurdonElments(
                    getSheet().getTimeLine().getFirstTime().getTimeInMillis(),
                    getSheet().getTimeLine().getLastTime().getTimeInMillis());
                loSheet.getTimeLine().setTimeRange(
                    getSheet().getTimeLine().getFirstTime(),
                    getSheet().getTimeLine().getLastTime());
              } catch (Exception e) {
                // A failure for one resource is logged and shown, and the loop goes on with the
                // next diagram.
                LOG.error("Unexpected error", e);
                JOCErrorHandler.showMessageDialog(loSheet, e.getMessage());
              }
            }
          }
        }
      } finally {
        POAbstractAction.resetBusyCursor(moDisp.getNewFrame());
      }
    }
  }

}
