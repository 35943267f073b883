package de.eltevio.planout.common.Visualisierung.djt;

import de.eltevio.planout.common.Visualisierung.POUniSheet;

/**
 * Blatt der Matrixdarstellung eines Projekts: je Ressource eine Zeile, darunter die Vorgänge, die
 * sie bearbeitet (gefüllt von PODirectorMatrixView).
 */
public class POMatrixSheet extends POUniSheet {

    private static final long serialVersionUID = 1L;

    public POMatrixSheet(String pstrName) {
        super(pstrName);
    }
}
