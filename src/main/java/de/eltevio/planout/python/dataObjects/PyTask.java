package de.eltevio.planout.python.dataObjects;

import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;

/**
 * Wrapper einer Aufgabe für die Skripte der User Exits.
 */
public class PyTask extends PyProcess<JPOInterfaceProcess> {

    public PyTask(JPOInterfaceProcess poTask) {
        super(poTask);
    }
}
