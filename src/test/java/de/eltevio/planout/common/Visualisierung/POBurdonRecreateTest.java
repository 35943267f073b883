/*
 * Runs end-to-end checks against a real entity test database: burdens recomputed for a resource
 * over a day range, a capacity change made from the planning, and resources inserted into a
 * resource sheet and then opened in the burden view. setUp installs a test application as the
 * static JPOInterface instance and starts a daemon thread running its polling loop, so that
 * actions queued with addTodoAction run as they would in the client. awaitDispatcher waits for
 * that queue to drain. All tests share one database and the static resource fields, so each test
 * seeds its own ids (projects 1, 2, 3; tasks 11, 12, 13; assignments 1, 2, 3).
 */
package de.eltevio.planout.common.Visualisierung;

import static de.eltevio.planout.common.Visualisierung.POTestPlanningCalendar.ms;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dlsc.djt.gantt.DjtDiagramEntry;

import de.eltevio.planout.common.DB.JPODBInterfaceZ;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.Actions.PO2CapacityChangeWrapper;
import de.eltevio.planout.common.Visualisierung.Actions.POActionChangeCapacityInPlanningBase;
import de.eltevio.planout.common.Visualisierung.Actions.POActionShowResInBurdonView;
import de.eltevio.planout.common.Visualisierung.DispatchAction.JPODispInsertResource;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispRecreateBurdonsForResInRange;
import de.eltevio.planout.common.dataObject.POWorkCalendar;
import de.eltevio.planout.po2.dataObject.PO2CapacityChange;
import de.eltevio.planout.po2.dataObject.PO2Task;
import de.eltevio.server.POEntityTestDatabase;
import de.eltevio.server.resourcemanager.IPOCapacityManager;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Ressourcen und Belastungen mit der Datenbank: Kapazitätsänderung aus der Planung
 * (POActionChangeCapacityInPlanningBase: die Änderungen gehen an den Kapazitätsmanager, und
 * PODispRecreateBurdonsForResInRange rechnet die Belastungen der Vorgänge neu, die laut Datenbank
 * die Ressource im Zeitraum nutzen), Ressourcen in das Ressourcenblatt einfügen und gewählte in der
 * Belastungsansicht öffnen.
 */
@SuppressWarnings("unchecked")
class POBurdonRecreateTest {

    /**
     * One directory shared by all tests, because the database built in it lives for the whole
     * class.
     */
    @TempDir
    static Path moDir;

    private static POEntityTestDatabase moDb;

    @BeforeAll
    static void setUp() throws Exception {
        // Created once for the class and closed again in tearDown.
        moDb = new POEntityTestDatabase(moDir);
        // The test application is built on whatever POTestPlanningCalendar.install() returns.
        JPOInterface.mJPOInterface = new POResourceBurdonTest.POTestResources(POTestPlanningCalendar.install());
        // der Dispatcher der Anwendung arbeitet die Aktionen ab, wie im Client
        Thread loDispatcher = new Thread(JPOInterface.getInstance()::doPolling, "dispatcher");
        // A daemon thread does not keep the JVM alive if the polling loop is still running when
        // the tests end.
        loDispatcher.setDaemon(true);
        loDispatcher.start();
    }

    /** Wartet, bis der Dispatcher alle bisher eingereihten Aktionen ausgeführt hat. */
    private static void awaitDispatcher() throws InterruptedException {
        // The countdown is queued behind everything already waiting, so when it runs, all earlier
        // actions have been executed; the 20-second limit turns a stuck dispatcher into a failed
        // assertion instead of a hang.
        CountDownLatch loDone = new CountDownLatch(1);
        JPOInterface.getInstance().addTodoAction(loDone::countDown, false);
        assertTrue(loDone.await(20, TimeUnit.SECONDS));
    }

    @AfterAll
    static void tearDown() {
        // Stopping the dispatcher before closing the database keeps a still-queued action from
        // running against a closed database.
        JPOInterface.getInstance().getDispatcher().stop();
        moDb.close();
    }

    @Test
    void burdensOfTheResourceAreRecomputedInTheRange() throws Exception {
        // moR1 is static and shared by the tests, so each test sets up a fresh R1.
        POResourceBurdonTest.moR1 = POResourceBurdonTest.resource(1, "R1");
        try (Statement loStmt = ((JPODBInterfaceZ) JPOGetDBInterface.getDBInstance()).createNewStatement()) {
            // Root task 1 of project 1, task 11 under it running from the 8th to the 10th of
            // January, and assignment 1 linking task 11 to resource 1; the recreate action has to
            // find the task through this assignment.
            loStmt.executeUpdate("insert into T_TASK (TASK_ID, PROJECT_FK, SHORT_NAME) values (1, 1, 'P')");
            loStmt.executeUpdate("insert into T_TASK (TASK_ID, PROJECT_FK, PARENT_FK, SHORT_NAME, DATESTART_TARGET, DATEEND_TARGET) "
                + "values (11, 1, 1, 'A', '2024-01-08 00:00:00', '2024-01-10 00:00:00')");
            loStmt.executeUpdate("insert into T_TASK_RES (TASK_RES_ID, TASK_FK, RES_FK) values (1, 11, 1)");
        }
        PO2Task loTask = POResourceBurdonTest.scheduledTask();
        JPOInterface.getInstance().addProject(loTask.getProjectRef());
        // die Belastungen passen nicht mehr (z.B. nach geänderter Kapazität verworfen)
        loTask.deaktivateAllBurdons(ms(1, 8, 0) / 86400000L, ms(1, 10, 0) / 86400000L);
        assertEquals(0, POResourceBurdonTest.burdon(POResourceBurdonTest.moR1, 8));

        // The range covers only days 8 to 9, yet the assertions expect 480 on both the 8th and the
        // 9th, so a task touching the range must be recomputed over its own span.
        new PODispRecreateBurdonsForResInRange(Set.of(1L), ms(1, 8, 0) / 86400000L, ms(1, 9, 0) / 86400000L).executeAction();
        assertEquals(480, POResourceBurdonTest.burdon(POResourceBurdonTest.moR1, 8));
        assertEquals(480, POResourceBurdonTest.burdon(POResourceBurdonTest.moR1, 9));
        // das nicht angezeigte Projekt ist mit seinen Belastungen gespeichert
        try (Statement loStmt = ((JPODBInterfaceZ) JPOGetDBInterface.getDBInstance()).createNewStatement();
                java.sql.ResultSet loRes = loStmt.executeQuery("select count(*), sum(BURDON) from T_BURDON where TASK_RES_FK = 1")) {
            loRes.next();
            // Two stored rows summing to 960, i.e. 2 × 480; comparing both values as one list
            // shows both in a single failure message.
            assertEquals(List.of(2L, 960L), List.of(loRes.getLong(1), loRes.getLong(2)));
        }
    }

    @Test
    void capacityChangeFromThePlanningIsSavedAndRecomputesBurdens() throws Exception {
        POResourceBurdonTest.moR1 = POResourceBurdonTest.resource(1, "R1");
        // Task 12 in project 2 keeps its ids clear of the rows the first test left in the shared
        // database.
        PO2Task loTask = POResourceBurdonTest.scheduledTask(12);
        loTask.getProjectRef().setID(2);
        loTask.setParentProcessID(2);
        JPOInterface.getInstance().addProject(loTask.getProjectRef());
        try (Statement loStmt = ((JPODBInterfaceZ) JPOGetDBInterface.getDBInstance()).createNewStatement()) {
            loStmt.executeUpdate("insert into T_TASK (TASK_ID, PROJECT_FK, SHORT_NAME) values (2, 2, 'P2')");
            loStmt.executeUpdate("insert into T_TASK (TASK_ID, PROJECT_FK, PARENT_FK, SHORT_NAME, DATESTART_TARGET, DATEEND_TARGET) "
                + "values (12, 2, 2, 'A', '2024-01-08 00:00:00', '2024-01-10 00:00:00')");
            loStmt.executeUpdate("insert into T_TASK_RES (TASK_RES_ID, TASK_FK, RES_FK) values (2, 12, 1)");
        }
        loTask.deaktivateAllBurdons(ms(1, 8, 0) / 86400000L, ms(1, 10, 0) / 86400000L);
        assertEquals(0, POResourceBurdonTest.burdon(POResourceBurdonTest.moR1, 8));

        // Kapazitätsmanager des Servers: merkt die Änderungen
        List<PO2CapacityChange> loSaved = new ArrayList<>();
        POResourceBurdonTest.POTestResources loApp = (POResourceBurdonTest.POTestResources) JPOInterface.getInstance();
        // getBeanFactory is only usable once the empty context has been refreshed, so refresh must
        // come before registerSingleton.
        loApp.moContext = new ClassPathXmlApplicationContext();
        loApp.moContext.refresh();
        // The proxy stands in as the server's capacity manager: it records the list passed to
        // proceedCapacityChange and returns null for every call.
        loApp.moContext.getBeanFactory().registerSingleton("POCapacityManager", Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { IPOCapacityManager.class }, (poProxy, poMethod, poArgs) -> {
                if ("proceedCapacityChange".equals(poMethod.getName())) {
                    loSaved.addAll((List<PO2CapacityChange>) poArgs[0]);
                }
                return null;
            }));

        // Kapazitätsbalken von R1, Mo 08. bis Mi 10.01. (zwei Tage)
        JPODjtResourceDiagram loDiag = new JPODjtResourceDiagram(POResourceBurdonTest.moR1, new JPODjtResourceSheet());
        JPODjtCapacityEntry loEntry = new JPODjtCapacityEntry();
        // A two-day capacity bar for R1 with capacity 480, added to a resource diagram so the
        // action has an entry to work on.
        loEntry.init(POResourceBurdonTest.moR1, POWorkCalendar.toCalendar(ms(1, 8, 0)), POWorkCalendar.toCalendar(ms(1, 10, 0)), 480f, 0f);
        loDiag.addEntry(loEntry);
        // The instance initializer of this anonymous subclass runs the steps while the action is
        // being constructed, so no action event is needed.
        new POActionChangeCapacityInPlanningBase(null, null, "Kapazität", new DjtDiagramEntry[] { loEntry }) {
            private static final long serialVersionUID = 1L;

            {
                // Order matters: the changes are derived from the entry, saved through the proxied
                // manager, and only then are the burdens in their range recreated.
                List<PO2CapacityChangeWrapper> loChanges = getChangeObjects();
                saveCapacityChanges(loChanges);
                recreateBurdonsInRange(loChanges);
            }
        };
        // Two changes for a bar spanning two days, the first one for resource 1.
        assertEquals(2, loSaved.size());
        assertEquals(1L, loSaved.get(0).getResourceFK());
        // Recomputation goes through the dispatcher, so the burdens can only be checked after it
        // has drained.
        awaitDispatcher();
        assertEquals(480, POResourceBurdonTest.burdon(POResourceBurdonTest.moR1, 8));
        assertEquals(480, POResourceBurdonTest.burdon(POResourceBurdonTest.moR1, 9));
        // Clears the context so later tests do not pick up this proxy.
        loApp.moContext = null;
    }

    @Test
    void resourcesAreInsertedAndShownInTheBurdenView() throws Exception {
        // The test opens frames and a selection dialog, so it is skipped without a display.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige");
        POResourceBurdonTest.moR1 = POResourceBurdonTest.resource(1, "R1");
        POResourceBurdonTest.moR2 = POResourceBurdonTest.resource(2, "R2");
        // Vorgang 13 (Projekt 3) belastet R1 laut Datenbank am 08.01.
        try (Statement loStmt = ((JPODBInterfaceZ) JPOGetDBInterface.getDBInstance()).createNewStatement()) {
            loStmt.executeUpdate("insert into T_TASK (TASK_ID, PROJECT_FK, SHORT_NAME) values (3, 3, 'P3')");
            loStmt.executeUpdate("insert into T_TASK (TASK_ID, PROJECT_FK, PARENT_FK, SHORT_NAME, DATESTART_TARGET, DATEEND_TARGET) "
                + "values (13, 3, 3, 'A', '2024-01-08 00:00:00', '2024-01-10 00:00:00')");
            loStmt.executeUpdate("insert into T_TASK_RES (TASK_RES_ID, TASK_FK, RES_FK) values (3, 13, 1)");
            // A stored burden of 480 on the 8th for assignment 3, which the burden view should
            // show for task 13.
            loStmt.executeUpdate("insert into T_BURDON (BURDON_ID, TASK_RES_FK, INTERVAL_FROM, BURDON) values (901, 3, '2024-01-08 08:00:00', 480)");
        }
        PO2Task loTask = POResourceBurdonTest.scheduledTask(13);
        loTask.getProjectRef().setID(3);
        loTask.setParentProcessID(3);
        JPOInterface.getInstance().addProject(loTask.getProjectRef());

        // die Balken der Belastungsansicht fragen den Sperrstatus ihres Projekts ab
        POResourceBurdonTest.POTestResources loApp = (POResourceBurdonTest.POTestResources) JPOInterface.getInstance();
        loApp.moContext = new ClassPathXmlApplicationContext();
        loApp.moContext.refresh();
        // Registered because the entries of the burden view ask for their project's lock status.
        loApp.moContext.getBeanFactory().registerSingleton("POLockManagerClient", new POLockManagerClient());

        JPODjtFrame loFrame = new JPODjtFrame();
        JPODjtResourceSheet loResSheet = new JPODjtResourceSheet("Ressourcen");
        // January 1 to February 1 spans the task's days.
        loResSheet.getTimeLine().setTimeRange(POWorkCalendar.toCalendar(ms(1, 1, 0)), POWorkCalendar.toCalendar(ms(2, 1, 0)));
        loFrame.getGanttChart().addSheet(loResSheet);

        // Ressourcen einfügen: beide im Auswahldialog wählen
        Thread loUser = new Thread(() -> {
            try {
                JList<?> loList = POTestDialogs.waitFor(JList.class);
                SwingUtilities.invokeAndWait(() -> loList.setSelectedIndices(new int[] { 0, 1 }));
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
            POTestDialogs.pressInDialog("OK");
        });
        loUser.start();
        new JPODispInsertResource(loFrame).executeAction();
        // Joining ensures the user thread has finished before the sheet's contents are checked.
        loUser.join();
        Map<Object, Object> loShown = new HashMap<>();
        // Collects the resources shown in the sheet, keyed by id; both inserted resources, 1 and
        // 2, are expected.
        loResSheet.getAllResources(null, loShown, false);
        assertEquals(Set.of(1L, 2L), loShown.keySet());

        // R1 wählen und in der Belastungsansicht öffnen: dort steht ihr Vorgang
        loResSheet.getDiagram(POResourceBurdonTest.moR1).select();
        POActionShowResInBurdonView loAction = new POActionShowResInBurdonView(loFrame);
        loAction.actionPerformed(null);
        // The burden view is opened through the dispatcher, so the test waits before looking for
        // its frame.
        awaitDispatcher();
        POBurdonElementSheet loBurdonSheet = null;
        // Searches every open frame for one whose sheet is a burden sheet; if several match, the
        // last one wins.
        for (JPODjtFrame loOne : JPOInterface.getInstance().getFrameList()) {
            if (loOne.getGanttChart().getSheet() instanceof POBurdonElementSheet) {
                loBurdonSheet = (POBurdonElementSheet) loOne.getGanttChart().getSheet();
            }
        }
        // One diagram for the one selected resource.
        assertEquals(1, loBurdonSheet.getDiagrams().size());
        // (die Vorgänge der vorigen Tests belasten R1 gespeichert mit)
        assertTrue(java.util.Arrays.stream(loBurdonSheet.getDiagrams().get(0).getEntries())
            .anyMatch(e -> ((JPODjtActivityEntry) e).getDataObject() == loTask));
        // Disposing every frame keeps windows from piling up across test runs.
        for (JPODjtFrame loOne : JPOInterface.getInstance().getFrameList()) {
            loOne.dispose();
        }
        loFrame.dispose();
        loApp.moContext = null;
    }
}
