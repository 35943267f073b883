/*
 * Lets the user edit the actual end dates of a project's components in a modal table. The
 * constructor copies each process's actual end into a text grid, and the table edits only that
 * grid. Only OK runs apply, which parses every non-empty cell first and writes changes back to the
 * processes only if all of them parse. Cells hold dd.MM.yyyy text, and an empty cell means no
 * actual end.
 */
package de.eltevio.planout.po2.gui.dialog;

import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.po2.dispatcher.PO2DispActualDateInput;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Erfassung der Ist-Termine (Ist-Ende) eines Projekts: eine Zeile je Bestandteil, eine Spalte je
 * Vorgangsart (Layoutphase, Endkontrolle, Prooffreigabe, PUE, Datentermin). Ein Feld ist nur
 * bearbeitbar, wenn der Bestandteil einen Vorgang dieser Art hat; leer löscht das Ist-Ende.
 */
public class PO2DialogActualDateInput {

    /** Die Spalten nach dem Namen des Bestandteils: Schlüssel der Komponenten */
    private static final String[] KEYS = { PO2DispActualDateInput.LAYOUT, PO2DispActualDateInput.ENDKONTROLLE,
        PO2DispActualDateInput.PROOF, PO2DispActualDateInput.PUE, PO2DispActualDateInput.DATENTERMIN };

    private final POProjectAdapter moProject;
    /**
     * One map per table row, keyed by the KEYS column names and by BESTANDTEIL for the component
     * itself; the row order here is the row order of mstrValues and of the table.
     */
    private final Vector<Map<String, JPOGanttProcess>> moComponents;
    private final Frame moOwner;

    /** Eingegebene Texte je Zeile und Spalte (ohne die Namensspalte) */
    private final String[][] mstrValues;

    public PO2DialogActualDateInput(POProjectAdapter poProject, Vector<Map<String, JPOGanttProcess>> poComponents, Frame poOwner) {
        moProject = poProject;
        moComponents = poComponents;
        moOwner = poOwner;
        // The grid has one row per component map and one column per key; the table model and apply
        // index it within these bounds.
        mstrValues = new String[poComponents.size()][KEYS.length];
        SimpleDateFormat loFormat = format();
        for (int i = 0; i < poComponents.size(); i++) {
            for (int k = 0; k < KEYS.length; k++) {
                JPOGanttProcess loProc = poComponents.get(i).get(KEYS[k]);
                // A missing process and a missing actual end both give an empty cell.
                Calendar loActual = loProc == null ? null : loProc.getTiEndDate();
                mstrValues[i][k] = loActual == null ? "" : loFormat.format(loActual.getTime());
            }
        }
    }

    /**
     * Non-lenient parsing rejects impossible dates such as a 31st of February instead of rolling
     * them into the next month; a new instance is made for each use.
     */
    private static SimpleDateFormat format() {
        SimpleDateFormat loFormat = new SimpleDateFormat("dd.MM.yyyy");
        loFormat.setLenient(false);
        return loFormat;
    }

    /**
     * Zeigt den Dialog modal; mit OK werden die geänderten Ist-Termine übernommen. true, wenn sich
     * ein Ist-Termin geändert hat.
     */
    public boolean showIt() {
        JDialog loDialog = new JDialog(moOwner, "Ist-Termine: " + moProject.getName(), true);
        AbstractTableModel loModel = new AbstractTableModel() {
            private static final long serialVersionUID = 1L;

            @Override
            public int getRowCount() {
                return moComponents.size();
            }

            @Override
            public int getColumnCount() {
                // One extra column in front for the component name, so model column c maps to
                // KEYS[c - 1] and mstrValues[row][c - 1].
                return KEYS.length + 1;
            }

            @Override
            public String getColumnName(int piColumn) {
                return piColumn == 0 ? PO2DispActualDateInput.BESTANDTEIL : KEYS[piColumn - 1];
            }

            @Override
            public Object getValueAt(int piRow, int piColumn) {
                // Column 0 reads the name from the BESTANDTEIL entry of the row map, so every row
                // map needs that entry.
                return piColumn == 0 ? moComponents.get(piRow).get(PO2DispActualDateInput.BESTANDTEIL).getName() : mstrValues[piRow][piColumn - 1];
            }

            @Override
            public boolean isCellEditable(int piRow, int piColumn) {
                // The name column is never editable, and a column whose process kind is absent in
                // this row stays read-only, so its cell keeps the empty text set in the
                // constructor.
                return piColumn > 0 && moComponents.get(piRow).get(KEYS[piColumn - 1]) != null;
            }

            @Override
            public void setValueAt(Object poValue, int piRow, int piColumn) {
                // Input is stored trimmed and a null becomes empty text, which apply reads as
                // clearing the actual end; no parsing happens here, so invalid text waits in the
                // grid until OK.
                mstrValues[piRow][piColumn - 1] = poValue == null ? "" : poValue.toString().trim();
            }
        };
        JTable loTable = new JTable(loModel);
        JLabel loError = new JLabel(" ");
        // One-element array because the OK lambda can only capture effectively final locals but
        // must hand a result to the return at the end of showIt.
        boolean[] lbChanged = { false };
        JButton loOK = new JButton("OK");
        loOK.addActionListener(e -> {
            // Commits a cell still being edited; otherwise the last typed value would not reach
            // mstrValues before apply reads it.
            if (loTable.isEditing()) {
                loTable.getCellEditor().stopCellEditing();
            }
            try {
                // The dialog closes only when every cell parsed; on a ParseException no process
                // has been touched, and the message shows in the label beside the buttons while
                // the dialog stays open.
                lbChanged[0] = apply();
                loDialog.dispose();
            } catch (ParseException ex) {
                loError.setText("Datum TT.MM.JJJJ erwartet: " + ex.getMessage());
            }
        });
        JButton loCancel = new JButton("Abbrechen");
        // Cancel never calls apply, so the edits are dropped and lbChanged stays false.
        loCancel.addActionListener(e -> loDialog.dispose());
        JPanel loButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        loButtons.add(loError);
        loButtons.add(loOK);
        loButtons.add(loCancel);
        loDialog.getContentPane().add(new JScrollPane(loTable), BorderLayout.CENTER);
        loDialog.getContentPane().add(loButtons, BorderLayout.SOUTH);
        loDialog.setSize(700, 300);
        loDialog.setLocationRelativeTo(moOwner);
        // Blocks because the dialog is modal; the return below runs only after OK or Cancel has
        // disposed it.
        loDialog.setVisible(true);
        return lbChanged[0];
    }

    /** Übernimmt alle Eingaben (erst alle prüfen, dann setzen); true, wenn sich etwas änderte. */
    private boolean apply() throws ParseException {
        SimpleDateFormat loFormat = format();
        // First pass parses every cell into loDates, so a bad cell throws before any process is
        // changed.
        Calendar[][] loDates = new Calendar[mstrValues.length][KEYS.length];
        for (int i = 0; i < mstrValues.length; i++) {
            for (int k = 0; k < KEYS.length; k++) {
                if (mstrValues[i][k].length() > 0) {
                    loDates[i][k] = Calendar.getInstance();
                    loDates[i][k].setTime(loFormat.parse(mstrValues[i][k]));
                }
            }
        }
        boolean lbChanged = false;
        for (int i = 0; i < mstrValues.length; i++) {
            for (int k = 0; k < KEYS.length; k++) {
                JPOGanttProcess loProc = moComponents.get(i).get(KEYS[k]);
                Calendar loOld = loProc == null ? null : loProc.getTiEndDate();
                // Compares old and new instants via getTime, treating two nulls as equal, so an
                // unchanged cell causes no write, and columns without a process are skipped. A
                // parsed date lies at midnight, so an old actual end with another time of day
                // counts as changed even when the displayed date is the same.
                if (loProc != null && !Objects.equals(loOld == null ? null : loOld.getTime(), loDates[i][k] == null ? null : loDates[i][k].getTime())) {
                    loProc.setTiEndDate(loDates[i][k], true);
                    lbChanged = true;
                }
            }
        }
        return lbChanged;
    }
}
