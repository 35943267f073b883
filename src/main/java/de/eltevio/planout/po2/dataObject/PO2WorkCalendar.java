package de.eltevio.planout.po2.dataObject;

import de.eltevio.planout.common.dataObject.POWorkCalendar;

/**
 * Arbeitskalender der PO2-Anwendungen.
 *
 * @see de.eltevio.planout.po2.PO2AppExtension
 */
public class PO2WorkCalendar extends POWorkCalendar {
}
