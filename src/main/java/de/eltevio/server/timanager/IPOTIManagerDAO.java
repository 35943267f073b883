package de.eltevio.server.timanager;

import de.eltevio.planout.common.dataObject.POTIData2;
import de.eltevio.planout.po2.dataObject.PO2Project2;

import java.util.Date;
import java.util.Set;

/**
 * Datenbankzugriff des TI-Managers (Schnittstelle von {@link POTIManagerDAO}).
 */
public interface IPOTIManagerDAO {

    /**
     * Die Projekte (ohne Vorlagen), die selbst oder mit einem Vorgang am Tag laufen.
     */
    Set<PO2Project2> loadProjectsAtDate(Date poDate);

    /**
     * Löscht die Ist-Daten (nach ihrer ID).
     */
    void deleteTIData(Set<POTIData2> poData);

    /**
     * true, wenn eines der Projekte in der Datenbank ein anderes UPDATEDON hat oder fehlt.
     */
    boolean checkForUpdates(Set<PO2Project2> poProjects);
}
