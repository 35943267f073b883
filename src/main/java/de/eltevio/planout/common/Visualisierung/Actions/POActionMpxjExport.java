/*
 * Action that, after the base handling, queues a PODispMpxjExport built from this action's sheet,
 * its frame and the project that JPODjtActionTermProject.contextProject derives from the context
 * diagram of the event.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispMpxjExport;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.language.JPOMessages;

import java.awt.event.ActionEvent;

/**
 * Kontextmenü eines Projekts: exportiert das Projekt (aus dem Hauptmenü alle Projekte des Blatts)
 * mit allen Ressourcen in eine MPX-Datei.
 */
public class POActionMpxjExport extends JPODjtAction {

    private static final long serialVersionUID = 1L;

    public POActionMpxjExport(JPODjtFrame poFrame) {
        super(new POIdentifier("Projektplanung.Aktionen", "MPXJ-Export"), poFrame, null, JPOMessages.getString("l_MPXJ_Export"));
    }

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        super.actionPerformed(poEvent);
        // Without a sheet the click does nothing.
        if (getSheet() != null) {
            // isContextAction yields the diagram of the context menu for the event, and
            // contextProject turns it into the project argument of the export.
            JPOInterface.getInstance().addTodoAction(
                new PODispMpxjExport(getSheet(), getFrame(), JPODjtActionTermProject.contextProject(isContextAction(poEvent))), true);
        }
    }
}
