/*
 * Opens the dialog listing connections between one project, optionally narrowed to one task, and
 * other projects. The project comes from the constructor or, if none was given, from the frame's
 * current Gantt sheet through getProjectAdapter; with no project an error message is shown
 * instead. A dialog built by PlanningFactoryMPLinkDialog is preferred, and
 * PODialogShowMultiprojectLinks is the fallback when the factory fails or yields no dialog. The
 * wait cursor is switched on while the dialog is prepared and switched off in the finally block.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import com.dlsc.djt.gantt.DjtDiagram;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.Visualisierung.Dialog.PODialogShowMultiprojectLinks;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.Visualisierung.POUniSheet;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.python.userexit.PlanningFactoryMPLinkDialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * weißt den Bearbeiter dieser Action auf Verbindungen mit anderen Projekten hin
 * 
 * die Action kann entweder auf einen Vorgang, ein Projekt oder gar kein Element
 * arbeiten
 */
public class POActionShowMultiprojectLinks extends POProjectAction {

  /**
   * Project to inspect; null means it is resolved from the current sheet when the action runs.
   */
  private POProjectAdapter moProject = null;

  private static String mstrName = JPOMessages.getString("po_show_multiprojectlinks");

  /**
   * Optional task passed on to the dialog; stays null with the one- and two-argument constructors.
   */
  private JPOGanttProcess moTask = null;

  private static final Logger LOG = LoggerFactory.getLogger(POActionShowMultiprojectLinks.class);

  /**
   * Konstruktor
   * 
   * @param poFrame
   */
  public POActionShowMultiprojectLinks(JPODjtFrame poFrame) {
    super(
        new POIdentifier("Projektplanung.Aktionen", "Projekt\u00fcbergreifende Verbindungen anzeigen"),
        poFrame,
        null,
        mstrName);
    // F9 with no modifier keys triggers the action.
    this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
  }

  public POActionShowMultiprojectLinks(JPODjtFrame poFrame, POProjectAdapter poProject) {
    this(poFrame);
    this.moProject = poProject;

  }

  public POActionShowMultiprojectLinks(
      JPODjtFrame poFrame,
      POProjectAdapter poProject,
      JPOGanttProcess poTask) {
    this(poFrame);
    this.moProject = poProject;
    this.moTask = poTask;

  }

  /**
   * @see de.eltevio.planout.common.Visualisierung.Actions.JPODjtAction#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent poParam) {
    super.actionPerformed(poParam);
    try {
      boolean lbFromSheet = (null == moProject);
      if (lbFromSheet) {
        // One-element array passed as the second argument to getProjectAdapter; its content is not
        // read afterwards here.
        DjtDiagram[] loProjectDiag = new DjtDiagram[1];
        moProject = this.getProjectAdapter((POUniSheet) this.getFrame().getGanttChart().getSheet(), loProjectDiag);
      }
      // Checked again because the lookup above can also leave the project null.
      if (moProject == null) {
        JOCErrorHandler.showMessageDialog(
            this.getSheet(),
            JPOMessages.getString("POActionShowMultiprojectLinks.noProjectSelected"),
            JOptionPane.ERROR_MESSAGE);
        return;
      }

      JPOInterface.getInstance().setWaitCursor(true);

      // A factory failure is only logged, so the built-in dialog can still be shown.
      JDialog loDiag = null;
      try {
        PlanningFactoryMPLinkDialog loFac = new PlanningFactoryMPLinkDialog(this.moProject, moTask, this.getFrame());
        loFac.execute();
        loDiag = loFac.getDialog();
      } catch (Exception ex) {
        LOG.error("Unexpected error", ex);
      }
      if (null == loDiag)
        loDiag = new PODialogShowMultiprojectLinks(
            this.getFrame(),
            this.moProject,
            this.moTask,
            new POIdentifier("Projektplanung.Dialoge", "Projekt\u00fcbergreifende Verbindungen"));

      loDiag.setVisible(true);

      // The project is cleared after the dialog when it was taken from the sheet, so a later run
      // resolves it from the sheet again; one given to the constructor is kept.
      if (lbFromSheet)
        this.moProject = null;
    } catch (Exception ex) {
      LOG.error("Unexpected error", ex);
    } finally {
      // Runs on every path, also on the early return that happens before the cursor was set.
      JPOInterface.getInstance().setWaitCursor(false);
    }
  }
}
