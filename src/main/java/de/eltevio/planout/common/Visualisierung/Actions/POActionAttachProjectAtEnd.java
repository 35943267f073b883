package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.common.dispatcher.OCFailListener;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.dispatcher.PODispAttachProjectData;
import de.eltevio.planout.common.language.JPOMessages;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Projektvorlage anhängen: fügt eine ausgewählte Projektvorlage als Sammelvorgang am Ende der Ebene des gewählten Vorgangs (bzw. des Projekts) ein.
 * Ein schreibgeschütztes Projekt wird nicht geändert (Meldung).
 */
public class POActionAttachProjectAtEnd extends JPODjtAction implements OCFailListener {

    private static final long serialVersionUID = 1L;

    public POActionAttachProjectAtEnd(JPODjtFrame poFrame) {
        super(new POIdentifier("Projektplanung.Aktionen", "Projektvorlage anhängen"), poFrame, null, "Projektvorlage anhängen");
    }

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        super.actionPerformed(poEvent);
        JPOGanttProcess loSelection = getContextProcess(poEvent);
        if (loSelection == null) {
            return;
        }
        if (loSelection.isReadOnly()) {
            JOCErrorHandler.showMessageDialog(getFrame(), "Projektvorlage anhängen\n" + JPOMessages.getString("mb_projekt_read_only"),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        PODispAttachProjectData loDisp = new PODispAttachProjectData(loSelection, true, true);
        loDisp.addFailListener(this);
        JPOInterface.getInstance().addTodoAction(loDisp, true);
    }

    @Override
    public void fail(OCFailEvent poEvent) {
        JOCErrorHandler.displayException(poEvent);
    }
}
