package de.eltevio.planout.po2.planning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POPlanningTestData;
import de.eltevio.planout.common.Visualisierung.POUniSheet;
import de.eltevio.planout.po2.PO2AppExtension;
import de.eltevio.planout.po2.gui.PO2Frame;
import de.eltevio.server.POEntityTestDatabase;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Das Hauptprogramm des Viewers mit -externalID: es öffnet das Planungsfenster und zeigt das Projekt
 * mit dieser Projektnummer. Die Anwendung ist schon angelegt (ohne Serververbindung), die
 * Datenbank ist die Test-Datenbank.
 */
class PO2PlanningViewerApplicationTest {

    @TempDir
    Path moDir;

    /** Der Viewer ohne postInitialize (keine Anmeldung am Server). */
    static class POTestViewerApp extends PO2PlanningViewerApplication {
        POTestViewerApp() {
            super(new PO2AppExtension());
        }

        static void setInstance(JPOInterface poInstance) {
            mJPOInterface = poInstance;
        }
    }

    @Test
    void mainShowsTheProjectOfTheExternalID() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige");
        try (POEntityTestDatabase loDb = new POEntityTestDatabase(moDir)) {
            POPlanningTestData.createProject(moDir);
            JPOInterface loPrevious = JPOInterface.getInstance();
            POTestViewerApp loApp = new POTestViewerApp();
            POTestViewerApp.setInstance(loApp);
            Thread loMain = new Thread(() -> PO2PlanningViewerApplication.main(new String[] { "-externalID", "NH-1" }));
            loMain.setDaemon(true);
            loMain.start();
            try {
                JPODjtFrame loFrame = null;
                for (int i = 0; i < 300 && (loFrame == null || POPlanningTestData.rows(loFrame).size() < 7); i++) {
                    Thread.sleep(100);
                    loFrame = loApp.getActiveFrame();
                }
                assertTrue(loFrame instanceof PO2Frame);
                assertTrue(loFrame.isShowing());
                assertTrue(loFrame.getGanttChart().getSheet() instanceof POUniSheet);
                assertEquals(List.of("Neubau Halle", "Planung", "Entwurf", "Genehmigung", "Bau", "Rohbau", "Ausbau"), POPlanningTestData.rows(loFrame));
            } finally {
                loApp.getDispatcher().stop();
                loMain.join(5000);
                for (JPODjtFrame loFrame : loApp.getFrameList()) {
                    SwingUtilities.invokeAndWait(loFrame::dispose);
                }
                POTestViewerApp.setInstance(loPrevious);
            }
        }
    }
}
