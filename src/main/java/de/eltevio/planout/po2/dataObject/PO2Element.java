package de.eltevio.planout.po2.dataObject;

import java.io.Serializable;

/**
 * Ein Element der PO2-Anwendungen, wie es der Server an die Clients liefert.
 */
public class PO2Element implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mlID;

    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }
}
