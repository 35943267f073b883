package de.eltevio.planout.po2.gui;

import de.eltevio.planout.common.Visualisierung.Listeners.POTableEntryPopup;

/**
 * Kontextmenü eines Projekts in den PO2-Anwendungen.
 */
public class PO2ProjectPopup extends POTableEntryPopup {

    private static final long serialVersionUID = 1L;
}
