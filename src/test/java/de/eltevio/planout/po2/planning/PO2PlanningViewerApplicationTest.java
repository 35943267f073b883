package de.eltevio.planout.po2.planning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.POPlanningTestData;
import de.eltevio.planout.common.Visualisierung.POUniSheet;
import de.eltevio.planout.po2.PO2AppExtension;
import de.eltevio.planout.po2.gui.PO2Frame;
import de.eltevio.server.POEntityTestDatabase;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Das Hauptprogramm des Viewers mit -externalID: es öffnet das Planungsfenster und zeigt das Projekt
 * mit dieser Projektnummer. Die Anwendung ist schon angelegt (ohne Serververbindung), die
 * Datenbank ist die Test-Datenbank. Mit einer eigenen Aktionskonfiguration ist nur die anzeigende
 * Aktion frei: der Viewer ändert und speichert nichts.
 */
class PO2PlanningViewerApplicationTest {

    @TempDir
    Path moDir;

    @Test
    void mainShowsTheProjectOfTheExternalID() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige");
        try (POEntityTestDatabase loDb = new POEntityTestDatabase(moDir)) {
            POPlanningTestData.createProject(moDir);
            POPlanningTestData.loadActionConfig();
            PO2PlanningViewerApplication loApp = new PO2PlanningViewerApplication(new PO2AppExtension()) {
            };
            POPlanningTestData.runClient(loApp, () -> PO2PlanningViewerApplication.main(new String[] { "-externalID", "NH-1" }), loFrame -> {
                assertTrue(loFrame instanceof PO2Frame);
                assertTrue(loFrame.isShowing());
                assertTrue(loFrame.getGanttChart().getSheet() instanceof POUniSheet);
                assertEquals(List.of("Neubau Halle", "Planung", "Entwurf", "Genehmigung", "Bau", "Rohbau", "Ausbau"), POPlanningTestData.rows(loFrame));
                // der Viewer (Lizenzmodul 2) gibt nur die anzeigende Aktion frei; Vorgang anfügen ändert nichts
                JMenuItem[] loItems = POPlanningTestData.changingAndViewingItem(loFrame);
                assertFalse(loItems[0].isEnabled());
                assertTrue(loItems[1].isEnabled());
                // ebenso die ändernden Einträge von Datei und Ansicht
                assertEquals(POPlanningTestData.WINDOW_ENTRIES.length, POPlanningTestData.windowEntries(loFrame).size());
                for (JMenuItem loItem : POPlanningTestData.windowEntries(loFrame)) {
                    assertFalse(loItem.isEnabled(), loItem.getText());
                }
                SwingUtilities.invokeAndWait(loItems[0]::doClick);
                CountDownLatch loDone = new CountDownLatch(1);
                loApp.addTodoAction(loDone::countDown, true);
                assertTrue(loDone.await(20, TimeUnit.SECONDS));
                JPODjtGanttSheet loSheet = (JPODjtGanttSheet) loFrame.getGanttChart().getSheet();
                assertEquals(7, POPlanningTestData.rows(loFrame).size());
                assertFalse(loSheet.isChanged() || loSheet.getProjects().get(0).isDirty());
            });
        }
    }
}
