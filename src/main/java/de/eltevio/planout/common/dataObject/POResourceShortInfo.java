/*
 * Holds only a resource's numeric ID, which stays 0 until setID is called.
 */
package de.eltevio.planout.common.dataObject;

import java.io.Serializable;

/**
 * Kurzinfo einer Ressource in Filter- und Auswahlbäumen.
 */
public class POResourceShortInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mlID;

    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }
}
