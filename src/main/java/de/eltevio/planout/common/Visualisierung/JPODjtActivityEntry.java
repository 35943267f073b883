package de.eltevio.planout.common.Visualisierung;

import com.dlsc.djt.gantt.DjtDiagramEntry;

/**
 * Balken eines Vorgangs im Gantt-Diagramm; beschriftet mit dem Kurznamen des Vorgangs.
 */
public class JPODjtActivityEntry extends DjtDiagramEntry {

    private static final long serialVersionUID = 1L;

    /**
     * Der Vorgang, den der Balken zeigt.
     */
    protected JPOGanttProcess moData;

    public JPOGanttProcess getDataObject() {
        return moData;
    }

    public void setDataObject(JPOGanttProcess poData) {
        moData = poData;
        setName(poData == null ? null : poData.getShortName());
    }
}
