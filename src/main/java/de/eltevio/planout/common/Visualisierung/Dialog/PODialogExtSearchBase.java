package de.eltevio.planout.common.Visualisierung.Dialog;

import de.eltevio.planout.common.language.JPOMessages;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Grundlage der Dialoge einer erweiterten Suche: die Unterklasse liefert die Eingabefelder
 * (createSearchComponent) und baut aus ihnen eine zusätzliche WHERE-Bedingung
 * (buildWhereClause), die die Suche an ihre Abfrage hängt. showIt zeigt den Dialog modal.
 */
public abstract class PODialogExtSearchBase extends JDialog {

    private static final long serialVersionUID = 1L;

    private boolean mbOK = false;

    public PODialogExtSearchBase(JDialog poParent, String pstrTitle) {
        super(poParent, pstrTitle, true);
        JButton loOK = new JButton(JPOMessages.getString("b_OK"));
        JButton loCancel = new JButton(JPOMessages.getString("b_Abbrechen"));
        loOK.addActionListener(e -> close(true));
        loCancel.addActionListener(e -> close(false));
        JPanel loButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        loButtons.add(loOK);
        loButtons.add(loCancel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(loButtons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(loOK);
    }

    /**
     * Die Eingabefelder der erweiterten Suche.
     */
    protected abstract JComponent createSearchComponent();

    /**
     * Die zusätzliche WHERE-Bedingung aus den Eingaben (ohne "WHERE"/"AND"); null ohne Bedingung.
     */
    protected abstract String buildWhereClause();

    /**
     * Zeigt den Dialog modal; die Bedingung nach OK, null nach Abbrechen.
     */
    public String showIt() {
        if (getContentPane().getComponentCount() < 2) {
            getContentPane().add(createSearchComponent(), BorderLayout.CENTER);
            pack();
            setLocationRelativeTo(getOwner());
        }
        mbOK = false;
        setVisible(true);
        return mbOK ? buildWhereClause() : null;
    }

    private void close(boolean pbOK) {
        mbOK = pbOK;
        setVisible(false);
    }
}
