package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;

/**
 * Vorgang einfügen: legt im Blatt einen neuen Vorgang an der gewählten Stelle an (rückgängig machbar). Ein
 * schreibgeschütztes Projekt wird nicht geändert (Meldung).
 */
public class JPOActionInsertProcess extends JPOActionAddProcess {

    private static final long serialVersionUID = 1L;

    public JPOActionInsertProcess(JPODjtFrame poFrame) {
        super("Vorgang einfügen", poFrame, false);
    }
}
