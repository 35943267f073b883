/*
 * Context-menu action that copies the short name of the context process to its sub-processes, via
 * getShortName on the root and setShortName on each child.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.util.POMenu;

/**
 * Reicht die Bezeichnung an die Untervorgänge durch.
 */
public class POActionPassThroughShortName extends POActionPass {

    private static final long serialVersionUID = 1L;

    public POActionPassThroughShortName(JPODjtFrame poFrame, POMenu poParentMenu) {
        // POActionPass applies these as setShortName(child, getShortName(root)), so each child
        // gets the root's name.
        super(new POIdentifier("Projektplanung.Aktionen", "Durchreichen.Bezeichnung"), poFrame, poParentMenu,
                JPOGanttProcess::getShortName, JPOGanttProcess::setShortName, "Bezeichnung");
    }
}
