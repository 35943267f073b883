/*
 * Plain JButton subclass; its only constructor calls the empty JButton constructor.
 */
package de.eltevio.common.gui;

import javax.swing.JButton;

/**
 * Schaltfläche der Oberfläche.
 */
public class OCButton extends JButton {

    private static final long serialVersionUID = 1L;

    public OCButton() {
        super();
    }
}
