package de.eltevio.server.historymanager;

import de.eltevio.server.historymanager.dataobject.POHistoryTask;

import java.util.List;

/**
 * Datenbankzugriff der Historie (Schnittstelle von {@link POHistoryManagerDAO}).
 */
public interface IPOHistorymanagerDAO {

    List<POHistoryTask> getAllDeletedProjects();

    /**
     * Kopiert die Zeilen des gelöschten Projekts aus den History-Tabellen zurück und löscht sie
     * dort.
     */
    void restoreProject(long plProjectID) throws Exception;

    void writeProjectToHistory(long plProjectID, String pstrAction) throws Exception;
}
