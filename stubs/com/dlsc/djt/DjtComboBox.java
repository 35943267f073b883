/*
 * Stand-in for the Gantt chart library com.dlsc.djt (not served anywhere): a combo box usable as
 * the category editor of a table column. Binding it to a row selects the cell's current value;
 * what a data object shows and whether it may be edited is left to the subclass.
 */
package com.dlsc.djt;

import javax.swing.JComboBox;

import com.dlsc.djt.table.DjtCategoryEditor;
import com.dlsc.djt.table.DjtTableEntry;

public abstract class DjtComboBox extends JComboBox<Object> implements DjtCategoryEditor {

    private static final long serialVersionUID = 1L;

    @Override
    public void setTableEntry(DjtTableEntry poEntry, int piColumn, Object poValue) {
        setSelectedItem(poValue);
    }
}
