/*
 * Modal dialog that lists each scheduling operation's process name and rule in a read-only table.
 * It offers three buttons that record the choice in two flags and close the dialog. After the
 * dialog closes, the caller reads wasOK and wasUseStandard; both false means cancel.
 */
package de.eltevio.planout.common.util;

import de.eltevio.planout.common.Visualisierung.JPOInterface;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Zeigt die Regeln der Vorlagen-Terminierung vor dem Ausführen (Vorgang und Regel je Zeile) und
 * lässt wählen: ausführen (OK), statt dessen normal terminieren (Standard) oder abbrechen.
 */
public class SchedulingDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private boolean mbOK = false;
    private boolean mbUseStandard = false;

    public SchedulingDialog(Vector<SchedulingOperation> poOperations) {
        // The owner is the active frame of the JPOInterface instance, or null if there is none.
        // The dialog is modal.
        super(JPOInterface.getInstance() == null ? null : (Frame) JPOInterface.getInstance().getActiveFrame(),
            "Terminierung nach Vorlagen-Regeln", true);
        DefaultTableModel loModel = new DefaultTableModel(new Object[] { "Vorgang", "Regel" }, 0) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int piRow, int piColumn) {
                // No cell is editable; the table only shows the rules.
                return false;
            }
        };
        for (SchedulingOperation loOp : poOperations) {
            loModel.addRow(new Object[] { loOp.getProcess().getName(), loOp.getRule() });
        }
        JPanel loButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // Flag pairs: OK sets (true, false), Standard sets (false, true), and Abbrechen sets
        // (false, false).
        loButtons.add(button("OK", true, false));
        loButtons.add(button("Standard", false, true));
        loButtons.add(button("Abbrechen", false, false));
        getContentPane().add(new JScrollPane(new JTable(loModel)), BorderLayout.CENTER);
        getContentPane().add(loButtons, BorderLayout.SOUTH);
        // Closing the window disposes the dialog without touching the flags, so both stay false,
        // the same as Abbrechen.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(500, 300);
        setLocationRelativeTo(getOwner());
    }

    private JButton button(String pstrText, boolean pbOK, boolean pbStandard) {
        JButton loButton = new JButton(pstrText);
        // Both flags are set before dispose, so they are final once the dialog has closed.
        loButton.addActionListener(e -> {
            mbOK = pbOK;
            mbUseStandard = pbStandard;
            dispose();
        });
        return loButton;
    }

    /** true, wenn die Regeln ausgeführt werden sollen. */
    public boolean wasOK() {
        return mbOK;
    }

    /** true, wenn statt der Regeln normal terminiert werden soll. */
    public boolean wasUseStandard() {
        return mbUseStandard;
    }
}
