package de.eltevio.planout.python.dataObjects;

import de.eltevio.planout.common.Visualisierung.JPOInterfaceObject;
import de.eltevio.planout.python.interfaces.PyDataObject;

/**
 * Wrapper einer Beziehung zwischen zwei Vorgängen für die Skripte der User Exits.
 */
public class PyRelation implements PyDataObject {

    /**
     * Die Beziehung selbst.
     */
    public final JPOInterfaceObject moDataObject;

    public PyRelation(JPOInterfaceObject poRelation) {
        moDataObject = poRelation;
    }

    @Override
    public long getID() {
        return moDataObject.getID();
    }
}
