/*
 * Context-menu action that copies the fixed flag of the context process to its sub-processes,
 * using isFixed on the root and setFixed on each child.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.util.POMenu;

/**
 * Reicht die Fixierung an die Untervorgänge durch.
 */
public class POActionPassThroughFixed extends POActionPass {

    private static final long serialVersionUID = 1L;

    public POActionPassThroughFixed(JPODjtFrame poFrame, POMenu poParentMenu) {
        // The method references fit the generic getter/setter pair, and POActionPass applies them
        // as setFixed(child, isFixed(root)).
        super(new POIdentifier("Projektplanung.Aktionen", "Durchreichen.Fixierung"), poFrame, poParentMenu,
                JPOGanttProcess::isFixed, JPOGanttProcess::setFixed, "Fixierung");
    }
}
