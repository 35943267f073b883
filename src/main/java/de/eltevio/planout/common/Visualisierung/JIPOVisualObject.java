package de.eltevio.planout.common.Visualisierung;

import javax.swing.JPopupMenu;

/**
 * Ein Datenobjekt, das im Gantt-Diagramm gezeichnet wird (Balken, Beziehungslinie).
 */
public interface JIPOVisualObject {

    /**
     * Baut die gezeichneten Objekte (z.B. eine JPODjtRelation) für dieses Objekt neu auf.
     */
    void refreshVisualObjects(Object poVisualObject);

    /**
     * true, wenn das Objekt in der Tabelle des Blatts bearbeitet werden darf.
     */
    boolean isTableEditable();

    /**
     * Das Kontextmenü des Objekts, null wenn es keins hat.
     */
    JPopupMenu getPopupMenu();

    /**
     * Der Anmerkungstext neben dem Balken.
     */
    String createAnnotationText();
}
