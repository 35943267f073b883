package de.eltevio.server.projectmanager;

import de.eltevio.planout.po2.dataObject.PO2Project2;

/**
 * Projektmanager des Servers (Schnittstelle; die Bean kommt mit den Managern von Schritt 5).
 */
public interface IPOProjectManager {

    /**
     * Das Projekt zur ID.
     */
    PO2Project2 getProject(long plProjectID) throws Exception;

    /**
     * Speichert das Projekt.
     */
    void saveProject(PO2Project2 poProject) throws Exception;
}
