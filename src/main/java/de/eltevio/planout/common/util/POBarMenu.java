package de.eltevio.planout.common.util;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;

/**
 * Menü der Menüleiste eines Planungsfensters; kennt sein Fenster.
 */
public class POBarMenu extends POMenu {

    private static final long serialVersionUID = 1L;

    private final JPODjtFrame moFrame;

    public POBarMenu(String pstrText, JPODjtFrame poFrame) {
        super(pstrText);
        moFrame = poFrame;
    }

    public JPODjtFrame getFrame() {
        return moFrame;
    }
}
