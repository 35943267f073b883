/*
 * Context-menu action that opens the report selection for the project of a process diagram. A
 * diagram set by setSourceDiagram wins over the one isContextAction finds for the event. If the
 * chosen diagram is not a JPODjtDataDiagram holding a JPOGanttProcess, nothing happens. Otherwise
 * it gets the report manager bean from the application context and shows
 * PODialogSelectReportForView for the single ID of the process's project reference. Any exception
 * there is logged, not shown to the user.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import com.dlsc.djt.gantt.DjtDiagram;

import de.eltevio.planout.common.Visualisierung.Dialog.PODialogSelectReportForView;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.server.reportmanager.IPOReportManager;

import java.awt.event.ActionEvent;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Öffnet die Auswahl der Reports für das Projekt des Diagramms, für das das Kontextmenü gezeigt
 * wird ({@link #setSourceDiagram(DjtDiagram)}).
 */
public class POActionStartProjectReporting extends JPODjtAction {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(POActionStartProjectReporting.class);

    /**
     * Stays in effect for later clicks until setSourceDiagram is called again.
     */
    private Object moSourceDiagram;

    public POActionStartProjectReporting() {
        // No frame is passed, so this action depends on the diagram or the event alone.
        super(new POIdentifier("Projektplanung.Aktionen", "Projektreport"), null, null, "Report erzeugen");
    }

    public void setSourceDiagram(DjtDiagram poDiagram) {
        moSourceDiagram = poDiagram;
    }

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        super.actionPerformed(poEvent);
        // Typed as Object so that the stored diagram and the result of isContextAction share one
        // variable for the instanceof checks.
        Object loDiag = moSourceDiagram != null ? moSourceDiagram : isContextAction(poEvent);
        // Both checks are needed before the casts below, and a failing check ends the click
        // silently.
        if (!(loDiag instanceof JPODjtDataDiagram) || !(((JPODjtDataDiagram) loDiag).getDataObject() instanceof JPOGanttProcess)) {
            return;
        }
        JPOGanttProcess loProcess = (JPOGanttProcess) ((JPODjtDataDiagram) loDiag).getDataObject();
        try {
            // The bean lookup sits inside the try, so a missing report manager ends up in the log
            // like a dialog failure.
            IPOReportManager loReports = JPOInterface.getInstance().getApplicationContext().getBean(IPOReportManager.class);
            // The selection is limited to one project, so a one-element set of its ID is passed.
            new PODialogSelectReportForView(loReports, Collections.singleton(loProcess.getProjectRef().getID())).setVisible(true);
        } catch (Exception ex) {
            LOG.error("Reportauswahl nicht geöffnet", ex);
        }
    }
}
