package de.eltevio.common.gui;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Dialog, den die Escape-Taste schließt: sie ruft {@link #dialogClosing()}, das die Unterklasse
 * überschreiben kann (z.B. mit einer Rückfrage); die Basis verbirgt den Dialog.
 */
public class OCEscapeDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private static final String ESCAPE_ACTION = "OCEscapeDialog.escape";

    public OCEscapeDialog(Frame poOwner, String pstrTitle, boolean pbModal) {
        super(poOwner, pstrTitle, pbModal);
        initEscape();
    }

    public OCEscapeDialog(Dialog poOwner, String pstrTitle, boolean pbModal) {
        super(poOwner, pstrTitle, pbModal);
        initEscape();
    }

    private void initEscape() {
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                ESCAPE_ACTION);
        getRootPane().getActionMap().put(ESCAPE_ACTION, new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent poEvent) {
                dialogClosing();
            }
        });
    }

    /**
     * Escape gedrückt: verbirgt den Dialog.
     */
    public void dialogClosing() {
        setVisible(false);
    }

    /**
     * Setzt den Dialog in die Mitte seines sichtbaren Besitzers, sonst in die Mitte des
     * Bildschirms.
     */
    public void moveCenter() {
        Window loOwner = getOwner();
        if (null != loOwner && loOwner.isShowing()) {
            setLocationRelativeTo(loOwner);
            return;
        }
        Dimension loScreen = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation(Math.max(0, (loScreen.width - getWidth()) / 2), Math.max(0, (loScreen.height - getHeight()) / 2));
    }
}
