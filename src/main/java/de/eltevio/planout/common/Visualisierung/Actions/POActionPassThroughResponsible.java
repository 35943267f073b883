/*
 * Context-menu action that copies the responsible person of the context process to its
 * sub-processes, via getVerantwortl on the root and setVerantwortl on each child.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.util.POMenu;

/**
 * Reicht den Verantwortlichen an die Untervorgänge durch.
 */
public class POActionPassThroughResponsible extends POActionPass {

    private static final long serialVersionUID = 1L;

    public POActionPassThroughResponsible(JPODjtFrame poFrame, POMenu poParentMenu) {
        // POActionPass applies these as setVerantwortl(child, getVerantwortl(root)) for each child
        // the dispatch visits.
        super(new POIdentifier("Projektplanung.Aktionen", "Durchreichen.Verantwortlicher"), poFrame, poParentMenu,
                JPOGanttProcess::getVerantwortl, JPOGanttProcess::setVerantwortl, "Verantwortlicher");
    }
}
