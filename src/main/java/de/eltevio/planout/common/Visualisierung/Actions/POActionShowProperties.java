package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispDummyUndoProcess;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POIdentifier;

import java.awt.event.ActionEvent;

/**
 * Zeigt den Eigenschaften-Dialog des Projekts bzw. Vorgangs aus dem Kontextmenü (Änderungen
 * erscheinen danach im Blatt).
 */
public class POActionShowProperties extends JPODjtAction {

    private static final long serialVersionUID = 1L;

    /** Der Vorgang; null: der des Kontextmenüs bzw. der Auswahl. */
    private JPOGanttProcess moProcess;

    public POActionShowProperties(JPODjtFrame poFrame) {
        super(new POIdentifier("Projektplanung.Aktionen", "Eigenschaften"), poFrame, null, "Eigenschaften");
    }

    public POActionShowProperties(JPOGanttProcess poProcess) {
        this((JPODjtFrame) null);
        moProcess = poProcess;
    }

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        super.actionPerformed(poEvent);
        JPOGanttProcess loProcess = moProcess != null ? moProcess : getContextProcess(poEvent);
        if (loProcess != null && loProcess.hasOptionDialog()) {
            // der Stand vor dem Dialog, damit "Rückgängig" die Änderungen des Dialogs zurücknimmt
            PODispDummyUndoProcess loUndo = new PODispDummyUndoProcess(loProcess,
                    getSheet() instanceof JPODjtGanttSheet ? (JPODjtGanttSheet) getSheet() : null, "Eigenschaften");
            if (loProcess.showOptionDialog(getSheet(), true, false)) {
                JPOInterface.getInstance().addTodoAction(loUndo, true);
            }
        }
    }
}
