package de.eltevio.planout.python.dataObjects;

import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.python.interfaces.PyDataObject;

/**
 * Wrapper eines Vorgangs (Aufgabe oder Projekt) für die Skripte der User Exits.
 */
public class PyProcess<T extends JPOGanttProcess> implements PyDataObject {

    /**
     * Der Vorgang selbst.
     */
    public final T moDataObject;

    public PyProcess(T poProcess) {
        moDataObject = poProcess;
    }

    @Override
    public long getID() {
        return moDataObject.getID();
    }

    /**
     * Kurzname des Vorgangs.
     */
    public String getShortName() {
        return moDataObject.getName();
    }
}
