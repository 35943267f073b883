package de.eltevio.planout.po2.gui;

import de.eltevio.planout.common.Visualisierung.Listeners.POProjectPopup;

/**
 * Kontextmenü eines Projekts in den PO2-Anwendungen (das der Projekte, samt User Exits).
 */
public class PO2ProjectPopup extends POProjectPopup {

    private static final long serialVersionUID = 1L;
}
