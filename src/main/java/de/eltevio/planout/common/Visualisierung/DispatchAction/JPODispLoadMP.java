/*
 * Loads a saved multi-project view into the frame's universal sheet. It hands the view info to the
 * sheet, reads the view's project IDs from the database, adds each project that JPOInterface can
 * resolve, then orders the table by position number and fires success. Subclasses can override
 * getView to supply the view.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POUniSheet;
import de.eltevio.planout.common.dataObject.POViewShortInfo;
import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lädt eine gespeicherte Ansicht (Mehrprojektansicht) in das universelle Blatt des Fensters: das
 * Blatt übernimmt die Ansicht und zeigt ihre Projekte.
 */
public class JPODispLoadMP extends JPODispatchAction {

    private static final Logger LOG = LoggerFactory.getLogger(JPODispLoadMP.class);

    /**
     * Null with the one-argument constructor; executeAction then does nothing unless a subclass
     * overrides getView.
     */
    private POViewShortInfo moView;

    public JPODispLoadMP(JPODjtFrame poFrame) {
        this(poFrame, null);
    }

    public JPODispLoadMP(JPODjtFrame poFrame, POViewShortInfo poView) {
        super();
        m_pFrame = poFrame;
        moView = poView;
    }

    /**
     * Die zu ladende Ansicht; Unterklassen liefern die ihre.
     */
    protected POViewShortInfo getView() {
        return moView;
    }

    @Override
    public void executeAction() {
        POViewShortInfo loView = getView();
        // Returns silently, firing neither success nor failure.
        if (null == m_pFrame || null == loView || !(m_pFrame.getGanttChart().getSheet() instanceof POUniSheet)) {
            return;
        }
        POUniSheet loSheet = (POUniSheet) m_pFrame.getGanttChart().getSheet();
        // Set before reading, so the view info stays on the sheet even if reading the projects
        // fails.
        loSheet.setViewShortInfo(loView);
        try {
            // Each ID is looked up as a project-type ID; IDs that resolve to null are skipped.
            for (Long loID : JPOGetDBInterface.getDBInstance().readViewProjects(loView.mIdentifier)) {
                JPOGanttProject loProject = JPOInterface.getInstance()
                        .getProject(new PDProcessTypeID(loID.longValue(), JPOGanttProcess.PROCESS_TYPE_PROJECT));
                if (loProject != null) {
                    loSheet.addProject(loProject);
                }
            }
        } catch (Exception ex) {
            // After an error, projects added so far stay on the sheet, and neither ordering nor
            // success follows.
            LOG.error("Ansicht " + loView.mIdentifier + " nicht geladen", ex);
            return;
        }
        // Ordering runs once, after every project has been added.
        loSheet.getTable().setPosNrOrdering();
        fireSuccess();
    }

    protected JPODjtSheet getSheet() {
        // Null when there is no frame.
        return m_pFrame == null ? null : m_pFrame.getGanttChart().getSheet();
    }
}
