/*
 * Menu action that queues a PODispLockProject for one project, with mbLock choosing between
 * locking and unlocking. The public constructors always pass true; a subclass uses the protected
 * constructor for the other direction. On a click the project is the one fixed at construction or,
 * if none was given, the one getContextProject finds for the event. With no project nothing is
 * queued. The action registers itself as fail listener on the queued dispatch, so a failure is
 * shown through JOCErrorHandler.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.common.dispatcher.OCFailListener;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispLockProject;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POIdentifier;

import java.awt.event.ActionEvent;

/**
 * Projekt sperren: holt die Sperre des Servers für diesen Client, danach ist das Projekt hier bearbeitbar.
 */
public class POActionLockProject extends JPODjtAction implements OCFailListener {

    private static final long serialVersionUID = 1L;

    /** Das Projekt; null: das des Kontextmenüs bzw. der Auswahl. */
    private final JPOGanttProject moProject;

    /** true: sperren, false: entsperren ({@link POActionUnlockProject}). */
    private final boolean mbLock;

    public POActionLockProject(JPODjtFrame poFrame) {
        // Frame-bound variant: the project is looked up from the event on each click.
        this("Projekt sperren", poFrame, null, true);
    }

    public POActionLockProject(JPOGanttProject poProject) {
        // Project-bound variant: no frame, and the given project is used on every click.
        this("Projekt sperren", null, poProject, true);
    }

    protected POActionLockProject(String pstrName, JPODjtFrame poFrame, JPOGanttProject poProject, boolean pbLock) {
        // The name is both the identifier key and the display name, so lock and unlock actions get
        // distinct identifiers.
        super(new POIdentifier("Projektplanung.Aktionen", pstrName), poFrame, null, pstrName);
        moProject = poProject;
        mbLock = pbLock;
    }

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        super.actionPerformed(poEvent);
        // The fixed project takes precedence, and the context lookup runs only when none was
        // given.
        JPOGanttProject loProject = moProject != null ? moProject : getContextProject(poEvent);
        if (loProject != null) {
            PODispLockProject loDisp = new PODispLockProject(loProject, mbLock);
            // The listener is added before queuing, so it is in place before the dispatch can run.
            loDisp.addFailListener(this);
            JPOInterface.getInstance().addTodoAction(loDisp, true);
        }
    }

    @Override
    public void fail(OCFailEvent poEvent) {
        JOCErrorHandler.displayException(poEvent);
    }
}
