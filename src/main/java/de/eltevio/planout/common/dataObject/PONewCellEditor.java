/*
 * Edits the value column of a settings table, choosing per row between a yes/no combo box and a
 * text field. getTableCellEditorComponent looks up the row's POAppProperty by the name in column
 * 0, fills the chosen component and records it in moActive; getCellEditorValue then reads from
 * whichever component moActive points to, so the two calls must come in that order for the same
 * cell. Both components are created once and reused for every row.
 */
package de.eltevio.planout.common.dataObject;

import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.util.POAppProperty;
import de.eltevio.planout.common.util.POApplicationProperties;
import de.eltevio.planout.common.util.POComboItem;

import java.awt.Component;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * Editor der Wertspalte der Einstellungen: für eine Ja/Nein-Einstellung (Wert "1" oder "0") eine
 * Auswahl aus zwei {@link POComboItem}s, sonst ein Textfeld. Die Einstellung der Zeile wird über
 * ihren angezeigten Namen (Spalte 0) in der übergebenen Liste gefunden.
 */
public class PONewCellEditor extends AbstractCellEditor implements TableCellEditor {

    private static final long serialVersionUID = 1L;

    /**
     * Raw list; findProperty skips any element that is not a POAppProperty.
     */
    private final Vector moProperties;

    private final JTextField moTextField = new JTextField();

    private final JComboBox<POComboItem> moCombo = new JComboBox<>();

    /**
     * Starts as the text field, so getCellEditorValue returns text even before any cell was
     * edited.
     */
    private Component moActive = moTextField;

    public PONewCellEditor(Vector poProperties) {
        moProperties = poProperties;
        moTextField.addActionListener(e -> stopCellEditing());
        // setSelectedItem during setup also fires an action event; requiring the combo to be
        // active and its popup open commits only when the user picks from the list.
        moCombo.addActionListener(e -> {
            if (moActive == moCombo && moCombo.isPopupVisible()) {
                stopCellEditing();
            }
        });
    }

    @Override
    public Component getTableCellEditorComponent(JTable poTable, Object poValue, boolean pbSelected, int piRow,
            int piColumn) {
        // Returns null when the column-0 value matches no property's visible name, and that case
        // falls through to the text field.
        POAppProperty loProp = findProperty(poTable.getValueAt(piRow, 0));
        // Yes/no is decided only by the current raw value: "0" gives the combo, while a value such
        // as "5" gives the text field.
        if (loProp != null && isYesNo(loProp)) {
            POComboItem loYes = new POComboItem(POApplicationProperties.PROPVAL_YES, JPOMessages.getString("l_Ja"));
            POComboItem loNo = new POComboItem("0", JPOMessages.getString("l_Nein"));
            moCombo.removeAllItems();
            moCombo.addItem(loYes);
            moCombo.addItem(loNo);
            // The preselected entry follows getBoolValue, not the raw string compared in isYesNo.
            moCombo.setSelectedItem(loProp.getBoolValue() ? loYes : loNo);
            moActive = moCombo;
        } else {
            // A null cell shows as empty text rather than "null".
            moTextField.setText(poValue == null ? "" : poValue.toString());
            moActive = moTextField;
        }
        return moActive;
    }

    @Override
    public Object getCellEditorValue() {
        // For the combo the result is the POComboItem itself, not a string, so whoever stores the
        // value must accept both types.
        return moActive == moCombo ? moCombo.getSelectedItem() : moTextField.getText();
    }

    private POAppProperty findProperty(Object poVisibleName) {
        for (Object loObj : moProperties) {
            if (loObj instanceof POAppProperty && poVisibleName != null
                    && poVisibleName.equals(((POAppProperty) loObj).mstrVisibleName)) {
                return (POAppProperty) loObj;
            }
        }
        return null;
    }

    private static boolean isYesNo(POAppProperty poProp) {
        return POApplicationProperties.PROPVAL_YES.equals(poProp.mstrValue) || "0".equals(poProp.mstrValue);
    }
}
