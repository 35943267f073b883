package de.eltevio.planout.common.Visualisierung.Listeners;

import javax.swing.JPopupMenu;

/**
 * Kontextmenü eines Projekts auf dem Vorlagenblatt.
 */
public class POProjectTemplatePropup extends JPopupMenu {

    private static final long serialVersionUID = 1L;
}
