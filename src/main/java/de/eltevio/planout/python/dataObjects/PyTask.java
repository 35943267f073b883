package de.eltevio.planout.python.dataObjects;

import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;

/**
 * Wrapper einer Aufgabe für die Skripte der User Exits.
 */
public class PyTask extends PyProcess<JPOInterfaceProcess> {

    public PyTask(JPOInterfaceProcess poTask) {
        super(poTask);
    }

    /**
     * Nimmt die Ressource mit der ID aus der Aufgabe (ihre Belastungen werden neu verteilt).
     */
    public void deleteProcessResource(long plResourceID) {
        java.util.Set<de.eltevio.planout.common.Visualisierung.JPOInterfaceResource> loResources = new java.util.LinkedHashSet<>(
                moDataObject.getUsedResources(false));
        if (loResources.removeIf(poRes -> poRes.getID() == plResourceID)) {
            moDataObject.setUsedResources(loResources);
        }
    }
}
