package de.eltevio.planout.po2.dataObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Die Kapazitätsänderungen einer Ressource an einem Tag; höchstens eine davon ist aktiv.
 */
public class PO2CapacityChangeDay implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger(PO2CapacityChangeDay.class);

    private List<PO2CapacityChange> moChanges = new ArrayList<>();

    public List<PO2CapacityChange> getChanges() {
        return moChanges;
    }

    /**
     * Nimmt die Änderung auf, falls sie noch fehlt, macht sie aktiv und alle anderen des Tages
     * inaktiv.
     */
    public void activateCapacityChange(PO2CapacityChange poChange) {
        if (!moChanges.contains(poChange)) {
            moChanges.add(poChange);
        }
        for (PO2CapacityChange loChange : moChanges) {
            loChange.setActive(loChange == poChange);
        }
    }

    /**
     * Die aktive Änderung, null wenn keine aktiv ist.
     */
    public PO2CapacityChange getActiveChange() {
        for (PO2CapacityChange loChange : moChanges) {
            if (loChange.isActive()) {
                return loChange;
            }
        }
        return null;
    }

    /**
     * Tiefe Kopie: der Tag und seine Änderungen sind neue Objekte.
     */
    @Override
    public Object clone() {
        try {
            PO2CapacityChangeDay loCopy = (PO2CapacityChangeDay) super.clone();
            loCopy.moChanges = new ArrayList<>();
            for (PO2CapacityChange loChange : moChanges) {
                PO2CapacityChange loChangeCopy = new PO2CapacityChange();
                loChangeCopy.setID(loChange.getID());
                loChangeCopy.setResourceFK(loChange.getResourceFK());
                loChangeCopy.setCalendarDayFK(loChange.getCalendarDayFK());
                loChangeCopy.setActive(loChange.isActive());
                loChangeCopy.setChangeType(loChange.getChangeType());
                loCopy.moChanges.add(loChangeCopy);
            }
            return loCopy;
        } catch (CloneNotSupportedException ex) {
            LOG.error("Unexpected error", ex);
            return null;
        }
    }
}
