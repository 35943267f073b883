package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;

/**
 * Projektvorlage anhängen: fügt eine ausgewählte Projektvorlage als Sammelvorgang am Ende der Ebene des gewählten Vorgangs (bzw. des Projekts) ein.
 * Ein schreibgeschütztes Projekt wird nicht geändert (Meldung).
 */
public class POActionAttachProjectAtEnd extends POActionAttachProject {

    private static final long serialVersionUID = 1L;

    public POActionAttachProjectAtEnd(JPODjtFrame poFrame) {
        super("Projektvorlage anhängen", poFrame, true);
    }
}
