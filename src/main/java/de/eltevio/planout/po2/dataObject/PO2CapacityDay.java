package de.eltevio.planout.po2.dataObject;

import java.io.Serializable;

/**
 * Die Kapazität einer Ressource an einem Tag (Tage seit 1970) samt den Änderungen dieses Tages.
 */
public class PO2CapacityDay implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long mlResourceID;
    private final long mlCapacityDay;
    private final long mlCapacity;
    private final PO2CapacityChangeDay moCapacityChanges;

    /**
     * @param plCapacity Kapazität in Millisekunden
     * @param poChanges die Änderungen des Tages; null gilt als Tag ohne Änderungen
     */
    public PO2CapacityDay(long plResourceID, long plCapacityDay, long plCapacity, PO2CapacityChangeDay poChanges) {
        mlResourceID = plResourceID;
        mlCapacityDay = plCapacityDay;
        mlCapacity = plCapacity;
        moCapacityChanges = poChanges == null ? new PO2CapacityChangeDay() : poChanges;
    }

    public long getResourceID() {
        return mlResourceID;
    }

    /**
     * Der Tag in Tagen seit 1970.
     */
    public long getCapacityDay() {
        return mlCapacityDay;
    }

    /**
     * Die Kapazität in Millisekunden.
     */
    public long getCapacity() {
        return mlCapacity;
    }

    /**
     * Die Änderungen des Tages, nie null.
     */
    public PO2CapacityChangeDay getCapacityChanges() {
        return moCapacityChanges;
    }
}
