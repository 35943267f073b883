package de.eltevio.planout.common.beans;

import com.dlsc.djt.table.DjtTable;
import com.dlsc.djt.table.DjtTableEntry;

import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.InputVerifier;
import javax.swing.JTextField;

/**
 * Textfeld als Editor einer Spalte der Planungstabelle. setTableEntry bindet es an die Zeile und
 * zeigt den Wert; Enter übernimmt den Text mit writeDataToDataObject, wenn der InputVerifier ihn
 * annimmt (sonst bleibt der Editor offen), Escape verwirft ihn. Danach werden die Editoren der
 * Tabelle ausgeblendet und die Tabelle bekommt den Fokus.
 */
public abstract class PODjtTextField extends JTextField implements IPOTableCategoryEditor {

    private static final long serialVersionUID = 1L;

    /**
     * Zeile, an die der Editor gebunden ist; null vor dem ersten setTableEntry.
     */
    protected JPODjtDataDiagram moDiagram;

    protected int miColIndex;

    /**
     * Der beim Binden gezeigte Text; Vergleich für hasValueChanged.
     */
    protected String mstrOriginalText = "";

    public PODjtTextField() {
        super();
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                PODjtTextField.this.this_keyPressed(e);
            }
        });
    }

    @Override
    public void setTableEntry(DjtTableEntry poEntry, int piColumn, Object poValue) {
        Object loEntry = poEntry;
        if (loEntry instanceof JPODjtDataDiagram) {
            moDiagram = (JPODjtDataDiagram) loEntry;
        } else {
            moDiagram = null;
        }
        miColIndex = piColumn;
        mstrOriginalText = poValue == null ? "" : poValue.toString();
        setText(mstrOriginalText);
    }

    /**
     * true, wenn der Text von dem beim Binden gezeigten abweicht.
     */
    public boolean hasValueChanged() {
        return hasValueChanged(getText());
    }

    /**
     * true, wenn pstrValue von dem beim Binden gezeigten Text abweicht.
     */
    public boolean hasValueChanged(String pstrValue) {
        return !mstrOriginalText.equals(pstrValue == null ? "" : pstrValue);
    }

    void this_keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
        case KeyEvent.VK_ENTER:
            InputVerifier loVerifier = getInputVerifier();
            if (loVerifier != null && !loVerifier.shouldYieldFocus(this)) {
                e.consume();
                return;
            }
            if (moDiagram != null) {
                writeDataToDataObject(moDiagram, getText());
            }
            closeEditor();
            e.consume();
            break;
        case KeyEvent.VK_ESCAPE:
            setText(mstrOriginalText);
            closeEditor();
            e.consume();
            break;
        default:
            break;
        }
    }

    private void closeEditor() {
        Object loEntry = moDiagram;
        DjtTable loTable = loEntry instanceof DjtTableEntry ? ((DjtTableEntry) loEntry).getTable() : null;
        if (loTable != null) {
            loTable.hideCategoryEditors();
            loTable.requestFocus();
        }
    }
}
