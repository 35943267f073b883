/*
 * Value key for a process, made of a textual ID and a process type number and used in hash-based
 * buffers. Equality and hash code use both parts, so the same ID with different types gives
 * different keys.
 */
package de.eltevio.planout.common.rmi.dataObject;

import java.io.Serializable;

/**
 * Kennung eines Vorgangs: ID und Vorgangsart (2 = Projekt). Dient als Schlüssel der Vorgangs- und
 * Projektpuffer.
 */
public class PDProcessTypeID implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mstrID = "";

    private int miProcessType = 0;

    public PDProcessTypeID() {
    }

    public PDProcessTypeID(long plID, int piProcessType) {
        // The numeric ID is stored as decimal text, so new PDProcessTypeID(42, 2) equals a key
        // whose ID was set to "42" with type 2.
        mstrID = Long.toString(plID);
        miProcessType = piProcessType;
    }

    /**
     * Die ID als Text.
     */
    public String getID() {
        return mstrID;
    }

    /**
     * Changing the ID or the type changes the hash code, so a key must not be modified while it is
     * stored in a hash map.
     */
    public void setID(String pstrID) {
        mstrID = pstrID;
    }

    public int getProcessType() {
        return miProcessType;
    }

    public void setProcessType(int piProcessType) {
        miProcessType = piProcessType;
    }

    @Override
    public boolean equals(Object poOther) {
        if (this == poOther) {
            return true;
        }
        if (!(poOther instanceof PDProcessTypeID)) {
            return false;
        }
        PDProcessTypeID loOther = (PDProcessTypeID) poOther;
        // String.valueOf turns a null ID, which setID allows, into "null", so two null IDs compare
        // equal without a NullPointerException.
        return miProcessType == loOther.miProcessType && String.valueOf(mstrID).equals(String.valueOf(loOther.mstrID));
    }

    @Override
    public int hashCode() {
        return 31 * String.valueOf(mstrID).hashCode() + miProcessType;
    }

    @Override
    public String toString() {
        return mstrID + "/" + miProcessType;
    }
}
