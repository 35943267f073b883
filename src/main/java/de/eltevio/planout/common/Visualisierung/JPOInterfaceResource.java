package de.eltevio.planout.common.Visualisierung;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ressource der Planung mit ihrer Kapazität je Tag; die Anwendungserweiterung erzeugt die konkrete
 * Klasse (z.B. PO2Resource).
 */
public abstract class JPOInterfaceResource extends JPOInterfaceObject {

    /**
     * Kapazität je Tag (Tage seit 1970 → Minuten); Tage ohne Eintrag haben keine Kapazität.
     */
    protected final Map<Long, Long> moCapacity = new ConcurrentHashMap<>();

    /**
     * Kapazität am Tag (Tage seit 1970) in Minuten, 0 ohne Eintrag.
     */
    public long getCapacity(long plDay) {
        Long loCapacity = moCapacity.get(Long.valueOf(plDay));
        return loCapacity == null ? 0L : loCapacity.longValue();
    }
}
