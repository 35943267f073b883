/*
 * Visitor that collects each distinct project shown as a row's data object, in visiting order.
 */
package de.eltevio.planout.common.visitor;

import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;

import java.util.Vector;

/**
 * Sammelt die Projekte, die ein Blatt zeigt.
 */
public class POVisitorGetProjects extends POVisitor {

    private final Vector<JPOGanttProject> moProjects = new Vector<>();

    @Override
    public void visitDiagram(JPODjtDataDiagram poDiagram) {
        // Rows with other data objects are ignored, and contains keeps duplicates out.
        if (poDiagram.getDataObject() instanceof JPOGanttProject && !moProjects.contains(poDiagram.getDataObject())) {
            moProjects.add((JPOGanttProject) poDiagram.getDataObject());
        }
    }

    public Vector<JPOGanttProject> getProjectObjects() {
        // Returns the live vector, not a copy.
        return moProjects;
    }
}
