package de.eltevio.server.historymanager;

import de.eltevio.server.historymanager.dataobject.POHistoryTask;

import java.util.List;

/**
 * Historie gelöschter Projekte (Schnittstelle von {@link POHistoryManager}).
 */
public interface IPOHistoryManager {

    /**
     * Die Projektzeilen der gelöschten Projekte (T_TASK_HISTORY, LOG_ACTION 'D').
     */
    List<POHistoryTask> getAllDeletedProjects() throws Exception;

    /**
     * Stellt das gelöschte Projekt aus der Historie wieder her (nur mit Lizenz für HISTORY).
     */
    void restoreProject(long plProjectID) throws Exception;

    /**
     * Schreibt das Projekt vor dem Löschen in die Historie.
     */
    @Deprecated
    void callBeforeProjectDeleteTrigger(long plProjectID) throws Exception;

    @Deprecated
    void callAfterrojectSaveTrigger(long plProjectID) throws Exception;
}
