package de.eltevio.server.exchangemanager;

import java.util.List;

/**
 * Abgleich der Projekte mit Exchange (Schnittstelle von {@link POExchangeManager}).
 */
public interface IPOExchangeManager {

    /**
     * Löscht die Exchange-Einträge dieser Projekte.
     */
    void deleteExchange(List<Number> poProjectIDs) throws Exception;

    /**
     * Schreibt die Exchange-Einträge dieser Projekte neu.
     */
    void updateExchange(List<Number> poProjectIDs) throws Exception;
}
