package de.eltevio.planout.common.beans;

import com.dlsc.djt.table.DjtCategoryEditor;

import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;

/**
 * Editor einer Spalte der Planungstabelle: zeigt den Wert eines Datenobjekts
 * (getEditorValue), sagt, ob er bearbeitet werden darf (isEditable), und schreibt einen
 * geänderten Wert in das Datenobjekt der Zeile zurück.
 */
public interface IPOTableCategoryEditor extends DjtCategoryEditor {

    /**
     * Übernimmt poValue (den Text oder Wert des Editors) in das Datenobjekt von poDiagram.
     */
    void writeDataToDataObject(JPODjtDataDiagram poDiagram, Object poValue);

    /**
     * Parameter der Spaltendefinition, z.B. die Nummer des freien Felds als Integer.
     */
    void initComponent(Object[] poObject);
}
