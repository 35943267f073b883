package de.eltevio.planout.common.Visualisierung;

/**
 * Blatt des Gantt-Diagramms der Planung (Projekte, Vorgänge und ihre Beziehungen).
 */
public class JPODjtGanttSheet extends JPODjtSheet {

    private static final long serialVersionUID = 1L;

    /**
     * false, solange eine Beziehungslinie ersetzt wird: dann gilt eine neu gezeichnete Linie nicht
     * als neue Beziehung des Benutzers.
     */
    private boolean mbNewRelationCheck = true;

    public void setNewRelationCheck(boolean pbCheck) {
        mbNewRelationCheck = pbCheck;
    }

    public boolean isNewRelationCheck() {
        return mbNewRelationCheck;
    }
}
