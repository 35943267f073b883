/*
 * Row of one process; its constructor creates the bar through addActivityEntry, which also gives
 * the bar to the process.
 */
package de.eltevio.planout.common.Visualisierung;

/**
 * Zeile eines Vorgangs (einer Aufgabe) mit seinem Balken.
 */
public class JPODjtProcessDiagram extends JPODjtDataDiagram {

    private static final long serialVersionUID = 1L;

    public JPODjtProcessDiagram(JPOGanttProcess poProcess, JPODjtSheet poSheet) {
        super(poProcess, poSheet);
        addActivityEntry(poProcess);
    }

    @Override
    public JPOGanttProcess getDataObject() {
        return (JPOGanttProcess) super.getDataObject();
    }
}
