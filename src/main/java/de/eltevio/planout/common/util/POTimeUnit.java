package de.eltevio.planout.common.util;

import java.io.Serializable;

/**
 * Ein Zeitraum ganzer Tage (Tage seit 1.1.1970), über den Kapazität und Belastung einer Ressource
 * summiert werden.
 */
public abstract class POTimeUnit implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Erster Tag des Zeitraums (Tage seit 1970).
     */
    public abstract long getFirstDay();

    /**
     * Letzter Tag des Zeitraums (Tage seit 1970), einschließlich.
     */
    public abstract long getLastDay();
}
