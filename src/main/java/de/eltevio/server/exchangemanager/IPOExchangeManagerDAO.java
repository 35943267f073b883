package de.eltevio.server.exchangemanager;

import java.util.List;

/**
 * Warteschlange der Exchange-Objekte (Schnittstelle von {@link POExchangeManagerDAO}).
 */
public interface IPOExchangeManagerDAO {

    /**
     * Die wartenden Objekte (ohne Zustellzeit) in der Reihenfolge ihrer IDs.
     */
    List<POExchangeObject> getAllExchangeObjects() throws Exception;

    /**
     * Die Postfächer der Exchange-Clients in Großbuchstaben, je einmal, in der Reihenfolge ihres
     * ersten Objekts ("&lt;master&gt;" zählt nicht mit); die Lizenz deckt die ersten.
     */
    List<String> getExchangeClientEmails() throws Exception;

    POExchangeObject saveObject(POExchangeObject poObject) throws Exception;
}
