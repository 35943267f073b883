package de.eltevio.planout.common.dataObject;

import de.eltevio.planout.common.util.POTICalculationType;

/**
 * Vorgang mit Ist-Werten (TI).
 */
public interface IPOTIProcess {

    /**
     * Die Anzeigedaten der Ist-Werte nach der Berechnungsart; null, wenn der Vorgang sie nicht
     * liefert.
     */
    POTIStructure getTIDisplayData(POTICalculationType poCalcType);

    /** Gemeldeter Ist-Beginn; null = keiner. */
    java.util.Calendar getTiStartDate();

    /** Gemeldetes Ist-Ende; null = keines. */
    java.util.Calendar getTiEndDate();
}
