/*
 * Schedules only part of a project: the diagram a context-menu event belongs to is turned into a
 * dispatch action, which is queued on the interface with this object as fail and success listener.
 * Before queuing, every project shown in the sheet's Gantt diagram is collected and passed on as
 * additional projects, and when the diagram holds a process, its project's time range is backed
 * up. Results come back through the listeners: fail routes the error to the error's own sheet
 * handler, a scheduling report or a generic error dialog, and success refreshes the affected tasks
 * in a POUniSheet.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.common.dispatcher.OCFailListener;
import de.eltevio.common.dispatcher.OCSuccessListener;
import de.eltevio.planout.POResourceLoader;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispTermSubProject;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.Visualisierung.POUniSheet;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.dispatcher.IPODispScheduleProject;
import de.eltevio.planout.common.exception.JPOExcSheetAction;
import de.eltevio.planout.common.exception.POExcSchedule;
import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.visitor.POVisitorGetProjects;

import java.awt.event.ActionEvent;
import java.util.EventObject;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Definiert die Terminierung bei Actions, bei denen nicht alle Neuen Vorgaenge
 * (status_to_be_scheduled) eines Projektes termiert werden sollen, sondern
 * vielmehr nur die Freien/Ausgewaehlten.
 */
public class POActionTermSubProject extends JPODjtAction implements OCFailListener, OCSuccessListener {

  private static final Logger LOG = LoggerFactory.getLogger(POActionTermSubProject.class);

  /**
   * The icon is loaded once in the static initializer and shared by all instances; the constructor
   * passes no frame.
   */
  private static ImageIcon moIcon;

  static {
    moIcon = POResourceLoader.loadIcon("terminierung_durchführen.png"); //$NON-NLS-1$
  }

  private static String mstrName = JPOMessages.getString("l_Teilprojekt");

  public POActionTermSubProject() {
    super(new POIdentifier("Projektplanung.Aktionen", "Terminieren"), null, moIcon, mstrName);
  }

  /**
   * @see de.eltevio.planout.common.Visualisierung.Actions.JPODjtAction#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent poEvent) {
    super.actionPerformed(poEvent);

    JPOInterface loInterface = JPOInterface.getInstance();
    JPODjtDataDiagram loDiag = isContextAction(poEvent);
    if (null != loDiag) {
      JPODjtSheet loSheet = (JPODjtSheet) loDiag.getSheet();
      
      // The sheet is stored on the action because fail and success later use getSheet to report
      // and refresh on it.
      setSheet(loSheet);
      
      // Built through an overridable factory method, so subclasses can supply a different
      // scheduling dispatch action.
      IPODispScheduleProject loDisp = this.factoryDispSchedule(loDiag);

      // Listeners can only be attached when the returned object is an OCDispatchActionBase;
      // otherwise no result reaches fail or success.
      if (loDisp instanceof OCDispatchActionBase) {
        ((OCDispatchActionBase) loDisp).addFailListener(this);
        ((OCDispatchActionBase) loDisp).addSuccessListener(this);
      }
      POVisitorGetProjects loVisiProjects = new POVisitorGetProjects();
      // If collecting the projects fails the error is only logged and the action is still queued,
      // without the additional projects.
      try {
        loSheet.executeVisitorOnGanttDiagram(loVisiProjects);
        loDisp.setAdditionalProjects(loVisiProjects.getProjectObjects());
      } catch (Exception ex) {
        LOG.error("Unexpected error", ex);
      }

      loInterface.addTodoAction(loDisp, false);

      // Only a process has a project reference whose time range can be backed up; for other data
      // objects nothing is saved.
      if (loDiag.getDataObject() instanceof POProcessAdapter) {
        POProjectAdapter loProject =
            (POProjectAdapter) ((POProcessAdapter) loDiag.getDataObject()).getProjectRef();
        loProject.backupTimeRange();
      }

      loInterface.setMutex();
    } else {
      // Without a diagram context there is nothing to schedule, so an unchecked exception with a
      // localized message is raised.
      throw new RuntimeException(JPOMessages.getString("e_MethodNotImplemented"));

    }
  }

  /**
   * Erzeugt die Dispatch-Aktion, die das Teilprojekt des Diagramms terminiert.
   */
  protected IPODispScheduleProject factoryDispSchedule(JPODjtDataDiagram poDiag) {
    return new PODispTermSubProject(poDiag);
  }

  /**
   * Mit der Failsade, sollten alle Fehler, die von Agenten die vom Dispatcher mit der DispatchTask informiert werden
   * ordnungsemaess behandelt werden...
   * 
   * POFail aus den loExceptionListener werden erst hier bestimmten Fehlern zugeordnet
   */
  public void fail(OCFailEvent obj) {

    // The event source carries the error object, which can be of any type, not necessarily an
    // exception.
    Object loException = obj.getSource();

    // Fail alle Actions, die einen Handler für sich selbst besitzen
    if (loException instanceof JPOExcSheetAction) {
      ((JPOExcSheetAction) loException).setSheet((JPODjtSheet) getSheet());
      // Exceptions from the error's own handler are only logged, so they never leave the listener.
      try {
        ((JPOExcSheetAction) loException).executeAction();
      } catch (Exception e2) {
        LOG.error(null, e2);
      }
    } else if (loException instanceof POExcSchedule) {
      ((POExcSchedule) loException).reportMessage(this.getSheet());
    }

    // Alle Fehler, die durch die verschiedenen General ExceptionListener zustande kommen, erstmal noch mit der alten
    // OperatorErrorMeldung wiedergeben
    else {
      // The message joins the localized prefix, the event message and, for exceptions, the
      // exception message, all without separators.
      String lstrTemp = JPOMessages.getString("mb_Fehler_bei_der_terminierung") + obj.getMessage(); //$NON-NLS-1$
      if (loException instanceof Exception) {
        lstrTemp = lstrTemp + ((Exception) loException).getMessage();
        LOG.error(lstrTemp, (Exception) loException);
      } else {
        LOG.error(lstrTemp);
      }

      JOCErrorHandler.showMessageDialog(this.getSheet(), lstrTemp, JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Aktualisiert nach erfolgreicher Terminierung die betroffenen Vorgaenge im POUniSheet.
   */
  @SuppressWarnings("unchecked")
  public void success(EventObject obj) {
    // The refresh only runs when the sheet is a POUniSheet and the event comes from a
    // PODispTermSubProject; results from any other dispatch action, such as one built by an
    // overriding factoryDispSchedule, are ignored.
    if (this.getSheet() instanceof POUniSheet && obj.getSource() instanceof PODispTermSubProject) {
      PODispTermSubProject loDisp = (PODispTermSubProject) obj.getSource();
      POUniSheet loSheet = (POUniSheet) this.getSheet();
      try {
        loSheet.refreshObjects(loDisp.getAffectedTasks());
      } catch (POException e) {
        // A failed refresh is only logged; the scheduling itself has already succeeded.
        LOG.error("Unexpected error", e);
      }
    }
  }
}
