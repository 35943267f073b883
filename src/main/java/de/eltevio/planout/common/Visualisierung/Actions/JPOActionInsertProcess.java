package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.Visualisierung.DispatchAction.JPODispCreateProc;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.language.JPOMessages;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Vorgang einfügen: legt im Blatt einen neuen Vorgang an der gewählten Stelle an (rückgängig machbar). Ein
 * schreibgeschütztes Projekt wird nicht geändert (Meldung).
 */
public class JPOActionInsertProcess extends JPODjtAction {

    private static final long serialVersionUID = 1L;

    public JPOActionInsertProcess(JPODjtFrame poFrame) {
        super(new POIdentifier("Projektplanung.Aktionen", "Vorgang einfügen"), poFrame, null, "Vorgang einfügen");
    }

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        super.actionPerformed(poEvent);
        JPOGanttProject loProject = getContextProject(poEvent);
        if (loProject != null && loProject.isReadOnly()) {
            JOCErrorHandler.showMessageDialog(getFrame(), "Vorgang einfügen\n" + JPOMessages.getString("mb_projekt_read_only"),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (getSheet() != null) {
            JPOInterface.getInstance().addTodoAction(new JPODispCreateProc(getSheet(), false), true);
        }
    }
}
