/*
 * Lists search results in a table below a search-criteria panel and returns the rows the user
 * picked. The search panel is handed this dialog in the constructor and fills the table by calling
 * setData. The inner table model reads the outer moData on every call, so a new vector only shows
 * after setData fires its change event. showIt blocks until OK or Cancel hides the dialog, then
 * reads the selection from the still-existing table.
 */
package de.eltevio.planout.common.Visualisierung.Dialog;

import de.eltevio.planout.common.Visualisierung.JPOInterfaceObject;
import de.eltevio.planout.common.dataObject.JPOProjectShortInfo;
import de.eltevio.planout.common.gui.dialog.POPanelSearchCriteria;
import de.eltevio.planout.common.language.JPOMessages;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Auswahldialog mit Suchkriterien oben ({@link POPanelSearchCriteria}) und der Tabelle der
 * Treffer darunter. Das Suchpanel füllt die Tabelle über setData; showIt zeigt den Dialog modal
 * und liefert die gewählten Objekte.
 */
public class JPODialogTableSelectDetails extends JDialog {

    private static final long serialVersionUID = 1L;

    protected POPanelSearchCriteria moSearchPanel;

    /**
     * Shared with the inner model, which reads it on every call; setData swaps the reference
     * rather than editing its contents.
     */
    protected Vector moData = new Vector();

    /**
     * Must be declared before moTable, because the table's initializer passes this model and field
     * initializers run in declaration order.
     */
    protected final POResultModel moModel = new POResultModel();

    protected final JTable moTable = new JTable(moModel);

    /**
     * Set by close just before the dialog is hidden, so showIt can read it after setVisible(true)
     * returns.
     */
    private boolean mbOK = false;

    public JPODialogTableSelectDetails(Window poOwner, String pstrTitle, POPanelSearchCriteria poSearchPanel) {
        super(poOwner, pstrTitle, ModalityType.APPLICATION_MODAL);
        moSearchPanel = poSearchPanel;
        JButton loOK = new JButton(JPOMessages.getString("b_OK"));
        JButton loCancel = new JButton(JPOMessages.getString("b_Abbrechen"));
        loOK.addActionListener(e -> close(true));
        loCancel.addActionListener(e -> close(false));
        JPanel loButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        loButtons.add(loOK);
        loButtons.add(loCancel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(poSearchPanel, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(moTable), BorderLayout.CENTER);
        getContentPane().add(loButtons, BorderLayout.SOUTH);
        // The panel is initialized only after it is placed in the content pane, and pack runs last
        // so the preferred size includes the defaults it sets.
        poSearchPanel.initPanel(this);
        poSearchPanel.setSearchDefaultValues();
        pack();
    }

    /**
     * Zeigt die Treffer; null leert die Tabelle.
     */
    public void setData(Vector poData) {
        // Null is replaced by an empty vector, so getRowCount and getValueAt never see null.
        moData = poData == null ? new Vector() : poData;
        // Without this event the JTable keeps showing the old row count and cached cells.
        moModel.fireTableDataChanged();
    }

    public Vector getData() {
        return moData;
    }

    /**
     * Die in der Tabelle gewählten Objekte.
     */
    public Vector getSelectedObjects() {
        Vector loResult = new Vector();
        for (int liRow : moTable.getSelectedRows()) {
            // Selected rows are view indices; converting them keeps the mapping right if a row
            // sorter is ever installed, and the result follows the view's selection order.
            loResult.add(moData.get(moTable.convertRowIndexToModel(liRow)));
        }
        return loResult;
    }

    /**
     * Zeigt den Dialog modal; die gewählten Objekte nach OK, null nach Abbrechen.
     */
    public Vector showIt() {
        // Reset before each showing so an OK from an earlier showing cannot leak into this one.
        mbOK = false;
        setLocationRelativeTo(getOwner());
        // Blocks here because the dialog is application-modal; close hides it and lets execution
        // continue.
        setVisible(true);
        return mbOK ? getSelectedObjects() : null;
    }

    private void close(boolean pbOK) {
        mbOK = pbOK;
        setVisible(false);
    }

    /**
     * Spalten: ID, Stichwort, Vorgangsart, Sollbeginn, Sollende (die letzten vier bei
     * Projekt-Kurzinfos).
     */
    protected class POResultModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        private final String[] mstrColumns = { "ID", JPOMessages.getString("l_ShortNameProject"), JPOMessages.getString("l_Vorgangsart"),
                JPOMessages.getString("l_Anzeigen_von_Datum"), JPOMessages.getString("l_bis") };

        @Override
        public int getRowCount() {
            return moData.size();
        }

        @Override
        public int getColumnCount() {
            return mstrColumns.length;
        }

        @Override
        public String getColumnName(int piColumn) {
            return mstrColumns[piColumn];
        }

        @Override
        public Object getValueAt(int piRow, int piColumn) {
            Object loObj = moData.get(piRow);
            if (piColumn == 0) {
                // Column 0 shows the numeric ID for interface objects and the object itself
                // otherwise, which the table renders through toString.
                return loObj instanceof JPOInterfaceObject ? Long.valueOf(((JPOInterfaceObject) loObj).getID()) : loObj;
            }
            // Rows that are not project short infos still show their ID but leave the other four
            // columns blank.
            if (!(loObj instanceof JPOProjectShortInfo)) {
                return "";
            }
            JPOProjectShortInfo loInfo = (JPOProjectShortInfo) loObj;
            switch (piColumn) {
            case 1:
                return loInfo.mstrShortName;
            case 2:
                return loInfo.mVorgArt;
            case 3:
                return format(loInfo.moStartTarget);
            // Reached only for column 4, since getColumnCount limits columns to 0 through 4.
            default:
                return format(loInfo.moEndTarget);
            }
        }

        private String format(Date poDate) {
            // Uses the default locale's short date style; a null date gives an empty cell rather
            // than an exception.
            return poDate == null ? "" : DateFormat.getDateInstance(DateFormat.SHORT).format(poDate);
        }
    }
}
