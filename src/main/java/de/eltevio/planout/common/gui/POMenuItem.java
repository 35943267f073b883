package de.eltevio.planout.common.gui;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * Menüeintrag zu einer Aktion der Anwendung (Text, Symbol und Freigabe kommen von der Aktion).
 */
public class POMenuItem extends JMenuItem {

    private static final long serialVersionUID = 1L;

    public POMenuItem(Action poAction) {
        super(poAction);
    }
}
