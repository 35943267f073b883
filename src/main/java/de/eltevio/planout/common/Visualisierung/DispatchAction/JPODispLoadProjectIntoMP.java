/*
 * Adds already known projects, by ID, to an existing Gantt sheet. IDs that JPOInterface cannot
 * resolve are skipped, and success fires only if at least one project was added.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;

import java.util.Vector;

/**
 * Lädt die Projekte (IDs) zusätzlich in das Blatt einer Mehrprojektansicht.
 */
public class JPODispLoadProjectIntoMP extends JPODispatchAction {

    private final JPODjtSheet moSheet;

    private final Vector<Long> moProjectIDs;

    public JPODispLoadProjectIntoMP(JPODjtSheet poSheet, Vector<Long> poProjectIDs) {
        super();
        moSheet = poSheet;
        moProjectIDs = poProjectIDs;
        // The frame comes from the sheet; a null sheet leaves the frame null.
        m_pFrame = poSheet == null ? null : poSheet.getFrame();
    }

    @Override
    public void executeAction() {
        // A null sheet or one of another kind makes this a no-op without any event.
        if (!(moSheet instanceof JPODjtGanttSheet)) {
            return;
        }
        boolean lbAny = false;
        // The ID vector must not be null, and a null element throws at longValue().
        for (Long loID : moProjectIDs) {
            JPOGanttProject loProject = JPOInterface.getInstance()
                    .getProject(new PDProcessTypeID(loID.longValue(), JPOGanttProcess.PROCESS_TYPE_PROJECT));
            if (loProject != null) {
                ((JPODjtGanttSheet) moSheet).addProject(loProject);
                lbAny = true;
            }
        }
        // If none of the projects resolves, no event is fired at all.
        if (lbAny) {
            fireSuccess();
        }
    }
}
