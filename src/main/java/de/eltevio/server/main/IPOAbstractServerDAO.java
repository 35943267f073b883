package de.eltevio.server.main;

import de.eltevio.planout.common.dataObject.POAppProperty2;
import de.eltevio.planout.common.dataObject.POUserProperty2;

import java.util.List;

/**
 * Allgemeiner Datenbankzugriff des Servers: Anwendungs- und Benutzereinstellungen.
 */
public interface IPOAbstractServerDAO {

    /**
     * Alle Anwendungs-Einstellungen.
     */
    List<POAppProperty2> readAllApplicationProperties() throws Exception;

    /**
     * Die Einstellungen eines Benutzers.
     */
    List<POUserProperty2> getUserProperties(long plUserID) throws Exception;

    /**
     * Speichert Benutzereinstellungen und liefert sie wie gespeichert zurück.
     */
    List<POUserProperty2> saveUserProperties(List<POUserProperty2> poProperties) throws Exception;
}
