/*
 * Context-menu action that copies the use-capacity setting of the context process to its
 * sub-processes, via getUseCapacity and setUseCapacity.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.util.POMenu;

/**
 * Reicht die Einlastung (belegt Kapazität) an die Untervorgänge durch.
 */
public class POActionPassThroughUseCapacity extends POActionPass {

    private static final long serialVersionUID = 1L;

    public POActionPassThroughUseCapacity(JPODjtFrame poFrame, POMenu poParentMenu) {
        // POActionPass applies these as setUseCapacity(child, getUseCapacity(root)) for each child
        // the dispatch visits.
        super(new POIdentifier("Projektplanung.Aktionen", "Durchreichen.Einlastung"), poFrame, poParentMenu,
                JPOGanttProcess::getUseCapacity, JPOGanttProcess::setUseCapacity, "Einlastung");
    }
}
