package de.eltevio.server.element;

import de.eltevio.planout.po2.dataObject.PO2Element;

import java.util.Set;

/**
 * Verwaltung der Elemente (Schnittstelle; die Bean kommt mit den Managern von Schritt 5).
 */
public interface IElementManager {

    /**
     * Alle Elemente.
     */
    Set<PO2Element> findAll() throws Exception;
}
