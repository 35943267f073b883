/*
 * Stores a new project with two tasks, a link and a resource through PODispSaveProject in the test
 * database, reads it back with loadProjectComplete and direct SQL counts, then changes it, saves
 * again and reloads it. All tests share one database that is created once in a class-wide
 * temporary directory, so rows from earlier tests remain for later ones. The two tests that open
 * dialogs are skipped without a display. They run the dispatch action on its own thread, because
 * the action waits on a modal dialog that the test thread answers through POSwingTestSupport.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.DB.PODBInterfaceNativeCommon;
import de.eltevio.planout.common.Visualisierung.Dialog.JPODialogTableSelectDetails;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.Visualisierung.JPOGanttRelation;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.dispatcher.PODispSaveProject;
import de.eltevio.planout.po2.dataObject.PO2Project;
import de.eltevio.planout.po2.dataObject.PO2Relation;
import de.eltevio.planout.po2.dataObject.PO2Task;
import de.eltevio.planout.python.PyMethods;
import de.eltevio.server.POEntityTestDatabase;

import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.POUniSheet;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dispatcher.PODispAttachProjectData;
import de.eltevio.planout.poClient.POSwingTestSupport;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Ein neues Projekt mit zwei Vorgängen und einer Verbindung wird über PODispSaveProject in Derby
 * gespeichert, wieder geladen, geändert (Vorgang und Verbindung entfernt) und erneut gespeichert.
 */
class POSaveProjectTest {

    /**
     * Static, so JUnit creates one directory for the whole class and removes it after the last
     * test.
     */
    @TempDir
    static Path moDir;

    /**
     * Opened once before all tests and closed after them; count() reaches the same database
     * through PyMethods.getDBStatement().
     */
    private static POEntityTestDatabase moDb;

    @BeforeAll
    static void setUp() throws Exception {
        // The database must exist before any test saves a project or calls count().
        moDb = new POEntityTestDatabase(moDir);
        // This is a static flag, so it also stays set for any later test class run in the same
        // JVM.
        JOCErrorHandler.mbDeactivateMessages = true;
    }

    @AfterAll
    static void tearDown() {
        // Closes the shared database only after every test in the class has finished.
        moDb.close();
    }

    /**
     * Reads the first column of the first row as a long; this is meant for COUNT(*) queries, which
     * always return exactly one row. Try-with-resources closes both the statement and the result
     * set.
     */
    private static long count(String pstrSQL) throws Exception {
        try (Statement loStmt = PyMethods.getDBStatement(); ResultSet loRes = loStmt.executeQuery(pstrSQL)) {
            loRes.next();
            return loRes.getLong(1);
        }
    }

    @Test
    void saveNewProjectThenDeleteATask() throws Exception {
        // setNew(true) marks the object as not yet stored; the assertions after the save expect
        // this flag to be cleared on the project, the tasks and the link.
        PO2Project loProject = new PO2Project();
        loProject.setNew(true);
        loProject.setShortName("Neubau");
        loProject.setStartDate(1_700_000_000_000L);
        loProject.setEndDate(1_700_500_000_000L);
        PO2Task[] loTasks = new PO2Task[2];
        for (int i = 0; i < 2; i++) {
            loTasks[i] = new PO2Task();
            // Each task starts with a temporary ID. The later SQL uses loTasks[0].getID(), so the
            // test relies on the task carrying its stored ID after the save.
            loTasks[i].setID(JPOInterfaceProcess.nextTemporaryID());
            loTasks[i].setNew(true);
            loTasks[i].setShortName(i == 0 ? "Planung" : "Bau");
            // Each task gets the back reference to the project and is also added to the project's
            // process list; the save and the parent-ID check depend on both.
            loTasks[i].setProjectRef(loProject);
            loTasks[i].setStartDate(1_700_000_000_000L);
            loTasks[i].setEndDate(1_700_100_000_000L);
            loProject.getvProcesses().add(loTasks[i]);
        }
        PO2Relation loRel = new PO2Relation();
        loRel.setNew(true);
        loRel.setPredObject(loTasks[0]);
        loRel.setSuccObject(loTasks[1]);
        loRel.setProjectRef(loProject);
        loRel.setBeziehung(1);
        // 7_200_000 ms is 2 h; this value, the link type and the unit are read back and compared
        // after the save.
        loRel.setMinz(7_200_000L);
        loRel.setMinzUnit(2);
        loProject.addRelation(loRel);
        // The resource comes from the application's factory, and the ID is chosen by the test. It
        // is later checked in the loaded task and counted in T_TASK_RES.
        JPOInterfaceResource loResource = JPOInterface.getAppExt().factoryResource();
        loResource.setID(900_001L);
        loTasks[0].addUsedResource(loResource);
        loTasks[0].setControlStatus(3);

        // The first save inserts everything. Afterwards the project must have a positive ID and no
        // dirty or new flags, and the second task's parent process ID must equal the project ID.
        PODispSaveProject loSave = new PODispSaveProject(loProject);
        loSave.executeAction();
        assertTrue(loSave.actionSucceeded());
        assertTrue(loProject.getID() > 0);
        assertFalse(loProject.isDirty() || loTasks[0].isNew() || loRel.isNew());
        assertEquals(loProject.getID(), loTasks[1].getParentProcessID());

        // Cast to the native implementation, which provides loadProjectComplete; the second
        // argument is passed as null.
        PODBInterfaceNativeCommon loDB = (PODBInterfaceNativeCommon) JPOGetDBInterface.getDBInstance();
        POProjectAdapter loRead = loDB.loadProjectComplete(loProject.getID(), null);
        assertEquals("Neubau", loRead.getName());
        assertEquals(2, loRead.getvProcesses().size());
        assertEquals("Planung", loRead.getProcess(loTasks[0].getID()).getName());
        assertEquals(1, count("SELECT COUNT(*) FROM T_TASK_LINK WHERE FROM_TASK_FK = " + loTasks[0].getID()));
        // Anfang-Anfang mit 2 h Abstand, Ressource und Status kommen zurück
        JPOGanttRelation loReadRel = loRead.getRelations().get(0);
        // List.of boxes each value, so the comparison holds only if getBeziehung and getMinzUnit
        // return int values and getMinz returns a long. For example, 7_200_000L would not equal an
        // Integer 7200000.
        assertEquals(List.of(1, 7_200_000L, 2), List.of(loReadRel.getBeziehung(), loReadRel.getMinz(), loReadRel.getMinzUnit()));
        assertEquals(List.of(900_001L), loRead.getProcess(loTasks[0].getID()).getUsedResources(false).stream().map(JPOInterfaceResource::getID).toList());
        assertEquals(3, ((JPOInterfaceProcess) loRead.getProcess(loTasks[0].getID())).getControlStatus());

        // The second save has to delete the link row and the second task's row, and update the
        // first task's name and status, while keeping its resource assignment; the assertions
        // check each of these.
        loProject.removeRelation(loRel);
        loProject.deleteProcessPermanent(loTasks[1]);
        loTasks[0].setShortName("Entwurf");
        loTasks[0].setControlStatus(5);
        new PODispSaveProject(loProject).executeAction();
        loRead = loDB.loadProjectComplete(loProject.getID(), null);
        assertEquals(1, loRead.getvProcesses().size());
        assertEquals("Entwurf", loRead.getvProcesses().get(0).getName());
        assertEquals(5, ((JPOInterfaceProcess) loRead.getvProcesses().get(0)).getControlStatus());
        // The resource row of the remaining task survives the second save.
        assertEquals(1, count("SELECT COUNT(*) FROM T_TASK_RES WHERE TASK_FK = " + loTasks[0].getID()));
        assertEquals(0, count("SELECT COUNT(*) FROM T_TASK_LINK WHERE FROM_TASK_FK = " + loTasks[0].getID()));

        // neu laden: die nicht gespeicherte Umbenennung eines unveränderten Projekts geht verloren
        JPODjtGanttSheet loSheet = new JPODjtGanttSheet("Test");
        // The project is put on a sheet so PODispReload has a project to reload.
        loSheet.addProject(loProject);
        loProject.setShortName("ungespeichert");
        PODispReload loReload = new PODispReload(loSheet);
        loReload.executeAction();
        // The reload returns this same project, and the name and process count are then read from
        // loProject itself, so the reload refreshes the existing object in place.
        assertEquals(java.util.List.of(loProject), loReload.getReloadedProjects());
        assertEquals("Neubau", loProject.getName());
        assertEquals(1, loProject.getvProcesses().size());
    }

    /** Speichert ein neues Projekt mit den Vorgängen (Namen) und verbindet den ersten mit dem zweiten. */
    private static PO2Project saveProject(String pstrName, String... pstrTasks) {
        // Creates a project with dates fixed by the test; the tasks below get temporary IDs and
        // 1-based sort numbers in argument order.
        PO2Project loProject = new PO2Project();
        loProject.setNew(true);
        loProject.setShortName(pstrName);
        loProject.setStartDate(1_700_000_000_000L);
        loProject.setEndDate(1_700_500_000_000L);
        for (String lstrTask : pstrTasks) {
            PO2Task loTask = new PO2Task();
            loTask.setID(JPOInterfaceProcess.nextTemporaryID());
            loTask.setNew(true);
            loTask.setShortName(lstrTask);
            loTask.setProjectRef(loProject);
            // The size before add plus one gives 1 for the first task, 2 for the second, and so
            // on.
            loTask.setSortNumber(loProject.getvProcesses().size() + 1);
            loTask.setStartDate(1_700_000_000_000L);
            loTask.setEndDate(1_700_100_000_000L);
            loProject.getvProcesses().add(loTask);
        }
        // A link is created only when there are at least two tasks; with one task the project has
        // no relation.
        if (pstrTasks.length > 1) {
            PO2Relation loRel = new PO2Relation();
            loRel.setNew(true);
            loRel.setPredObject(loProject.getvProcesses().get(0));
            loRel.setSuccObject(loProject.getvProcesses().get(1));
            loRel.setProjectRef(loProject);
            loProject.addRelation(loRel);
        }
        // The save result is not checked here. Callers rely on the project carrying its database
        // ID afterwards.
        new PODispSaveProject(loProject).executeAction();
        return loProject;
    }

    @Test
    void attachTemplateProjectAtEnd() throws Exception {
        // Skipped without a display, because the attach action opens a selection dialog.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige");
        PO2Project loTemplate = saveProject("Vorlage Rohbau", "Aushub", "Fundament");
        // The template flag is set only after the first save, so the second save updates an
        // already stored project.
        loTemplate.setTemplate(true);
        new PODispSaveProject(loTemplate).executeAction();
        PO2Project loTarget = saveProject("Haus", "Planung");
        // The target is added to the application instance before the attach runs.
        JPOInterface.getInstance().addProject(loTarget);

        PODispAttachProjectData loAttach = new PODispAttachProjectData(loTarget, true, false);
        // A thread-safe list, because the fail listener is called on the attach thread while the
        // test thread reads the list.
        List<OCFailEvent> loFails = new CopyOnWriteArrayList<>();
        loAttach.addFailListener(loFails::add);
        // The action blocks on the modal selection dialog. It runs on its own thread so the test
        // thread can pick row 0 and press OK; join waits at most 30 s.
        Thread loRun = new Thread(loAttach::executeAction, "attach");
        loRun.start();
        JDialog loDialog = POSwingTestSupport.waitForDialog(JPODialogTableSelectDetails.class);
        SwingUtilities.invokeAndWait(() -> POSwingTestSupport.find(loDialog, JTable.class).setRowSelectionInterval(0, 0));
        POSwingTestSupport.press(loDialog, JPOMessages.getString("b_OK"));
        loRun.join(30000);

        // The message supplier is evaluated only if the list is not empty, so get(0) cannot fail
        // on success.
        assertTrue(loFails.isEmpty(), () -> loFails.get(0).getMessage());
        JPOGanttProcess loSum = loAttach.getNewSumTask();
        assertEquals("Vorlage Rohbau", loSum.getName());
        assertEquals(loTarget, loSum.getProjectRef());
        assertEquals(loTarget.getID(), loSum.getParentProcessID());
        // The target's only task "Planung" has sort number 1, so the attached summary task comes
        // next with 2.
        assertEquals(2, loSum.getSortNumber());
        // Four processes: Planung, the summary task, and its two children Aushub and Fundament.
        assertEquals(4, loTarget.getvProcesses().size());
        assertEquals(List.of("Aushub", "Fundament"), loSum.getChildren().stream().map(JPOGanttProcess::getName).toList());
        assertTrue(loSum.getChildren().get(0).isNew());
        // Only the template's link Aushub to Fundament is copied; the single-task target had no
        // relation of its own.
        assertEquals(1, loTarget.getRelations().size());
        // die Vorlage selbst bleibt unverändert
        assertEquals(2, loTemplate.getvProcesses().size());
    }

    @Test
    void deleteSavedProjectAfterConfirmation() throws Exception {
        // Skipped without a display, because the delete asks for confirmation in an option pane.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige");
        PO2Project loProject = saveProject("Abriss", "Entkernen", "Abbruch");
        JPOInterface.getInstance().addProject(loProject);
        // One-element arrays carry the frame and sheet out of the lambda that builds them on the
        // Swing thread.
        JPODjtFrame[] loFrame = new JPODjtFrame[1];
        POUniSheet[] loSheet = new POUniSheet[1];
        SwingUtilities.invokeAndWait(() -> {
            loFrame[0] = new JPODjtFrame();
            loSheet[0] = loFrame[0].createNewUniSheet("Test");
            loSheet[0].addProject(loProject);
        });
        Vector<JPODjtDataDiagram> loDiags = new Vector<>();
        loDiags.add(loSheet[0].getDiagram(loProject));
        // Runs on its own thread because executeAction waits for the confirmation that the test
        // thread gives with "Ja".
        JPODispDeleteProject loDelete = new JPODispDeleteProject(loDiags, loFrame[0]);
        Thread loRun = new Thread(loDelete::executeAction, "delete");
        loRun.start();
        JDialog loDialog = POSwingTestSupport.waitForOptionPane();
        POSwingTestSupport.press(loDialog, JPOMessages.getString("l_Ja"));
        loRun.join(30000);

        assertTrue(loDelete.actionSucceeded());
        // No T_TASK row points to the project any more, and the sheet no longer lists it.
        assertEquals(0, count("SELECT COUNT(*) FROM T_TASK WHERE PROJECT_FK = " + loProject.getID()));
        assertFalse(loSheet[0].getProjects().contains(loProject));
        // The frame is disposed on the Swing thread.
        SwingUtilities.invokeAndWait(loFrame[0]::dispose);
    }
}
