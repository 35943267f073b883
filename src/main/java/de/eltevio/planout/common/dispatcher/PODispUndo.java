package de.eltevio.planout.common.dispatcher;

import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.dataObject.POProjectDataBackup;
import de.eltevio.planout.common.exception.POException;

/**
 * Sicherung und Wiederherstellung ganzer Projekte für das Undo der Dispatcher-Aktionen: vor der
 * Ausführung wird das Projekt mit {@link #backupProject(JPOGanttProject)} gesichert, das Undo
 * schreibt die Sicherung mit {@link #restoreProject(JPOGanttProject, POProjectDataBackup)} zurück.
 */
public class PODispUndo {

    protected PODispUndo() {
        super();
    }

    /**
     * Sichert den aktuellen Zustand des Projekts.
     */
    public static POProjectDataBackup backupProject(JPOGanttProject poProject) {
        return backupProject(poProject, null);
    }

    /**
     * Sichert den aktuellen Zustand des Projekts in poBackup (eine frühere Sicherung darin wird
     * ersetzt) oder, bei null, in eine neue Sicherung.
     */
    public static POProjectDataBackup backupProject(JPOGanttProject poProject, POProjectDataBackup poBackup) {
        POProjectDataBackup loBackup = poBackup == null ? new POProjectDataBackup() : poBackup;
        loBackup.backup(poProject);
        return loBackup;
    }

    /**
     * Stellt den gesicherten Zustand des Projekts wieder her und markiert es als geändert.
     * 
     * @throws POException ohne passende Sicherung
     */
    public static void restoreProject(JPOGanttProject poProject, POProjectDataBackup poBackup) throws POException {
        if (poBackup == null) {
            throw new POException(0, "Keine Sicherung für das Undo vorhanden");
        }
        poBackup.restore(poProject);
        poProject.setDirty(true);
    }
}
