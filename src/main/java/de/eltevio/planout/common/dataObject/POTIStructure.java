package de.eltevio.planout.common.dataObject;

import java.io.Serializable;

/**
 * Anzeigedaten der Ist-Werte (TI) eines Vorgangs; die Werte kommen mit der Ist-Berechnung hinzu.
 */
public class POTIStructure implements Serializable {

    private static final long serialVersionUID = 1L;
}
