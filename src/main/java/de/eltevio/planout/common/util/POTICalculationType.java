package de.eltevio.planout.common.util;

/**
 * Art, wie die Ist-Werte (TI) eines Vorgangs für die Anzeige berechnet werden. Die Arten kommen mit
 * der Ist-Berechnung hinzu.
 */
public enum POTICalculationType {
    ;
}
