/*
 * Row of one project; the bar created by addActivityEntry gets a dark background, setting it apart
 * from the bars of the project's processes.
 */
package de.eltevio.planout.common.Visualisierung;

import java.awt.Color;

/**
 * Zeile eines Projekts mit seinem (Sammel-)Balken.
 */
public class JPODjtProjectDiagram extends JPODjtDataDiagram {

    private static final long serialVersionUID = 1L;

    public JPODjtProjectDiagram(JPOGanttProject poProject, JPODjtSheet poSheet) {
        super(poProject, poSheet);
        addActivityEntry(poProject).setBackground(new Color(40, 40, 40));
    }

    @Override
    public JPOGanttProject getDataObject() {
        return (JPOGanttProject) super.getDataObject();
    }
}
