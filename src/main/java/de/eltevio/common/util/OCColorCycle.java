package de.eltevio.common.util;

import java.awt.Color;

/**
 * Ein Kreis aus gleichmäßig verteilten, gut unterscheidbaren Farben: Farbe i von n liegt auf dem
 * Farbkreis bei i/n; gerade und ungerade Nummern wechseln zwischen zwei Helligkeiten, damit
 * Nachbarn sich auch bei vielen Farben abheben.
 */
public class OCColorCycle {

    private final int miCount;

    /**
     * @param piCount Anzahl der Farben im Kreis (mindestens 1)
     */
    public OCColorCycle(int piCount) {
        miCount = Math.max(1, piCount);
    }

    /**
     * Die Farbe mit der Nummer piIndex; Nummern außerhalb 0..n-1 werden in den Kreis gelegt.
     */
    public Color factoryColor(int piIndex) {
        int liIndex = Math.floorMod(piIndex, miCount);
        float lfHue = (float) liIndex / miCount;
        float lfBrightness = (liIndex % 2 == 0) ? 0.95f : 0.75f;
        return Color.getHSBColor(lfHue, 0.6f, lfBrightness);
    }
}
