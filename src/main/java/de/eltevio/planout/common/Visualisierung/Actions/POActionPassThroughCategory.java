/*
 * Context-menu action that copies the task_type property object from the context process to its
 * sub-processes through the getter/setter path of POActionPass.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.util.POMenu;

/**
 * Reicht die Vorgangsart (Eigenschaft task_type) an die Untervorgänge durch.
 */
public class POActionPassThroughCategory extends POActionPass {

    private static final long serialVersionUID = 1L;

    public POActionPassThroughCategory(JPODjtFrame poFrame, POMenu poParentMenu) {
        // POActionPass combines these as setter(child, getter(root)), so the root's value is read
        // again for each child and written unchanged.
        super(new POIdentifier("Projektplanung.Aktionen", "Durchreichen.Vorgangsart"), poFrame, poParentMenu,
                poProc -> poProc.getPropertyObject("task_type"), (poProc, poValue) -> poProc.setProperty("task_type", poValue), "Vorgangsart");
    }
}
