/*
 * Context-menu action that copies the degree of completion of the context process to its
 * sub-processes through the getter/setter path of POActionPass.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.util.POMenu;

/**
 * Reicht den Fertigstellungsgrad an die Untervorgänge durch.
 */
public class POActionPassThroughProgress extends POActionPass {

    private static final long serialVersionUID = 1L;

    public POActionPassThroughProgress(JPODjtFrame poFrame, POMenu poParentMenu) {
        // The setter always calls setDegreeOfCompletion with false as the second argument, and the
        // value comes from the root process.
        super(new POIdentifier("Projektplanung.Aktionen", "Durchreichen.Fortschritt"), poFrame, poParentMenu,
                JPOGanttProcess::getDegreeOfCompletion, (poProc, poValue) -> poProc.setDegreeOfCompletion(poValue, false), "Fortschritt");
    }
}
