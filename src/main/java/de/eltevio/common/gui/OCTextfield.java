/*
 * JTextField subclass whose one constructor just calls the no-argument JTextField constructor,
 * adding nothing else.
 */
package de.eltevio.common.gui;

import javax.swing.JTextField;

/**
 * Einzeiliges Textfeld der Oberfläche.
 */
public class OCTextfield extends JTextField {

    private static final long serialVersionUID = 1L;

    public OCTextfield() {
        super();
    }
}
