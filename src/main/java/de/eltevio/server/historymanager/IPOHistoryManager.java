package de.eltevio.server.historymanager;

/**
 * Historie gelöschter Projekte (Schnittstelle von {@link POHistoryManager}).
 */
public interface IPOHistoryManager {

    /**
     * Schreibt das Projekt vor dem Löschen in die Historie.
     */
    @Deprecated
    void callBeforeProjectDeleteTrigger(long plProjectID) throws Exception;
}
