/*
 * Plain serializable holder of an attribute definition's ID and short name, without JPA mapping;
 * PO2CharacteristicAttribute points to one through setAttDef.
 */
package de.eltevio.planout.po2.dataObject;

import java.io.Serializable;

/**
 * Definition eines Merkmals (Attribut) eines Merkmalsbalkens.
 */
public class PO2CharacteristicAttributeDef implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mlID;
    private String mstrShortName;

    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }

    public String getShortName() {
        return mstrShortName;
    }

    public void setShortName(String pstrShortName) {
        mstrShortName = pstrShortName;
    }
}
