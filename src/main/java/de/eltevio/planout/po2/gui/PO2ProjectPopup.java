package de.eltevio.planout.po2.gui;

import javax.swing.JPopupMenu;

/**
 * Kontextmenü eines Projekts in den PO2-Anwendungen.
 */
public class PO2ProjectPopup extends JPopupMenu {

    private static final long serialVersionUID = 1L;
}
