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
 * Projekt entsperren: gibt die Sperre dieses Clients frei, danach ist das Projekt hier schreibgeschützt.
 */
public class POActionUnlockProject extends JPODjtAction implements OCFailListener {

    private static final long serialVersionUID = 1L;

    /** Das Projekt; null: das des Kontextmenüs bzw. der Auswahl. */
    private JPOGanttProject moProject;

    public POActionUnlockProject(JPODjtFrame poFrame) {
        super(new POIdentifier("Projektplanung.Aktionen", "Projekt entsperren"), poFrame, null, "Projekt entsperren");
    }

    public POActionUnlockProject(JPOGanttProject poProject) {
        this((JPODjtFrame) null);
        moProject = poProject;
    }

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        super.actionPerformed(poEvent);
        JPOGanttProject loProject = moProject != null ? moProject : getContextProject(poEvent);
        if (loProject != null) {
            PODispLockProject loDisp = new PODispLockProject(loProject, false);
            loDisp.addFailListener(this);
            JPOInterface.getInstance().addTodoAction(loDisp, true);
        }
    }

    @Override
    public void fail(OCFailEvent poEvent) {
        JOCErrorHandler.displayException(poEvent);
    }
}
