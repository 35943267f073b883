/*
 * Saves the project behind the action's context by queuing a save dispatcher action on the
 * application interface, instead of saving within this call. The project comes from the diagram
 * whose context menu was used or, failing that, from the first selected diagram of the sheet. The
 * base class's actionPerformed must run first, so that a context-menu call has already switched
 * the sheet before the project is looked up.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProject;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.dispatcher.PODispSaveProject;
import de.eltevio.planout.common.language.JPOMessages;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Speichert das Projekt des Kontextmenüs bzw. der Auswahl. Ein schreibgeschütztes Projekt wird
 * nicht gespeichert (Meldung).
 */
public class JPODjtActionSaveProject extends JPODjtAction {

    private static final long serialVersionUID = 1L;

    public JPODjtActionSaveProject(JPODjtFrame poFrame) {
        super(new POIdentifier("Projektplanung.Aktionen", "Projekt speichern"), poFrame, null, "Projekt speichern");
    }

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        super.actionPerformed(poEvent);
        JPOGanttProject loProject = getContextProject(poEvent);
        // The instanceof test also rejects null, so the action ends silently both without a
        // project in context and with a project of another type.
        if (!(loProject instanceof JPOInterfaceProject)) {
            return;
        }
        if (loProject.isReadOnly()) {
            JOCErrorHandler.showMessageDialog(getFrame(), "Projekt speichern\n" + JPOMessages.getString("mb_projekt_read_only"),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The cast holds because of the instanceof check above, and the save itself runs later,
        // when the queued action is processed.
        JPOInterface.getInstance().addTodoAction(new PODispSaveProject((JPOInterfaceProject) loProject), true);
    }
}
