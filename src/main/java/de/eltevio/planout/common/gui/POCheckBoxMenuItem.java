package de.eltevio.planout.common.gui;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

/**
 * Menüeintrag mit Häkchen zu einer Aktion der Anwendung.
 */
public class POCheckBoxMenuItem extends JCheckBoxMenuItem {

    private static final long serialVersionUID = 1L;

    public POCheckBoxMenuItem(Action poAction) {
        super(poAction);
    }
}
