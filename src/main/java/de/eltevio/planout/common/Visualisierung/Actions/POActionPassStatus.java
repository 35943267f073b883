/*
 * Action for one status entry. The entry's name is the menu label. On a click, the POActionPass
 * handling builds the dispatch through the overridden createDispatchAction. That dispatch sets the
 * entry's external status as control status on the processes it visits that are
 * JPOInterfaceProcess instances.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispChangeValues;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.dataObject.POStatusElement;

/**
 * Setzt den Status (einen Eintrag der Statuszuordnung) für den Vorgang des Kontextmenüs und alle
 * seine Untervorgänge.
 */
public class POActionPassStatus extends POActionPass {

    private static final long serialVersionUID = 1L;

    private final POStatusElement moStatus;

    public POActionPassStatus(JPODjtFrame poFrame, POStatusElement poStatus) {
        // No parent menu is passed, so findContextDiagram relies on the event source alone.
        super(new POIdentifier("Projektplanung.Aktionen", "Durchreichen.Status"), poFrame, null, poStatus.getName());
        moStatus = poStatus;
    }

    @Override
    public PODispChangeValues createDispatchAction(JPOGanttProcess poRoot) {
        // Passes true as the third argument, where the getter/setter path of POActionPass passes
        // false. The status value is fixed, so the root process is not read.
        return new PODispChangeValues(String.valueOf(getValue(NAME)), poRoot, true, poProc -> {
            // Processes of other types are skipped and keep their status.
            if (poProc instanceof JPOInterfaceProcess) {
                ((JPOInterfaceProcess) poProc).setControlStatus(moStatus.getExternalStatus());
            }
        });
    }
}
