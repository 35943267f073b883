package de.eltevio.server.element;

import de.eltevio.planout.po2.dataObject.PO2Element;

import java.util.Set;

/**
 * Verwaltung der Elemente (Bean: POElementManager).
 */
public interface IElementManager {

    /**
     * Alle Elemente.
     */
    Set<PO2Element> findAll() throws Exception;
}
