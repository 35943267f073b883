/*
 * Loads the test project from a temporary database shared by the whole class and checks how it
 * appears in planning sheets. One test fills a POUniSheet directly and checks row order by
 * position, tree parents, bar dates and relation handles. The other tests create a split planning
 * frame on the event thread and fill it in one of three ways: by project ID, through the selection
 * dialog on a background thread, or from the user's stored default view. Each test calls
 * loadProject first, which removes the project from JPOInterface before getting it again. The
 * database is created once in setUp and closed in tearDown.
 */
package de.eltevio.planout.common.Visualisierung;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dlsc.djt.gantt.DjtDiagramEntry;
import com.dlsc.djt.gantt.DjtRelation;
import com.dlsc.djt.table.DjtTableEntry;

import de.eltevio.planout.common.Visualisierung.Dialog.JPODialogTableSelectDetails;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispLoadDefaultPlanningView;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispOpenProject;
import de.eltevio.planout.common.dataObject.POEnumViewClass;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;
import de.eltevio.planout.poClient.POSwingTestSupport;
import de.eltevio.server.POEntityTestDatabase;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Ein Projekt mit Untervorgängen, Ressourcen und Beziehungen aus der Datenbank wird in das
 * universelle Blatt geladen: Zeilen als Baum nach Position, Balken mit den Terminen, Linien der
 * Beziehungen vom Ende des Vorgängers zum Beginn des Nachfolgers; über PODispOpenProject (mit ID
 * oder über den Auswahldialog) ebenso im Planungsfenster, dessen Ressourcenblatt die Ressourcen zeigt;
 * die gespeicherte Standardansicht des Benutzers bringt ihr Projekt mit.
 */
class POPlanningLoadProjectTest {

    @TempDir
    static Path moDir;

    private static POEntityTestDatabase moDb;

    @BeforeAll
    static void setUp() throws Exception {
        // Created once and shared by all tests, which all read the same project.
        moDb = new POEntityTestDatabase(moDir);
        POPlanningTestData.createProject(moDir);
    }

    @AfterAll
    static void tearDown() {
        moDb.close();
    }

    private static JPOGanttProject loadProject() {
        // Removes the project under the same ID that is then requested, so getProject has to
        // provide it again rather than return what an earlier test held.
        JPOInterface.getInstance().removeProject(new PDProcessTypeID(POPlanningTestData.PROJECT_ID, 2), true);
        return JPOInterface.getInstance().getProject(new PDProcessTypeID(POPlanningTestData.PROJECT_ID, 2));
    }

    private static List<String> rows(JPODjtSheet poSheet) {
        List<String> loRows = new ArrayList<>();
        // Names of the visible entries, in display order.
        for (DjtTableEntry loEntry : poSheet.getTable().getVisibleEntries()) {
            loRows.add(loEntry.getName());
        }
        return loRows;
    }

    /**
     * Returns the bar of the first diagram with the given name. A missing name fails with an
     * AssertionError naming the row.
     */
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
        // The project has three relations in the test data.
        assertEquals(3, loProject.getRelations().size());

        POUniSheet loSheet = new POUniSheet("");
        loSheet.addProject(loProject);
        // Orders rows by position number before they are read.
        loSheet.getTable().setPosNrOrdering();

        // The project row comes first, then each task followed by its subtasks.
        assertEquals(List.of("Neubau Halle", "Planung", "Entwurf", "Genehmigung", "Bau", "Rohbau", "Ausbau"), rows(loSheet));
        // Process 102 is "Entwurf". Its parent row is "Planung", whose parent is the project's own
        // diagram.
        JPODjtDataDiagram loEntwurf = loSheet.getDiagram(loProject.getProcess(102));
        assertEquals("Planung", loEntwurf.getParentEntry().getName());
        assertSame(loSheet.getDiagram(loProject), loEntwurf.getParentEntry().getParentEntry());

        DjtDiagramEntry loBar = bar(loSheet, "Genehmigung");
        // Bar times are compared in milliseconds with days 15 and 20 of the test data.
        assertEquals(POPlanningTestData.day(15).getTime(), loBar.getStartTime().getTimeInMillis());
        assertEquals(POPlanningTestData.day(20).getTime(), loBar.getEndTime().getTimeInMillis());

        // Entwurf -> Genehmigung: Ende (16) an Beginn (4)
        DjtRelation loLine = (DjtRelation) bar(loSheet, "Entwurf").getRelations().get(0);
        // The first relation of Entwurf ends at the Genehmigung bar itself.
        assertSame(loBar, loLine.getTarget());
        assertEquals(16, loLine.getObjectSourceHandle());
        assertEquals(4, loLine.getObjectTargetHandle());
        assertEquals(2, bar(loSheet, "Rohbau").getRelations().size());
    }

    @Test
    void openProjectShowsItInThePlanningFrame() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige");
        loadProject();
        JPODjtFrame loFrame = newFrame();
        try {
            // ein unbekanntes Projekt lässt das Blatt leer
            SwingUtilities.invokeAndWait(() -> new PODispOpenProject(loFrame, 999L).executeAction());
            assertEquals(List.of(), rows(loFrame.getGanttChart().getSheet()));

            SwingUtilities.invokeAndWait(() -> new PODispOpenProject(loFrame, POPlanningTestData.PROJECT_ID).executeAction());
            JPODjtSheet loSheet = loFrame.getGanttChart().getSheet();
            // The same seven rows as in the direct sheet test.
            assertEquals(7, rows(loSheet).size());
            assertEquals("Neubau Halle", rows(loSheet).get(0));
            assertEquals(1, bar(loSheet, "Ausbau").getRelations().size());
            // das Ressourcenblatt zeigt die Ressourcen des Projekts
            assertEquals(List.of("Meier", "Schulz"), rows(loFrame.getResourceSheet()));
        } finally {
            dispose(loFrame);
        }
    }

    @Test
    void openProjectBySelectionDialog() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige");
        loadProject();
        JPODjtFrame loFrame = newFrame();
        try {
            // wie der Dispatcher: die Aktion läuft außerhalb des Oberflächen-Threads
            Thread loAction = new Thread(() -> new PODispOpenProject(loFrame, 0).executeAction());
            loAction.start();
            JDialog loDialog = POSwingTestSupport.waitForDialog(JPODialogTableSelectDetails.class);
            SwingUtilities.invokeAndWait(() -> POSwingTestSupport.find(loDialog, JTable.class).setRowSelectionInterval(0, 0));
            // The button label comes from JPOMessages, so it matches the current language.
            POSwingTestSupport.press(loDialog, JPOMessages.getString("b_OK"));
            // Waits at most 20 seconds; if loading has not finished by then, the assertions below
            // fail.
            loAction.join(20000);
            assertEquals("Neubau Halle", rows(loFrame.getGanttChart().getSheet()).get(0));
            assertEquals(7, rows(loFrame.getGanttChart().getSheet()).size());
        } finally {
            dispose(loFrame);
        }
    }

    @Test
    void defaultViewOfTheUserIsLoaded() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige");
        loadProject();
        // Stores view 5 in the database and points the user's default-view entry at it.
        POPlanningTestData.createView(moDir, 5L);
        JPOInterface.getInstance().writeIniMap(PODispLoadDefaultPlanningView.INI_DEFAULT_VIEW, "5");
        JPODjtFrame loFrame = newFrame();
        try {
            SwingUtilities.invokeAndWait(() -> new PODispLoadDefaultPlanningView(loFrame).executeAction());
            JPODjtSheet loSheet = loFrame.getGanttChart().getSheet();
            // The sheet must carry view 5 as a multi-project view with the project's seven rows.
            assertEquals("5", loSheet.getViewShortInfo().mIdentifier);
            assertEquals(POEnumViewClass.MULTI_PROJECT, loSheet.getViewClass());
            assertEquals(7, rows(loSheet).size());
        } finally {
            // Clears the entry and deletes the view, so later tests do not load them.
            JPOInterface.getInstance().writeIniMap(PODispLoadDefaultPlanningView.INI_DEFAULT_VIEW, "");
            POPlanningTestData.deleteView(moDir, 5L);
            dispose(loFrame);
        }
    }

    private static JPODjtFrame newFrame() throws Exception {
        // A one-element array carries the frame out of the lambda, since a lambda may only capture
        // effectively final locals. Frame and empty sheet are created on the event thread.
        JPODjtFrame[] loFrame = new JPODjtFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            loFrame[0] = JPOInterface.getInstance().createFrameSplit();
            loFrame[0].createNewUniSheet("");
        });
        return loFrame[0];
    }

    private static void dispose(JPODjtFrame poFrame) throws Exception {
        // The frame is removed from JPOInterface before it is disposed, both on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            JPOInterface.getInstance().removeFrame(poFrame);
            poFrame.dispose();
        });
    }
}
