package de.eltevio.planout.python.dataObjects;

import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.python.interfaces.PyDataObject;

/**
 * Wrapper einer Ressource für die Skripte der User Exits.
 */
public class PyResource implements PyDataObject {

    /**
     * Die Ressource selbst.
     */
    public final JPOInterfaceResource moDataObject;

    public PyResource(JPOInterfaceResource poResource) {
        moDataObject = poResource;
    }

    @Override
    public long getID() {
        return moDataObject.getID();
    }
}
