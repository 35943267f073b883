/*
 * Loads the POPlanningTestData project from a Derby test database through the global application,
 * then follows it through dispatching, saving, reloading, the burden and resource sheets and
 * undispatching a single task. The model is checked with burdon(), the tables with query(), and
 * the popup menu with dispatchTicked(). setUp builds the database, writes the project and installs
 * a POTestResources application whose Spring context holds the lock manager client. The single
 * test depends on the order of its steps: the save, reload and undispatch steps each read the
 * state the earlier ones left in the database.
 */
package de.eltevio.planout.common.Visualisierung;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.common.Visualisierung.Actions.POActionDispatchProject;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispBurdonElements;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispDiscardBurdonStructure;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispDispatchProject;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispDispatchTask;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispRefreshSplitRes;
import de.eltevio.planout.common.dataObject.POWorkCalendar;
import de.eltevio.planout.common.dispatcher.PODispSaveProject;
import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;
import de.eltevio.planout.po2.dataObject.PO2Project2;
import de.eltevio.planout.python.PyMethods;
import de.eltevio.server.POEntityTestDatabase;

import java.awt.Component;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Einlasten eines Projekts aus der Datenbank (POPlanningTestData, Testkalender mit freiem Mittwoch
 * 10.01.): die Vorgänge belasten ihre Ressourcen je Arbeitstag, das Speichern schreibt Einlastung
 * und Belastungen (T_BURDON), nach dem Neuladen sind beide wieder da und die Belastungsansicht zeigt
 * die Vorgänge der Ressource; Auslasten eines Vorgangs nimmt seine Belastungen zurück.
 */
class POProjectDispatchTest {

    @TempDir
    static Path moDir;

    /**
     * Opened in setUp and closed in tearDown; the test also reads PO2Project2 entities through it,
     * bypassing the client model.
     */
    private static POEntityTestDatabase moDb;

    @BeforeAll
    static void setUp() throws Exception {
        // Must come first, because createProject opens a connection to the planoutdb database
        // under moDir.
        moDb = new POEntityTestDatabase(moDir);
        POPlanningTestData.createProject(moDir);
        // die Balken der Belastungsansicht fragen den Sperrstatus ihres Projekts ab
        POResourceBurdonTest.POTestResources loApp = new POResourceBurdonTest.POTestResources(POTestPlanningCalendar.install());
        JPOInterface.mJPOInterface = loApp;
        loApp.moContext = new ClassPathXmlApplicationContext();
        // An AbstractRefreshableApplicationContext hands out its bean factory only after
        // refresh(), so registerSingleton on the next line would fail without it.
        loApp.moContext.refresh();
        loApp.moContext.getBeanFactory().registerSingleton("POLockManagerClient", new POLockManagerClient());
    }

    @AfterAll
    static void tearDown() {
        moDb.close();
    }

    private static JPOGanttProject loadProject() {
        // Dropping the project with type 2 before fetching it makes each call build a new object
        // from the database, so a second call shows what the save wrote.
        JPOInterface.getInstance().removeProject(new PDProcessTypeID(POPlanningTestData.PROJECT_ID, 2), true);
        return JPOInterface.getInstance().getProject(new PDProcessTypeID(POPlanningTestData.PROJECT_ID, 2));
    }

    /**
     * Returns column 1 of every row as a long, so the same helper serves BURDON values, DISPATCHED
     * flags and COUNT(*) results.
     */
    private static List<Long> query(String pstrSQL) throws Exception {
        List<Long> loResult = new ArrayList<>();
        try (Statement loStmt = PyMethods.getDBStatement(); ResultSet loRes = loStmt.executeQuery(pstrSQL)) {
            while (loRes.next()) {
                loResult.add(loRes.getLong(1));
            }
        }
        return loResult;
    }

    private static long burdon(JPOGanttProcess poProc, int piDay) {
        // Uses the first used resource of the process, so it throws if the process has none.
        JPOInterfaceResource loRes = poProc.getUsedResources(false).iterator().next();
        // Dividing the millisecond time by 86400000 turns the midnight of piDay into the day index
        // that getBurdons takes.
        return loRes.getBurdons(POTestPlanningCalendar.ms(1, piDay, 0) / 86400000L, false).getBurdon();
    }

    /**
     * Returns the state of the first check box in the diagram's popup menu whose action is
     * POActionDispatchProject, and fails the test if there is none.
     */
    private static boolean dispatchTicked(POUniSheet poSheet, JPOGanttProject poProject) {
        JPopupMenu loMenu = poSheet.getDiagram(poProject).getPopupMenu();
        for (Component loItem : loMenu.getComponents()) {
            if (loItem instanceof JCheckBoxMenuItem && ((JCheckBoxMenuItem) loItem).getAction() instanceof POActionDispatchProject) {
                return ((JCheckBoxMenuItem) loItem).isSelected();
            }
        }
        throw new AssertionError("kein Eintrag Einlasten");
    }

    @Test
    void dispatchedProjectKeepsFlagAndBurdensAfterSaveAndReload() throws Exception {
        // kein Projekt ohne Status (das Projekt kam ohne CONTROL_STATUS in die Tabelle)
        assertEquals(Integer.valueOf(0), moDb.<Integer>inTransaction(poEm -> poEm.find(PO2Project2.class, POPlanningTestData.PROJECT_ID).getControlStatus()));

        JPOGanttProject loProject = loadProject();
        JPOGanttProcess loEntwurf = loProject.getProcess(102);
        // The rows were written without dispatch data, so the freshly loaded project does not use
        // capacity and Entwurf burdens nothing yet.
        assertFalse(loProject.getUseCapacity());
        assertEquals(0, burdon(loEntwurf, 8));
        POUniSheet loSheet = new POUniSheet("");
        loSheet.addProject(loProject);
        assertFalse(dispatchTicked(loSheet, loProject));

        // The flag true switches capacity use on; Meier then carries 480 on Monday the 8th and
        // nothing on the free Wednesday the 10th.
        new PODispDispatchProject(loSheet, (POProjectAdapter) loProject, true).executeAction();
        assertEquals(480, burdon(loEntwurf, 8));
        assertEquals(0, burdon(loEntwurf, 10));
        // TASK_RES_FK 1 is Meier on Entwurf (102), scheduled from the 8th to the 13th, which gives
        // three working days.
        new PODispSaveProject((JPOInterfaceProject) loProject).executeAction();
        // Entwurf (Meier): Mo 08., Di 09. und Do 11.01. (Mittwoch frei), wie terminiert
        assertEquals(List.of(480L, 480L, 480L), query("SELECT BURDON FROM T_BURDON WHERE TASK_RES_FK = 1 ORDER BY INTERVAL_FROM"));
        // The query has no ORDER BY, but both rows are expected to be 1, so row order does not
        // matter.
        assertEquals(List.of(1L, 1L), query("SELECT DISPATCHED FROM T_TASK WHERE TASK_ID IN (100, 102)"));

        loProject = loadProject();
        // A new sheet is needed because the old one shows the object loaded before the save.
        loSheet = new POUniSheet("");
        loSheet.addProject(loProject);
        assertTrue(loProject.getUseCapacity());
        assertTrue(dispatchTicked(loSheet, loProject));
        JPOGanttProcess loRohbau = loProject.getProcess(105);
        assertEquals(480, burdon(loRohbau, 22));

        // Belastungsansicht von Meier: Entwurf und Rohbau
        JPOInterfaceResource loMeier = loRohbau.getUsedResources(false).iterator().next();
        POBurdonElementSheet loBurdonSheet = new POBurdonElementSheet("Belastung");
        loBurdonSheet.getTimeLine().setTimeRange(POWorkCalendar.toCalendar(POTestPlanningCalendar.ms(1, 1, 0)),
            POWorkCalendar.toCalendar(POTestPlanningCalendar.ms(2, 1, 0)));
        // Over January, Meier's diagram is expected to list Entwurf and then Rohbau, the two tasks
        // T_TASK_RES gives him.
        new PODispBurdonElements(loBurdonSheet, new Vector<>(List.of(loMeier))).executeAction();
        List<Object> loShown = new ArrayList<>();
        for (Object loEntry : loBurdonSheet.getDiagram(loMeier).getEntries()) {
            loShown.add(((JPODjtActivityEntry) loEntry).getDataObject());
        }
        assertEquals(List.of(loProject.getProcess(102), loRohbau), loShown);

        // verworfene Belastungsstruktur wird neu aufgebaut, das Ressourcenblatt zeigt sie
        new PODispDiscardBurdonStructure(List.of(loProject)).executeAction();
        assertEquals(480, burdon(loRohbau, 22));
        JPODjtResourceSheet loResSheet = new JPODjtResourceSheet("Ressourcen");
        // The range covers only the 22nd, where Rohbau is Meier's one entry.
        loResSheet.getTimeLine().setTimeRange(POWorkCalendar.toCalendar(POTestPlanningCalendar.ms(1, 22, 0)),
            POWorkCalendar.toCalendar(POTestPlanningCalendar.ms(1, 23, 0)));
        loResSheet.addResource(loMeier);
        assertEquals(1, loResSheet.getDiagram(loMeier).getEntries().length);

        // ausgelasteter Vorgang: keine Belastung mehr, weder im Ressourcenblatt noch gespeichert
        new PODispDispatchTask(new Vector<>(List.of(loRohbau)), PODispDispatchTask.PODispatchType.UNDISPATCH).executeAction();
        assertEquals(0, burdon(loRohbau, 22));
        // The refresh over the sheet's current time range is what brings the diagram to the
        // undispatched state.
        new PODispRefreshSplitRes(loResSheet, loResSheet.getTimeLine().getFirstTime(), loResSheet.getTimeLine().getLastTime()).executeAction();
        assertEquals(0, loResSheet.getDiagram(loMeier).getEntries().length);
        new PODispSaveProject((JPOInterfaceProject) loProject).executeAction();
        // TASK_RES_FK 2 is Meier on Rohbau (105): after the save it has no burden rows, while
        // Entwurf keeps its three.
        assertEquals(List.of(0L), query("SELECT COUNT(*) FROM T_BURDON WHERE TASK_RES_FK = 2"));
        assertEquals(List.of(0L), query("SELECT DISPATCHED FROM T_TASK WHERE TASK_ID = 105"));
        assertEquals(List.of(3L), query("SELECT COUNT(*) FROM T_BURDON WHERE TASK_RES_FK = 1"));
    }
}
