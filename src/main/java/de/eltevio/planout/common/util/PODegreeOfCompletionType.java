package de.eltevio.planout.common.util;

/**
 * Woher der Fortschritt (Fertigstellungsgrad) eines Vorgangs kommt.
 */
public enum PODegreeOfCompletionType {

    /** Vom Benutzer eingegeben; nur dieser ist in der Tabelle bearbeitbar. */
    MANUAL,

    /** Aus den Untervorgängen berechnet (nach Dauer gewichtet). */
    CALCULATED
}
