/*
 * Context-menu action that copies the COLOR property object from the context process to its
 * sub-processes through the getter/setter path of POActionPass.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.util.POMenu;

/**
 * Reicht die Farbe (Eigenschaft COLOR) an die Untervorgänge durch.
 */
public class POActionPassThroughColor extends POActionPass {

    private static final long serialVersionUID = 1L;

    public POActionPassThroughColor(JPODjtFrame poFrame, POMenu poParentMenu) {
        // POActionPass combines these as setter(child, getter(root)), so each child receives the
        // root's value as read at that moment.
        super(new POIdentifier("Projektplanung.Aktionen", "Durchreichen.Farbe"), poFrame, poParentMenu,
                poProc -> poProc.getPropertyObject("COLOR"), (poProc, poValue) -> poProc.setProperty("COLOR", poValue), "Farbe");
    }
}
