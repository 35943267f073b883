package de.eltevio.planout.common.Visualisierung;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dlsc.djt.gantt.DjtDiagramEntry;
import com.dlsc.djt.gantt.DjtRelation;
import com.dlsc.djt.table.DjtTableEntry;

import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispOpenProject;
import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;
import de.eltevio.server.POEntityTestDatabase;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Ein Projekt mit Untervorgängen, Ressourcen und Beziehungen aus der Datenbank wird in das
 * universelle Blatt geladen: Zeilen als Baum nach Position, Balken mit den Terminen, Linien der
 * Beziehungen vom Ende des Vorgängers zum Beginn des Nachfolgers; über PODispOpenProject ebenso im
 * Planungsfenster.
 */
class POPlanningLoadProjectTest {

    @TempDir
    static Path moDir;

    private static POEntityTestDatabase moDb;

    @BeforeAll
    static void setUp() throws Exception {
        moDb = new POEntityTestDatabase(moDir);
        POPlanningTestData.createProject(moDir);
    }

    @AfterAll
    static void tearDown() {
        moDb.close();
    }

    private static JPOGanttProject loadProject() {
        JPOInterface.getInstance().removeProject(new PDProcessTypeID(POPlanningTestData.PROJECT_ID, 2), true);
        return JPOInterface.getInstance().getProject(new PDProcessTypeID(POPlanningTestData.PROJECT_ID, 2));
    }

    private static List<String> rows(JPODjtSheet poSheet) {
        List<String> loRows = new ArrayList<>();
        for (DjtTableEntry loEntry : poSheet.getTable().getVisibleEntries()) {
            loRows.add(loEntry.getName());
        }
        return loRows;
    }

    private static DjtDiagramEntry bar(JPODjtSheet poSheet, String pstrName) {
        for (JPODjtDataDiagram loDiag : poSheet.getDiagrams()) {
            if (pstrName.equals(loDiag.getName())) {
                return loDiag.getEntry();
            }
        }
        throw new AssertionError("keine Zeile " + pstrName);
    }

    @Test
    void projectWithHierarchyAndRelationsIsShown() {
        JPOGanttProject loProject = loadProject();
        assertNotNull(loProject);
        assertEquals(3, loProject.getRelations().size());

        POUniSheet loSheet = new POUniSheet("");
        loSheet.addProject(loProject);
        loSheet.getTable().setPosNrOrdering();

        assertEquals(List.of("Neubau Halle", "Planung", "Entwurf", "Genehmigung", "Bau", "Rohbau", "Ausbau"), rows(loSheet));
        JPODjtDataDiagram loEntwurf = loSheet.getDiagram(loProject.getProcess(102));
        assertEquals("Planung", loEntwurf.getParentEntry().getName());
        assertSame(loSheet.getDiagram(loProject), loEntwurf.getParentEntry().getParentEntry());

        DjtDiagramEntry loBar = bar(loSheet, "Genehmigung");
        assertEquals(POPlanningTestData.day(15).getTime(), loBar.getStartTime().getTimeInMillis());
        assertEquals(POPlanningTestData.day(20).getTime(), loBar.getEndTime().getTimeInMillis());

        // Entwurf -> Genehmigung: Ende (16) an Beginn (4)
        DjtRelation loLine = (DjtRelation) bar(loSheet, "Entwurf").getRelations().get(0);
        assertSame(loBar, loLine.getTarget());
        assertEquals(16, loLine.getObjectSourceHandle());
        assertEquals(4, loLine.getObjectTargetHandle());
        assertEquals(2, bar(loSheet, "Rohbau").getRelations().size());
    }

    @Test
    void openProjectShowsItInThePlanningFrame() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige");
        loadProject();
        JPODjtFrame[] loFrame = new JPODjtFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            loFrame[0] = JPOInterface.getInstance().createFrameSplit();
            loFrame[0].createNewUniSheet("");
            new PODispOpenProject(loFrame[0], POPlanningTestData.PROJECT_ID).executeAction();
        });
        try {
            JPODjtSheet loSheet = loFrame[0].getGanttChart().getSheet();
            assertEquals(7, rows(loSheet).size());
            assertEquals("Neubau Halle", rows(loSheet).get(0));
            assertTrue(bar(loSheet, "Ausbau").getRelations().size() == 1);
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                JPOInterface.getInstance().removeFrame(loFrame[0]);
                loFrame[0].dispose();
            });
        }
    }
}
