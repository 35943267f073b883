package de.eltevio.planout.po2.dataObject;

import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;

/**
 * Vorgang (Aufgabe) der PO2-Anwendungen.
 *
 * @see de.eltevio.planout.po2.PO2AppExtension
 */
public class PO2Task extends JPOInterfaceProcess {
}
