/*
 * Carries a status to clients as a plain serializable bean with an internal id, an external id and
 * a display name, and no persistence mapping or logic beyond getters and setters.
 */
package de.eltevio.planout.po2.dataObject;

import java.io.Serializable;

/**
 * Ein Status für die Übergabe an Clients: interne und externe ID und der Name.
 */
public class PO2Status implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both ids are 0 and the name is null until their setters are called.
     */
    private long mlInternalID;
    private long mlExternalID;
    private String mstrName;

    public long getInternalID() {
        return mlInternalID;
    }

    public void setInternalID(long plInternalID) {
        mlInternalID = plInternalID;
    }

    public long getExternalID() {
        return mlExternalID;
    }

    public void setExternalID(long plExternalID) {
        mlExternalID = plExternalID;
    }

    public String getName() {
        return mstrName;
    }

    public void setName(String pstrName) {
        mstrName = pstrName;
    }
}
