/*
 * Stand-in for the Gantt chart library com.dlsc.djt (not served anywhere): the editor of one table
 * column ("category"). The table binds it to a row with setTableEntry, asks isEditable before
 * editing and getEditorValue for the value a data object shows in the column.
 */
package com.dlsc.djt.table;

public interface DjtCategoryEditor {

    /**
     * Wert, den das Datenobjekt in dieser Spalte zeigt.
     */
    Object getEditorValue(Object poDataObject);

    /**
     * true, wenn die Zelle des Datenobjekts bearbeitet werden darf.
     */
    boolean isEditable(Object poDataObject);

    /**
     * Bindet den Editor an die Zeile poEntry, Spalte piColumn, mit dem aktuellen Wert poValue.
     */
    void setTableEntry(DjtTableEntry poEntry, int piColumn, Object poValue);
}
