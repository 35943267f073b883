/*
 * JPasswordField subclass whose one constructor just calls the no-argument JPasswordField
 * constructor.
 */
package de.eltevio.common.gui;

import javax.swing.JPasswordField;

/**
 * Passwortfeld der Oberfläche.
 */
public class OCPasswordField extends JPasswordField {

    private static final long serialVersionUID = 1L;

    public OCPasswordField() {
        super();
    }
}
