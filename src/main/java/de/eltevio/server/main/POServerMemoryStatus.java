package de.eltevio.server.main;

import java.io.Serializable;

/**
 * Speicherstand des Servers zu einem Zeitpunkt (Werte in MB).
 */
public class POServerMemoryStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int miMax;
    private final int miCurrent;
    private final int miAbsoluteMax;
    private final long mlTime = System.currentTimeMillis();

    /**
     * @param piMax         belegter Heap (totalMemory)
     * @param piCurrent     davon benutzt
     * @param piAbsoluteMax größtmöglicher Heap (maxMemory)
     */
    public POServerMemoryStatus(int piMax, int piCurrent, int piAbsoluteMax) {
        miMax = piMax;
        miCurrent = piCurrent;
        miAbsoluteMax = piAbsoluteMax;
    }

    public int getMax() {
        return miMax;
    }

    public int getCurrent() {
        return miCurrent;
    }

    public int getAbsoluteMax() {
        return miAbsoluteMax;
    }

    public long getTime() {
        return mlTime;
    }
}
