package de.eltevio.planout.common.gui;

import de.eltevio.planout.common.dataObject.POIdentifier;

import javax.swing.JPanel;

/**
 * Panel mit dem Bezeichner der GUI-Komponente, nach dem die Rollen Einschränkungen vergeben
 * (null ohne).
 */
public class POPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    protected POIdentifier moIdentifier;

    public POPanel(POIdentifier poIdentifier) {
        super();
        moIdentifier = poIdentifier;
    }

    public POIdentifier getIdentifier() {
        return moIdentifier;
    }
}
