package de.eltevio.server.timanager;

import de.eltevio.planout.common.dataObject.POTIData2;
import de.eltevio.planout.po2.dataObject.PO2Project2;

import java.util.Date;
import java.util.Set;

/**
 * Ist-Daten (TI) der Projekte (Schnittstelle von {@link POTIManager}).
 */
public interface IPOTIManager {

    /**
     * Die Projekte (ohne Vorlagen), die am Tag laufen.
     */
    Set<PO2Project2> loadProjectsAtDate(Date poDate);

    /**
     * Übernimmt Ist-Daten und Fortschritt (Status, Fertigstellungsgrad, Ist-Termine,
     * abrechenbarer Aufwand) der Vorgänge in die gespeicherten Projekte und speichert sie.
     */
    Set<PO2Project2> saveProjects(Set<PO2Project2> poProjects);

    /**
     * Löscht die Ist-Daten.
     */
    void deleteTiData(Set<POTIData2> poData);

    /**
     * true, wenn eines der Projekte seit seinem Laden geändert oder gelöscht wurde.
     */
    boolean checkForUpdate(Set<PO2Project2> poProjects);
}
