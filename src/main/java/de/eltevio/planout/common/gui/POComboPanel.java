package de.eltevio.planout.common.gui;

import de.eltevio.common.util.OCComboPanel;
import de.eltevio.planout.common.dataObject.POIdentifier;

/**
 * Auswahlfeld ({@link OCComboPanel}) mit dem Bezeichner der GUI-Komponente.
 */
public class POComboPanel extends OCComboPanel {

    private static final long serialVersionUID = 1L;

    protected POIdentifier moIdentifier;

    public POComboPanel() {
        super();
    }

    /**
     * Setzt den Bezeichner der GUI-Komponente.
     */
    public void initPanel(POIdentifier poIdentifier) {
        moIdentifier = poIdentifier;
    }

    public POIdentifier getIdentifier() {
        return moIdentifier;
    }
}
