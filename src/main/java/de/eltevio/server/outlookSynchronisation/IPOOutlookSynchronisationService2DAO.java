package de.eltevio.server.outlookSynchronisation;

import de.eltevio.planout.po2.dataObject.PO2Project2;

import java.util.Set;

/**
 * Datenbankzugriffe der Outlook-Synchronisation (Schnittstelle von
 * {@link POOutlookSynchronisationService2DAO}).
 */
public interface IPOOutlookSynchronisationService2DAO {

    /**
     * Die Projekte, zu denen Vorgänge mit diesen IDs gehören, geladen wie vom Projektmanager (mit
     * Ladestand für das Speichern).
     */
    Set<PO2Project2> selectProjectByTaskIDs(Set<Long> poTaskIDs) throws Exception;
}
