package de.eltevio.planout.common.dataObject;

/**
 * Art einer Ansicht (eines Blatts): ein einzelnes Projekt oder eine Mehrprojektansicht.
 */
public enum POEnumViewClass {
    SINGLE_PROJECT,
    MULTI_PROJECT
}
