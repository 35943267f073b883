/*
 * Menu action that, after the base action handling, hands a JPODispInsertResource dispatcher
 * action for this action's frame to the JPOInterface to-do queue.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.planout.common.Visualisierung.DispatchAction.JPODispInsertResource;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POIdentifier;

import java.awt.event.ActionEvent;

/**
 * Menü des Projektblatts: Ressourcen (Belegungseinheiten) auswählen und in das Ressourcenblatt
 * bzw. die Belastungsansicht der geteilten Ansicht einfügen.
 */
public class POActionInsertResourceSplit extends JPODjtAction {

    private static final long serialVersionUID = 1L;

    public POActionInsertResourceSplit(JPODjtFrame poFrame, String pstrName) {
        // The identifier key is fixed, while the display name comes from the caller, so the label
        // can differ from the identifier.
        super(new POIdentifier("Projektplanung.Aktionen", "Ressource einfügen"), poFrame, null, pstrName);
    }

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        super.actionPerformed(poEvent);
        // getFrame() is read at click time, not captured in the constructor.
        JPOInterface.getInstance().addTodoAction(new JPODispInsertResource(getFrame()), true);
    }
}
