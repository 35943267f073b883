package de.eltevio.planout.common.util;

import de.eltevio.planout.common.dataObject.POIdentifier;

import javax.swing.JMenu;

/**
 * Untermenü der Anwendung, optional mit dem Bezeichner der GUI-Komponente, nach dem die Rollen
 * Einschränkungen vergeben.
 */
public class POMenu extends JMenu {

    private static final long serialVersionUID = 1L;

    private final POIdentifier moIdentifier;

    public POMenu(String pstrText) {
        this(null, pstrText);
    }

    public POMenu(POIdentifier poIdentifier, String pstrText) {
        super(pstrText);
        moIdentifier = poIdentifier;
    }

    /**
     * Bezeichner der GUI-Komponente, null ohne.
     */
    public POIdentifier getIdentifier() {
        return moIdentifier;
    }
}
