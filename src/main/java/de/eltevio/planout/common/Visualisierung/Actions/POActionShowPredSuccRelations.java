/*
 * Opens the predecessor/successor dialog for the process diagram a context-menu event belongs to.
 * isContextAction supplies that diagram; other diagram kinds are ignored, and when no diagram is
 * found an unchecked exception with a localized message is raised.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.planout.common.Visualisierung.Dialog.PODialogShowPredSucc;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtProcessDiagram;
import de.eltevio.planout.common.language.JPOMessages;

import java.awt.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POActionShowPredSuccRelations extends JPODjtAction {

  private static final Logger LOG = LoggerFactory.getLogger(POActionShowPredSuccRelations.class);

  public POActionShowPredSuccRelations(JPODjtFrame frame) {
    super(frame, null, JPOMessages.getString("POActionShowPredSuccRelations.Vorgangsverb_anzeigen"));
  }

  @Override
  public void actionPerformed(ActionEvent poEvent) {
    JPODjtDataDiagram loDiagram = isContextAction(poEvent);
    if (null != loDiagram) {
      // Only process diagrams get the dialog; any other diagram type is silently ignored.
      if (loDiagram instanceof JPODjtProcessDiagram) {
        JPODjtProcessDiagram loProcDiag = (JPODjtProcessDiagram) loDiagram;
        PODialogShowPredSucc loDialog = new PODialogShowPredSucc(this.getFrame(), loProcDiag);
        loDialog.setVisible(true);
      }
    } else {
      // The message is built from three localized fragments joined without separators.
      throw new RuntimeException(
          JPOMessages.getString("POActionShowPredSuccRelations.Dia_action")
              + JPOMessages.getString("POActionShowPredSuccRelations.POAction_nur")
              + JPOMessages.getString("POActionShowPredSuccRelations.Kontextmenue"));
    }

  }

}
