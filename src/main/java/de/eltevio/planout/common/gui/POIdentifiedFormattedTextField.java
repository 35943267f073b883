/*
 * Formatted text field that parses and shows its value through the given java.text.Format and
 * keeps the GUI component's identifier, which may be null, for getIdentifier.
 */
package de.eltevio.planout.common.gui;

import de.eltevio.planout.common.dataObject.POIdentifier;

import java.text.Format;

import javax.swing.JFormattedTextField;

/**
 * Formatiertes Eingabefeld mit dem Bezeichner der GUI-Komponente (null ohne).
 */
public class POIdentifiedFormattedTextField extends JFormattedTextField {

    private static final long serialVersionUID = 1L;

    protected POIdentifier moIdentifier;

    public POIdentifiedFormattedTextField(POIdentifier poIdentifier, Format poFormat) {
        super(poFormat);
        moIdentifier = poIdentifier;
    }

    public POIdentifier getIdentifier() {
        return moIdentifier;
    }
}
