package de.eltevio.planout.common.dialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Einfacher Swing-Dialog mit OK- und Abbrechen-Knopf. Der Inhalt kommt in {@link #jPanelContent};
 * Unterklassen rufen {@link #jbInit()} in ihrem Konstruktor und überschreiben die beiden
 * Knopf-Methoden.
 */
public class POBaseDialogOkCancel extends JDialog {
    private static final long serialVersionUID = 1L;

    protected JPanel jPanelContent = new JPanel(new BorderLayout());

    protected JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    protected JButton jButtonOk = new JButton(UIManager.getString("OptionPane.okButtonText"));

    protected JButton jButtonCancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));

    public POBaseDialogOkCancel(Frame poFrame, String pstrTitle, boolean pbModal) {
        super(poFrame, pstrTitle, pbModal);
    }

    public POBaseDialogOkCancel(Dialog poDialog, String pstrTitle, boolean pbModal) {
        super(poDialog, pstrTitle, pbModal);
    }

    /**
     * Baut den Dialog auf: Inhalt in der Mitte, Knöpfe unten; OK ist der Default-Knopf.
     */
    protected void jbInit() throws Exception {
        jButtonOk.addActionListener(e -> jButtonOk_actionPerformed(e));
        jButtonCancel.addActionListener(e -> jButtonCancel_actionPerformed(e));
        jPanelButtons.add(jButtonOk);
        jPanelButtons.add(jButtonCancel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(jPanelContent, BorderLayout.CENTER);
        getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(jButtonOk);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    protected void jButtonOk_actionPerformed(ActionEvent e) {
        dispose();
    }

    protected void jButtonCancel_actionPerformed(ActionEvent e) {
        dispose();
    }
}
