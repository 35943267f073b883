package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.planout.common.dataObject.POWorkCalendarDay;
import de.eltevio.planout.po2.dataObject.PO2CapacityChange;
import de.eltevio.planout.po2.dataObject.PO2Resource;

/**
 * Eine Kapazitätsänderung einer Ressource an einem Tag, zusammen mit der Ressource und dem Tag des
 * Arbeitskalenders, aus denen sie entstand (für das Neuberechnen der Belastungen).
 */
public class PO2CapacityChangeWrapper {

    public PO2Resource moRes;

    public PO2CapacityChange moChange;

    public POWorkCalendarDay moDay;
}
