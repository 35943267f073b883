package de.eltevio.planout.po2.dataObject;

import de.eltevio.planout.common.Visualisierung.JPOInterfaceRelation;

/**
 * Beziehung zwischen Vorgängen der PO2-Anwendungen.
 *
 * @see de.eltevio.planout.po2.PO2AppExtension
 */
public class PO2Relation extends JPOInterfaceRelation {
}
