/*
 * Base class for date cells in the planning table. setTableEntry binds the editor to a diagram row
 * whose data object is a POProcessAdapter, remembers the row, column and process, and loads the
 * field through the subclass's getDateValue. Key presses in the text field then drive editing:
 * Enter writes the value back through writeDataToDataObject, Escape reloads the stored date, and
 * Up/Down write the value and move the editor to the next row in the same column. moDiagram,
 * moProcess and miColIndex are set only by setTableEntry, so keys must arrive after a successful
 * binding.
 */
package de.eltevio.planout.common.beans;

import com.dlsc.djt.table.DjtCategoryEditor;
import com.dlsc.djt.table.DjtTableEntry;

import de.eltevio.common.gui.OCDateInputField;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtTable;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class POTableInputDate extends OCDateInputField implements
        IPOTableCategoryEditor, DjtCategoryEditor {

    private static final Logger LOG = LoggerFactory.getLogger(POTableInputStartActual.class);

    protected POProcessAdapter moProcess;

    protected JPODjtDataDiagram moDiagram;

    protected int miColIndex;

    public void initComponent(Object[] poObject) {
    }

    public POTableInputDate(boolean pbWithUI, boolean pbAllowEmpty) {

        super(pbWithUI, pbAllowEmpty);
        // The listener sits on the inner text field mtfData, so keys typed into the date reach
        // this editor.
        mtfData.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                POTableInputDate.this.this_keyPressed(e);
            }
        });
        moInfoButt.setVisible(false);
    }

    /**
     * Subclasses return the stored date, or null when none is set; both getEditorValue and
     * setTableEntry read through it.
     */
    public abstract Date getDateValue(Object poDataObject);

    /**
     * @see com.dlsc.djt.table.DjtCategoryEditor#getEditorValue(Object)
     */
    public Object getEditorValue(Object poDataObject) {

        moUserDateFormat = moGUIFormat;

        Object loRetu = null;
        Date loTemp = null;

        loTemp = getDateValue(poDataObject);
        // A missing date shows as an empty string; otherwise the Date object itself is returned,
        // not formatted text.
        if (null == loTemp) {
            return "";
        }
        loRetu = loTemp;

        return loRetu;
    }

    /**
     * @see com.dlsc.djt.table.DjtCategoryEditor#setTableEntry(DjtTableEntry,
     *      int, Object)
     */
    public void setTableEntry(DjtTableEntry poEntry, int index, Object poObject) {

        try {
            // Entries of any other kind, or entries whose data object is not a POProcessAdapter,
            // leave the previous binding in place.
            if (poEntry instanceof JPODjtDataDiagram
                    && ((JPODjtDataDiagram) poEntry).getDataObject() instanceof POProcessAdapter) {
                moDiagram = (JPODjtDataDiagram) poEntry;
                miColIndex = index;
                moProcess = (POProcessAdapter) moDiagram.getDataObject();

                setValue(getDateValue(moProcess));
            }
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex); //$NON-NLS-1$
        }
    }

    void this_keyPressed(KeyEvent e) {

        boolean lbMoveUp = true;

        switch (e.getKeyCode()) {
        case KeyEvent.VK_ENTER :
            // Editors are hidden before the write-back, and focus returns to the table so later
            // keys go there; consuming the event keeps the table from also handling Enter.
            moDiagram.getTable().hideCategoryEditors();
            writeDataToDataObject(moDiagram, null);
            moDiagram.getTable().requestFocus();
            e.consume();

            break;
        case KeyEvent.VK_ESCAPE :
            try {
                // Escape discards the typed text by reloading the date from the bound process, and
                // writes nothing.
                setValue(getDateValue(moProcess));
            } catch (Exception ex) {
                LOG.error("Unexpected error", ex); //$NON-NLS-1$
            }
            moDiagram.getTable().hideCategoryEditors();
            moDiagram.getTable().requestFocus();
            e.consume();

            break;
        case KeyEvent.VK_DOWN :
            lbMoveUp = false;
            // fall through: same handling as VK_UP, only the direction differs
        case KeyEvent.VK_UP :
            JPODjtTable loTable = (JPODjtTable) moDiagram.getTable();
            int lnNewIndex;
            if (lbMoveUp) {
                // With moDiagram.getIndex() of 5, Up gives lnNewIndex 4; the sheet is asked for
                // diagram 3, while focusValueEditor gets row 4 and column miColIndex + 1.
                lnNewIndex = moDiagram.getIndex() - 1;
            } else {
                lnNewIndex = moDiagram.getIndex() + 1;
            }

            JPODjtDataDiagram loNextDiagram = (JPODjtDataDiagram) moDiagram.getSheet()
                    .getDiagramAt(lnNewIndex - 1);

            // With no neighbour, or a read-only one, the method returns without writing or
            // consuming, so the table still receives the arrow key.
            if (null == loNextDiagram || !loNextDiagram.isTableEditable()) {
                return;
            }

            // The value is written before the editor is hidden and moved, so it lands on the row
            // being left.
            writeDataToDataObject(moDiagram, null);
            loTable.hideCategoryEditors();
            loTable.focusValueEditor(lnNewIndex, miColIndex + 1);
            e.consume();

            break;
        }
    }

}
