/*
 * Context-menu action that copies the ID number of the context process to its sub-processes, using
 * getIDNo on the root and setIDNo on each child.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.util.POMenu;

/**
 * Reicht die Nummer an die Untervorgänge durch.
 */
public class POActionPassThroughIDNumber extends POActionPass {

    private static final long serialVersionUID = 1L;

    public POActionPassThroughIDNumber(JPODjtFrame poFrame, POMenu poParentMenu) {
        // POActionPass applies these as setIDNo(child, getIDNo(root)), so all children end up with
        // the root's number.
        super(new POIdentifier("Projektplanung.Aktionen", "Durchreichen.Nummer"), poFrame, poParentMenu,
                JPOGanttProcess::getIDNo, JPOGanttProcess::setIDNo, "Nummer");
    }
}
