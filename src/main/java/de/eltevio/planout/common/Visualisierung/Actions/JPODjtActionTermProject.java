/*
 * Schedules the project behind a row's context menu. The project is taken from the row's data
 * object, and a JPODispTermProject is built with this action as both its fail and its success
 * listener before it is queued on the application interface. The listeners then report against the
 * sheet: a scheduling exception reports itself, other failures show an error dialog, and success
 * refreshes all diagrams. Calls from outside a context menu do nothing, because the project is
 * resolved only from the context diagram.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.common.dispatcher.OCFailListener;
import de.eltevio.common.dispatcher.OCSuccessListener;
import de.eltevio.planout.POResourceLoader;
import de.eltevio.planout.common.Visualisierung.DispatchAction.JPODispTermProject;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.exception.POExcSchedule;
import de.eltevio.planout.common.language.JPOMessages;

import java.awt.event.ActionEvent;
import java.util.EventObject;

/**
 * Kontextmenü eines Projekts: terminiert das Projekt (Dialog der Terminierung); danach zeigt das
 * Blatt die neuen Termine, ein Terminkonflikt oder Fehler wird über dem Blatt gemeldet.
 */
public class JPODjtActionTermProject extends JPODjtAction implements OCFailListener, OCSuccessListener {

    private static final long serialVersionUID = 1L;

    public JPODjtActionTermProject(JPODjtFrame poFrame) {
        super(new POIdentifier("Projektplanung.Aktionen", "Terminieren"), poFrame, POResourceLoader.loadIcon("terminierung_durchführen.png"),
            JPOMessages.getString("l_Projekt_terminieren"));
    }

    /** Das Projekt des Diagramms, aus dessen Kontextmenü die Aktion kam (bei einem Vorgang sein Projekt). */
    static POProjectAdapter contextProject(JPODjtDataDiagram poDiag) {
        // A null diagram, or a diagram without a data object, yields null here and so null as the
        // result.
        Object loObject = poDiag == null ? null : poDiag.getDataObject();
        // A process row is mapped to its project, so the action works the same from a process row
        // as from the project row; any other data object yields null.
        if (loObject instanceof POProcessAdapter) {
            loObject = ((POProcessAdapter) loObject).getProjectRef();
        }
        return loObject instanceof POProjectAdapter ? (POProjectAdapter) loObject : null;
    }

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        super.actionPerformed(poEvent);
        // Outside a context menu isContextAction returns null, contextProject returns null, and
        // nothing is queued.
        POProjectAdapter loProject = contextProject(isContextAction(poEvent));
        if (loProject != null) {
            JPODispTermProject loDisp = new JPODispTermProject(loProject);
            // The listeners call getSheet() when the result arrives, so they use whichever sheet
            // the action holds at that moment.
            loDisp.addFailListener(this);
            loDisp.addSuccessListener(this);
            JPOInterface.getInstance().addTodoAction(loDisp, true);
        }
    }

    @Override
    public void fail(OCFailEvent poEvent) {
        // A POExcSchedule source is reported by the exception itself over the sheet; any other
        // failure shows the localized prefix followed by the event message.
        if (poEvent.getSource() instanceof POExcSchedule) {
            ((POExcSchedule) poEvent.getSource()).reportMessage(getSheet());
        } else {
            JOCErrorHandler.showMessageDialog(getSheet(), JPOMessages.getString("mb_Fehler_bei_der_terminierung") + poEvent.getMessage(),
                JOCErrorHandler.ERROR_MESSAGE);
        }
    }

    @Override
    public void success(EventObject poEvent) {
        // getSheet() returns null when the action has no sheet of its own and no planning frame
        // with a sheet is active.
        if (getSheet() != null) {
            getSheet().refreshAllDiagrams();
        }
    }
}
