/*
 * Visitor that looks through each visited row for the activity entry showing the given task. Once
 * it is found, isDone turns true, so no further rows are visited.
 */
package de.eltevio.planout.common.visitor;

import com.dlsc.djt.gantt.DjtDiagramEntry;

import de.eltevio.planout.common.Visualisierung.JPODjtActivityEntry;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceObject;

/**
 * Sucht den Balken, der das gegebene Datenobjekt (Vorgang) zeigt.
 */
public class POVisitorFindEntryForTask extends POVisitor {

    private final JPOInterfaceObject moTask;

    private DjtDiagramEntry moFound = null;

    public POVisitorFindEntryForTask(JPOInterfaceObject poTask) {
        moTask = poTask;
    }

    @Override
    public void visitDiagram(JPODjtDataDiagram poDiagram) {
        for (DjtDiagramEntry loEntry : poDiagram.getEntries()) {
            // Compares the data object by identity, not by equals.
            if (loEntry instanceof JPODjtActivityEntry && ((JPODjtActivityEntry) loEntry).getDataObject() == moTask) {
                moFound = loEntry;
                // Stops at the first match in the row.
                return;
            }
        }
    }

    @Override
    public boolean isDone() {
        return moFound != null;
    }

    /**
     * Der gefundene Balken (DjtDiagramEntry) oder null.
     */
    public Object getFoundObject() {
        // Stays null if no visited row held the task.
        return moFound;
    }
}
