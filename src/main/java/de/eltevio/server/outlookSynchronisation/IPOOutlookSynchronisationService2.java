package de.eltevio.server.outlookSynchronisation;

import de.eltevio.server.exchangemanager.POExchangeConfiguration;

/**
 * Outlook-Synchronisation der Vorgänge (Schnittstelle von {@link POOutlookSynchronisationService2}):
 * Export nach dem Speichern eines Projekts, Import alle 30 Sekunden.
 */
public interface IPOOutlookSynchronisationService2 {

    /**
     * Die aktuellen Exchange-Einstellungen.
     */
    POExchangeConfiguration getConfig();
}
