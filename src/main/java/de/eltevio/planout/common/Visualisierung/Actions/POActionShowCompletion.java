/*
 * Toggles the in-view completion display of a Gantt sheet from a checkable menu item.
 * actionPerformed copies the menu item's selected state into the sheet's view short info flag
 * mbShowCompletion and then has the sheet redraw its objects. initMenu does the reverse and sets
 * the menu item from that same flag, so item and sheet stay in step. Only POUniSheet and
 * POBurdonElementSheet sheets are handled; any other sheet is left unchanged.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.POBurdonElementSheet;
import de.eltevio.planout.common.Visualisierung.POUniSheet;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.common.language.JPOMessages;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * POAction zum aktivieren/deaktivieren der Fortschrittsanzeige direkt in der
 * View. Arbeitet nur auf Vorgangsansichten (Project und Burdon-Element).
 */
public class POActionShowCompletion extends JPODjtAction {

  private static final Logger LOG = LoggerFactory.getLogger(POActionShowCompletion.class);

  private static ImageIcon mIcon = null;

  /**
   * The label text is looked up once, when the class is loaded, and shared by every instance.
   */
  private static String mstrName = JPOMessages.getString("m_com_ASC_fortschranzaction");

  public POActionShowCompletion(JPODjtFrame frame) {
    super(
        new de.eltevio.planout.common.dataObject.POIdentifier("Projektplanung.Aktionen", "Fortschrittsanzeige"),
        frame,
        mIcon,
        mstrName);
    setToolTipText(JPOMessages.getString("str_com_ASC_fortschranz"));
  }

  @Override
  public void actionPerformed(ActionEvent e) {

    super.actionPerformed(e);
    if (getFrame() != null) {
      // The new state is read from the menu item's selection, so events from any other source
      // change nothing.
      if (e.getSource() instanceof JMenuItem) {
        JMenuItem loMenu = (JMenuItem) e.getSource();

        if (getFrame().getGanttChart().getSheet() instanceof POUniSheet) {
          POUniSheet loSheet = (POUniSheet) getFrame().getGanttChart().getSheet();

          // The flag is written before the refresh so the redraw already sees the new value.
          loSheet.getViewShortInfo().mbShowCompletion = loMenu.isSelected();

          try {
            loSheet.refreshObjects(null, 1);
          } catch (POException ex) {
            // actionPerformed cannot declare checked exceptions, so a failed refresh surfaces as
            // an unchecked exception.
            throw new RuntimeException(ex);
          }
        }

        else if (getFrame().getGanttChart().getSheet() instanceof POBurdonElementSheet) {
          POBurdonElementSheet loSheet = (POBurdonElementSheet) getFrame().getGanttChart().getSheet();
          loSheet.getViewShortInfo().mbShowCompletion = loMenu.isSelected();
          try {
            loSheet.refreshObjects(null, 1);
          } catch (POException ex) {
            throw new RuntimeException(ex);
          }
        }
      }
    }
  }

  @Override
  public void initMenu(JMenuItem poItem, JPODjtSheet poSheet) {
    // With no sheet the item keeps whatever selection it already had.
    if (poSheet != null)
      poItem.setSelected(poSheet.getViewShortInfo().mbShowCompletion);
  }
}
