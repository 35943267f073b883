package de.eltevio.planout.po2.planning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POPlanningTestData;
import de.eltevio.planout.common.Visualisierung.POUniSheet;
import de.eltevio.planout.common.dataObject.POEnumViewClass;
import de.eltevio.planout.po2.PO2AppExtension;
import de.eltevio.planout.po2.gui.PO2Frame;
import de.eltevio.server.POEntityTestDatabase;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Das Hauptprogramm der Planung mit -load: es öffnet das Planungsfenster (PO2Frame) mit dem
 * universellen Blatt in der Standardansicht und zeigt das Projekt aus der Datenbank. Die Anwendung
 * ist schon angelegt (ohne Serververbindung), daher überspringt main Anmeldung und Datenpuffer.
 * Mit einer eigenen Aktionskonfiguration sind ihre ändernden und anzeigenden Aktionen frei.
 */
class PO2PlanningApplicationTest {

    @TempDir
    Path moDir;

    /** Die Planungsanwendung ohne postInitialize (keine Anmeldung am Server). */
    static class POTestPlanningApp extends PO2PlanningApplication {
        POTestPlanningApp() {
            super(new PO2AppExtension());
        }

        static void setInstance(JPOInterface poInstance) {
            mJPOInterface = poInstance;
        }
    }

    @Test
    void mainOpensThePlanningWindowAndLoadsTheProject() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige");
        try (POEntityTestDatabase loDb = new POEntityTestDatabase(moDir)) {
            POPlanningTestData.createProject(moDir);
            POPlanningTestData.loadActionConfig();
            POPlanningTestData.runClient(new POTestPlanningApp(), () -> PO2PlanningApplication.main(new String[] { "-load", String.valueOf(POPlanningTestData.PROJECT_ID) }), loFrame -> {
                for (int i = 0; i < 100 && ((POUniSheet) loFrame.getGanttChart().getSheet()).getViewClass() != POEnumViewClass.MULTI_PROJECT; i++) {
                    Thread.sleep(100);
                }
                assertTrue(loFrame instanceof PO2Frame);
                assertTrue(loFrame.isShowing());
                assertEquals(List.of("Neubau Halle", "Planung", "Entwurf", "Genehmigung", "Bau", "Rohbau", "Ausbau"), POPlanningTestData.rows(loFrame));
                assertTrue(loFrame.getGanttChart().getSheet() instanceof POUniSheet);
                assertEquals(POEnumViewClass.MULTI_PROJECT, loFrame.getGanttChart().getSheet().getViewClass());
                // die Planung (Lizenzmodul 4) gibt die ändernde und die anzeigende Aktion frei
                JMenuItem[] loItems = POPlanningTestData.changingAndViewingItem(loFrame);
                assertTrue(loItems[0].isEnabled());
                assertTrue(loItems[1].isEnabled());
                assertEquals(POPlanningTestData.WINDOW_ENTRIES.length, POPlanningTestData.windowEntries(loFrame).size());
                for (JMenuItem loItem : POPlanningTestData.windowEntries(loFrame)) {
                    assertTrue(loItem.isEnabled(), loItem.getText());
                }
            });
        }
    }
}
