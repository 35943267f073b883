package de.eltevio.planout.po2.dataObject;

import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;

/**
 * Ressource der PO2-Anwendungen.
 *
 * @see de.eltevio.planout.po2.PO2AppExtension
 */
public class PO2Resource extends JPOInterfaceResource {
}
