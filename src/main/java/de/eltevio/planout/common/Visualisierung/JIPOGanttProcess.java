package de.eltevio.planout.common.Visualisierung;

import com.dlsc.djt.gantt.DjtDiagramEntry;

/**
 * Ein Ende einer Beziehung (Vorgänger oder Nachfolger): ein Vorgang mit ID, Terminen und dem
 * Balken, an dem die Beziehungslinie gezeichnet wird.
 */
public interface JIPOGanttProcess {

    long getID();

    /**
     * Beginn in Millisekunden.
     */
    long getStartDate();

    /**
     * Ende in Millisekunden.
     */
    long getEndDate();

    /**
     * Der Balken des Vorgangs im Gantt-Diagramm; null, solange er nicht gezeichnet ist.
     */
    DjtDiagramEntry getEntry();
}
