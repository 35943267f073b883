/*
 * Rebuilds a Gantt sheet from freshly reloaded projects. Each project is taken off the sheet,
 * reloaded through JPOInterface if it is a POProjectAdapter, and the returned object is put back.
 * Afterwards the row numbering is restored and the sheet is marked unchanged.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;

/**
 * Lädt die Projekte des Blatts neu aus der Datenbank (ungespeicherte Änderungen gehen verloren)
 * und zeigt sie wieder.
 */
public class PODispReloadPlanningView extends JPODispatchAction {

    private final JPODjtGanttSheet moSheet;

    public PODispReloadPlanningView(JPODjtGanttSheet poSheet) {
        super();
        moSheet = poSheet;
        m_pFrame = poSheet == null ? null : poSheet.getFrame();
    }

    @Override
    public void executeAction() {
        // With a null sheet nothing happens and no event fires.
        if (null == moSheet) {
            return;
        }
        for (JPOGanttProject loProject : moSheet.getProjects()) {
            moSheet.removeProject(loProject);
            // Projects of another kind, and those whose reload returns null, are not put back on
            // the sheet.
            if (loProject instanceof POProjectAdapter) {
                JPOGanttProject loNew = JPOInterface.getInstance().reloadProject((POProjectAdapter) loProject);
                if (loNew != null) {
                    moSheet.addProject(loNew);
                }
            }
        }
        moSheet.getTable().setPosNrOrdering();
        moSheet.setChanged(false);
        fireSuccess();
    }
}
