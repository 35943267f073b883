/*
 * Reloads from the database each project on a Gantt sheet that is not dirty, not new and is a
 * POProjectAdapter. Each reloaded project is registered again with JPOInterface, then removed from
 * and re-added to the sheet so it is shown anew. Reloaded projects are collected for
 * getReloadedProjects, and an exception stops the loop and fires a failure event.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.DB.PODBInterfaceNativeCommon;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lädt die Projekte des Blatts neu aus der Datenbank (z.B. nachdem sich Kapazitäten geändert
 * haben) und zeigt sie neu. Projekte mit ungespeicherten Änderungen und neue bleiben, wie sie
 * sind.
 */
public class PODispReload extends JPODispatchAction {

    private static final Logger LOG = LoggerFactory.getLogger(PODispReload.class);

    private final JPODjtSheet moSheet;

    private final List<JPOGanttProject> moReloaded = new ArrayList<>();

    public PODispReload(JPODjtSheet poSheet) {
        super();
        moSheet = poSheet;
        setAutoWaitCursor(true);
    }

    @Override
    public void executeAction() {
        moReloaded.clear();
        // Any other kind of sheet leaves the action without firing success or failure.
        if (!(moSheet instanceof JPODjtGanttSheet)) {
            return;
        }
        JPODjtGanttSheet loSheet = (JPODjtGanttSheet) moSheet;
        try {
            PODBInterfaceNativeCommon loDB = (PODBInterfaceNativeCommon) JPOGetDBInterface.getDBInstance();
            // Iterates a copy because removeProject and addProject below change the sheet's own
            // project list.
            for (JPOGanttProject loProject : new ArrayList<>(loSheet.getProjects())) {
                if (loProject.isDirty() || loProject.isNew() || !(loProject instanceof POProjectAdapter)) {
                    continue;
                }
                // Only a non-null result from loadProjectComplete counts as reloaded; otherwise
                // the project stays on the sheet untouched.
                if (loDB.loadProjectComplete(loProject.getID(), (POProjectAdapter) loProject) != null) {
                    JPOInterface.getInstance().addProject(loProject);
                    loSheet.removeProject(loProject);
                    loSheet.addProject(loProject);
                    moReloaded.add(loProject);
                }
            }
            fireSuccess();
        } catch (Exception ex) {
            // Projects reloaded before the exception stay reloaded and remain in moReloaded.
            LOG.error("Projekte nicht neu geladen", ex);
            fireFailure(new OCFailEvent(this, "Die Projekte konnten nicht neu geladen werden:\n" + ex.getMessage(), 0));
        }
    }

    /** Die Projekte, die die letzte Ausführung neu geladen hat. */
    public List<JPOGanttProject> getReloadedProjects() {
        // Returns the live list, which the next executeAction clears.
        return moReloaded;
    }
}
