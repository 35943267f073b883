/*
 * Fills a Derby database through plain JDBC: projects with task trees, a template, resources
 * grouped under a team, target demands, a two-day system calendar, a capacity change and burdens.
 * It then installs a test server with a resource-manager context and a started report manager, and
 * fills Jasper reports by template name. Each test gets the report's text elements from
 * POReportTestSupport.texts and checks which names, numbers and dates appear, in what order and
 * how often. Tests that need a display are skipped when headless. The setup data are shared by all
 * tests, and one test changes the default time zone and restores it in finally.
 */
package de.eltevio.server.reportmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import de.eltevio.planout.common.DB.JPODBInterfaceZ;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.DB.PODBData;
import de.eltevio.planout.common.Visualisierung.Actions.POActionStartProjectReporting;
import de.eltevio.planout.common.Visualisierung.Dialog.PODialogSelectReportForView;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.po2.dataObject.PO2Project;
import de.eltevio.server.POEntityTestDatabase;
import de.eltevio.server.POTestRemoting;
import de.eltevio.server.POTestServer;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JasperPrint;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import reporttemplates.datasource.targetactual.POTargetActualScriptlet;

/**
 * Reports auf einer Derby-Datenbank mit Projekten (und einer Vorlage), Ressourcen (mit Typ,
 * Stundensätzen und Kategorien), Kalender und Belastungen: "Soll/Ist" aus der Datenbankverbindung,
 * die übrigen aus ihren Datenquellen (die für Oracle geschriebenen Proderm-Auslastungen nicht).
 */
class POReportDerbyTest {

    @TempDir
    static Path moDir;

    private static POEntityTestDatabase moDb;
    private static POTestServer moServer;
    private static POReportManager moManager;

    @BeforeAll
    static void setUp() throws Exception {
        moDb = new POEntityTestDatabase(moDir);
        // Uses the connection of the database interface that POEntityTestDatabase prepared, so the
        // rows go into the same database the reports query.
        Connection loCon = ((JPODBInterfaceZ) JPOGetDBInterface.getDBInstance()).getConnection();
        try (Statement loStmt = loCon.createStatement()) {
            loStmt.executeUpdate("INSERT INTO T_USER (USER_ID, USER_CLASS, PTS_LOGIN_NAME, SHORT_NAME) VALUES (910010, 'POSingleUser2', 'rep_meier', 'Meier')");
            // One column list is shared by all task inserts. Every VALUES tuple appended to it
            // must give its fifteen values in this order, ending with DISPATCHED.
            String lstrTask = "INSERT INTO T_TASK (TASK_ID, PROJECT_FK, PARENT_FK, RESPONSIBLE_FK, TEMPLATE, SHORT_NAME, ID_NO, TASK_TYPE, CONTROL_STATUS,"
                + " DEGREE_OF_COMPLETION, DATESTART_TARGET, DATEEND_TARGET, DATESTART_ACTUAL, DATEEND_ACTUAL, DISPATCHED) VALUES ";
            // A project row has PROJECT_FK equal to its own id and a null PARENT_FK. Its tasks
            // point to the project and to their parent task, which builds the tree that the
            // structure reports indent.
            loStmt.executeUpdate(lstrTask + "(910001, 910001, NULL, 910010, 0, 'Neubau', 'P-001', NULL, 0, 0.25, '2026-03-02 08:00:00', '2026-03-20 17:00:00', NULL, NULL, 0)");
            loStmt.executeUpdate(lstrTask + "(910002, 910001, 910001, 910010, 0, 'Planung', '1', 'Planung', 0, 0.5, '2026-03-02 08:00:00', '2026-03-06 17:00:00', '2026-03-02 08:00:00', NULL, 1)");
            loStmt.executeUpdate(lstrTask + "(910003, 910001, 910001, NULL, 0, 'Bau', '2', NULL, 0, 0.0, '2026-03-09 08:00:00', '2026-03-20 17:00:00', NULL, NULL, 0)");
            // Completion 1.0 and an actual end give the "100 %" and the actual date expected in
            // the target/actual report; Planung's 0.5 gives "50 %".
            loStmt.executeUpdate(lstrTask + "(910004, 910001, 910003, NULL, 0, 'Mauern', '2.1', 'Bau', 1, 1.0, '2026-03-09 08:00:00', '2026-03-13 17:00:00', '2026-03-09 08:00:00', '2026-03-12 17:00:00', 1)");
            loStmt.executeUpdate(lstrTask + "(910005, 910005, NULL, NULL, 0, 'Umbau', 'P-002', NULL, 0, 0.0, '2026-04-01 08:00:00', '2026-04-10 17:00:00', NULL, NULL, 0)");
            loStmt.executeUpdate(lstrTask + "(910006, 910005, 910005, NULL, 0, 'Abriss', '1', 'Bau', 0, 0.0, '2026-04-01 08:00:00', '2026-04-03 17:00:00', NULL, NULL, 0)");
            // TEMPLATE 1 on both rows; the tests expect neither name in any report.
            loStmt.executeUpdate(lstrTask + "(910007, 910007, NULL, NULL, 1, 'Vorlage', 'V-1', NULL, 0, 0.0, '2026-01-01 08:00:00', '2026-01-02 17:00:00', NULL, NULL, 0)");
            loStmt.executeUpdate(lstrTask + "(910008, 910007, 910007, NULL, 1, 'Vorlagenvorgang', '1', 'Bau', 0, 0.0, '2026-01-01 08:00:00', '2026-01-02 17:00:00', NULL, NULL, 0)");
            // Labor: Batch-Vorgang mit zwei Analytik-Vorgängen (einer als Meilenstein) und einer Probe
            loStmt.executeUpdate(lstrTask + "(910011, 910011, NULL, NULL, 0, 'Labor', 'P-003', NULL, 0, 0.0, '2026-05-04 08:00:00', '2026-05-29 17:00:00', NULL, NULL, 0)");
            loStmt.executeUpdate(lstrTask + "(910012, 910011, 910011, NULL, 0, 'Charge 1', '1', NULL, 0, 0.0, '2026-05-04 08:00:00', '2026-05-08 17:00:00', NULL, NULL, 0)");
            loStmt.executeUpdate(lstrTask + "(910013, 910011, 910012, NULL, 0, 'Analyse A', '1.1', 'Analytik', 0, 0.0, '2026-05-04 08:00:00', '2026-05-06 17:00:00', NULL, NULL, 0)");
            // Freigabe has the same start and end and the lower-case type 'analytik'; the analytic
            // report is still expected to list it, with only an end date.
            loStmt.executeUpdate(lstrTask + "(910014, 910011, 910012, NULL, 0, 'Freigabe', '1.2', 'analytik', 0, 0.0, '2026-05-07 12:00:00', '2026-05-07 12:00:00', NULL, NULL, 0)");
            loStmt.executeUpdate(lstrTask + "(910015, 910011, 910012, NULL, 0, 'Probe', '1.3', 'Probe', 0, 0.0, '2026-05-04 08:00:00', '2026-05-05 17:00:00', NULL, NULL, 0)");
            // The parent of the analytic tasks is marked as a batch; the analytic report shows its
            // name in each row.
            loStmt.executeUpdate("UPDATE T_TASK SET FREE1_CAT = 'Batch' WHERE TASK_ID = 910012");
            // Ressourcen: Team mit Meier und Schulz
            loStmt.executeUpdate("INSERT INTO T_RES (RES_ID, SHORT_NAME, LONG_NAME, PARENT_FK) VALUES (910101, 'Team', 'Bauteam', NULL),"
                + " (910102, 'Meier', 'Hans Meier', 910101), (910103, 'Schulz', NULL, 910101)");
            // Sollbedarf in Millisekunden: Planung 2 h + 1 h, Abriss 4 h
            loStmt.executeUpdate("INSERT INTO T_TASK_RES (TASK_RES_ID, TASK_FK, RES_FK, CAPACITY_TARGET) VALUES (910001, 910002, 100, 7200000), (910002, 910002, 101, 3600000), (910003, 910006, 100, 14400000)");
            // Systemkalender: Montag 04.05. und Dienstag 05.05.2026 je 8 h; Schulz hat am 05.05. eine aktive
            // Kapazitätsänderung; Meier ist mit 4 h und 10 h auf "Analyse A" belastet
            loStmt.executeUpdate("INSERT INTO PO2WORKCALENDAR2 (ID, SYSTEMCALENDAR) VALUES (910200, 1)");
            // Two working days, each from 08:00 to 16:00, that is 8 h or 480 minutes. A resource
            // working both days has 16 h in that week.
            loStmt.executeUpdate("INSERT INTO POWORKCALENDARDAY (ID, CALENDARFK, CALENDARDATE, INTERVALFROM, INTERVALTO, WORKINGDAY, WORKDAYNUMBER) VALUES"
                + " (910201, 910200, '2026-05-04 00:00:00', '2026-05-04 08:00:00', '2026-05-04 16:00:00', 1, 1),"
                + " (910202, 910200, '2026-05-05 00:00:00', '2026-05-05 08:00:00', '2026-05-05 16:00:00', 1, 2)");
            // The active change on the second day is why the tests expect resource 910103 to have
            // no capacity that day: 8 h in the week, and "keine Kapazität" in the daily report.
            loStmt.executeUpdate("INSERT INTO T_CAPACITY_CHANGE (CAPACITY_CHANGE_ID, RES_FK, CALENDAR_DAY_FK, ACTIVE) VALUES (910210, 910103, 910202, 1)");
            loStmt.executeUpdate("INSERT INTO T_TASK_RES (TASK_RES_ID, TASK_FK, RES_FK) VALUES (910004, 910013, 910102)");
            // BURDON counts minutes. 240 and 600 are 4 h and 10 h, or 50 % and 125 % of a
            // 480-minute day, and 14 h in the week.
            loStmt.executeUpdate("INSERT INTO T_BURDON (BURDON_ID, TASK_RES_FK, INTERVAL_FROM, BURDON) VALUES (910301, 910004, '2026-05-04 08:00:00', 240),"
                + " (910302, 910004, '2026-05-05 08:00:00', 600)");
            // Typ und Stundensätze: Meier Personal (20, Überstunden 30) und Hauptressource, Schulz Kfz
            loStmt.executeUpdate("UPDATE T_RES SET RESOURCE_TYPE = 'Personal', HOURLY_WAGE_RATE = 20, OVERTIME_HOURLY_WAGE_RATE = 30,"
                + " FREE1_CAT = 'Hauptressource', FREE2_CAT = '1' WHERE RES_ID = 910102");
            loStmt.executeUpdate("UPDATE T_RES SET RESOURCE_TYPE = 'Kfz' WHERE RES_ID = 910103");
            // Montage: Position Halle mit der Tätigkeit Verkabeln (Meier, Schulz) und der Vorgang Abnahme (Meier)
            loStmt.executeUpdate(lstrTask + "(910021, 910021, NULL, NULL, 0, 'Montage', 'P-004', 'Projektbezeichnung', 0, 0.0, '2026-05-04 08:00:00', '2026-05-08 17:00:00', NULL, NULL, 0)");
            loStmt.executeUpdate(lstrTask + "(910022, 910021, 910021, NULL, 0, 'Halle', '1', 'Position', 0, 0.0, '2026-05-04 08:00:00', '2026-05-05 17:00:00', NULL, NULL, 0)");
            loStmt.executeUpdate(lstrTask + "(910023, 910021, 910022, NULL, 0, 'Verkabeln', '1.1', 'T\u00e4tigkeit', 0, 0.0, '2026-05-04 08:00:00', '2026-05-05 17:00:00', NULL, NULL, 0)");
            loStmt.executeUpdate(lstrTask + "(910024, 910021, 910021, NULL, 0, 'Abnahme', '2', 'Vorgang', 0, 0.0, '2026-05-04 08:00:00', '2026-05-05 17:00:00', NULL, NULL, 0)");
            // Both resources work on the activity Verkabeln, while only resource 910102 is on
            // Abnahme.
            loStmt.executeUpdate("INSERT INTO T_TASK_RES (TASK_RES_ID, TASK_FK, RES_FK) VALUES (910005, 910023, 910102), (910006, 910023, 910103), (910007, 910024, 910102)");
            // Meier ist auch auf Abnahme (kein Batch darüber) eingeplant, ohne Stunden
            loStmt.executeUpdate("INSERT INTO T_BURDON (BURDON_ID, TASK_RES_FK, INTERVAL_FROM, BURDON) VALUES (910303, 910007, '2026-05-04 08:00:00', 0)");
            // ein Projekt ohne Vorgänge und ohne Solltermine
            loStmt.executeUpdate(lstrTask + "(910031, 910031, NULL, NULL, 0, 'Leer', 'P-005', NULL, 0, 0.0, NULL, NULL, NULL, NULL, 0)");
            // Labor und Montage sind eingelastet (Wochenreport und Wochenplan zeigen nur eingelastete)
            loStmt.executeUpdate("UPDATE T_TASK SET DISPATCHED = 1 WHERE PROJECT_FK IN (910011, 910021)");
        }
        // Commits only when auto-commit is off; without it the rows would not be visible to the
        // connections the reports use.
        if (!loCon.getAutoCommit()) {
            loCon.commit();
        }
        // der Server mit dem Ressourcen-Delegate, der die Ressourcen aus T_RES liest
        PODBData loDBData = JPOInterface.getInstance().getDBData();
        // The server is installed after the data exist and gets the client's DBData, so its
        // resource delegate reads the same T_RES rows.
        moServer = new POTestServer().install();
        moServer.setDBData(loDBData);
        moServer.setTestContext(new ClassPathXmlApplicationContext("de/eltevio/server/resourcemanager/resourcemanager-test-context.xml"));
        // Loads the status values before any report runs; the category/status test reads the
        // status mapping to get its expected text.
        JPOInterface.getInstance().getAppExtension().initStatusValues();
        moManager = POReportTestSupport.startedManager();
        // die Bean des Servers, wie der Kontext des Servers sie hat
        moServer.getApplicationContext().getBeanFactory().registerSingleton("POReportManager", moManager);
    }

    @AfterAll
    static void tearDown() {
        // Shut down in reverse order: the server context, then the server installation, then the
        // database.
        moServer.getApplicationContext().close();
        moServer.uninstall();
        moDb.close();
    }

    @Test
    void targetActualFromTheConnection() throws Exception {
        // SollIst.jasper needs no parameters; it reads from the database connection.
        JasperPrint loPrint = moManager.createReport("SollIst.jasper", new HashMap<>());
        assertNotNull(loPrint);
        List<String> loTexts = POReportTestSupport.texts(loPrint);
        assertTrue(loTexts.containsAll(List.of("Neubau", "Umbau", "Planung", "Bau", "Mauern", "Abriss")), loTexts.toString());
        assertFalse(loTexts.contains("Vorlagenvorgang"), loTexts.toString());
        POTargetActualScriptlet loScriptlet = new POTargetActualScriptlet();
        // Planung has two demands, 7200000 + 3600000 = 10800000 ms, which is 3 h; Abriss has
        // 14400000 ms, which is 4 h. The expected strings come from the scriptlet's own formatter.
        assertTrue(loTexts.contains(loScriptlet.createTimeAmountString(10800000L)), loTexts.toString());
        assertTrue(loTexts.contains(loScriptlet.createTimeAmountString(14400000L)), loTexts.toString());
        // "50 %" and "100 %" come from the completion of Planung and Mauern; the dates are
        // Neubau's target start and Mauern's actual end.
        assertTrue(loTexts.containsAll(List.of("50 %", "100 %", "02.03.2026", "12.03.2026")), loTexts.toString());
    }

    @Test
    void reportsChosenInTheClientAreFilledOnTheServer() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige (Swing)");
        // The dialog gets its report manager from the client context, so both listing and filling
        // reports go through remoting to the server bean.
        POTestRemoting loRemoting = new POTestRemoting();
        try (ClassPathXmlApplicationContext loClient = loRemoting.clientContext()) {
            // die Reportauswahl des Projekt-Kontextmenüs und der Ansicht, hier für Neubau und Labor
            PODialogSelectReportForView loDialog = new PODialogSelectReportForView(loClient.getBean(IPOReportManager.class),
                new LinkedHashSet<>(List.of(910001L, 910011L)));
            List<String> loIDs = new ArrayList<>();
            for (int i = 0; i < loDialog.getReportList().getModel().getSize(); i++) {
                loIDs.add(loDialog.getReportList().getModel().getElementAt(i).getIdentifier());
            }
            // The result is compared as a set, so the order in the list does not matter; only
            // these two reports are offered for projects.
            assertEquals(Set.of("Projektstruktur.jasper", "Kostenverlauf.jasper"), new HashSet<>(loIDs));

            loDialog.getReportList().setSelectedIndex(loIDs.indexOf("Projektstruktur.jasper"));
            List<String> loTexts = POReportTestSupport.texts(loDialog.createSelectedReport());
            // Two spaces of indent per tree level: "  1 - Charge 1" is a first-level task and "
            // 2.1 - Mauern" a second-level one.
            assertTrue(loTexts.containsAll(List.of("Neubau", "    2.1 - Mauern", "Labor", "  1 - Charge 1")), loTexts.toString());
            assertFalse(loTexts.contains("Umbau"), loTexts.toString());
            // Kostenverlauf rechnet für das letzte Projekt (Labor)
            loDialog.getReportList().setSelectedIndex(loIDs.indexOf("Kostenverlauf.jasper"));
            loTexts = POReportTestSupport.texts(loDialog.createSelectedReport());
            // (?s) lets .* match across the line breaks before the total; 300 is 80 + 220, as
            // worked out in costScheduleOfOneProject.
            assertTrue(loTexts.stream().anyMatch(t -> t.matches("(?s).*Gesamtkosten: 300[.,]00 \u20AC")), loTexts.toString());
            loDialog.dispose();
        } finally {
            // Stopped in finally so a failed assertion does not leave the remoting endpoint
            // running.
            loRemoting.stop();
        }
    }

    @Test
    void projectMenuOpensTheReportChoiceForItsProject() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige (Swing)");
        PO2Project loProject = new PO2Project();
        loProject.setID(910005);
        POActionStartProjectReporting loAction = new POActionStartProjectReporting();
        loAction.setSourceDiagram(new JPODjtDataDiagram(loProject, null));
        // The action runs on its own thread so the test can look for the dialog while the action
        // is still running; join waits for it once the dialog is disposed.
        Thread loMenu = new Thread(() -> loAction.actionPerformed(null));
        loMenu.start();
        PODialogSelectReportForView loDialog = null;
        // Polls all windows every 100 ms, at most 200 times (20 s), for a showing dialog of this
        // type.
        for (int i = 0; i < 200 && null == loDialog; i++) {
            Thread.sleep(100);
            loDialog = (PODialogSelectReportForView) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof PODialogSelectReportForView && w.isShowing()).findFirst().orElse(null);
        }
        assertNotNull(loDialog);
        for (int i = 0; i < loDialog.getReportList().getModel().getSize(); i++) {
            if ("Projektstruktur.jasper".equals(loDialog.getReportList().getModel().getElementAt(i).getIdentifier())) {
                loDialog.getReportList().setSelectedIndex(i);
            }
        }
        List<String> loTexts = POReportTestSupport.texts(loDialog.createSelectedReport());
        // The diagram carries only project 910005, so the structure shows Umbau and its task
        // Abriss but not Neubau.
        assertTrue(loTexts.containsAll(List.of("Umbau", "  1 - Abriss")) && !loTexts.contains("Neubau"), loTexts.toString());
        // Disposes the dialog on the event thread, then waits up to 10 s for the action's thread
        // to end.
        SwingUtilities.invokeAndWait(loDialog::dispose);
        loMenu.join(10000);
    }

    @Test
    void projectStructureOfOneProject() throws Exception {
        Map<String, Object> loParams = new HashMap<>();
        // projectIDs is a string of ids; here it selects only Neubau.
        loParams.put("projectIDs", "910001");
        List<String> loTexts = POReportTestSupport.texts(moManager.createReport("Projektstruktur.jasper", loParams));
        // Projekt, darunter seine Vorgänge mit Gliederungsnummer, eingerückt nach Ebene
        int liProject = loTexts.indexOf("Neubau");
        assertTrue(liProject >= 0, loTexts.toString());
        assertTrue(loTexts.indexOf("  1 - Planung") > liProject, loTexts.toString());
        assertTrue(loTexts.indexOf("  2 - Bau") > loTexts.indexOf("  1 - Planung"), loTexts.toString());
        assertTrue(loTexts.indexOf("    2.1 - Mauern") > loTexts.indexOf("  2 - Bau"), loTexts.toString());
        // These are Neubau's target start and Mauern's target end; Umbau and its task must not
        // appear.
        assertTrue(loTexts.containsAll(List.of("02.03.2026", "13.03.2026")), loTexts.toString());
        assertFalse(loTexts.contains("Umbau") || loTexts.contains("Abriss"), loTexts.toString());
    }

    @Test
    void analyticTasksInBatches() throws Exception {
        Map<String, Object> loParams = new HashMap<>();
        // SimpleDateFormat parses in the default zone, so the range starts at local midnight.
        loParams.put("startDate", new SimpleDateFormat("dd.MM.yyyy").parse("01.05.2026"));
        loParams.put("endDate", new SimpleDateFormat("dd.MM.yyyy").parse("31.05.2026"));
        List<String> loTexts = POReportTestSupport.texts(moManager.createReport("Analytik.jasper", loParams));
        // zwei Zeilen (das Projekt Leer ohne Termine wird übergangen): Analyse A mit Start und Ende,
        // der Meilenstein Freigabe nur mit Ende
        assertEquals(2, loTexts.stream().filter("Charge 1"::equals).count(), loTexts.toString());
        int liRow = loTexts.indexOf("Analyse A");
        // Each row reads project, batch, task, start, end, so the window runs from two texts
        // before the task name to three after it.
        assertEquals(List.of("Labor", "Charge 1", "Analyse A", "04.05.2026", "06.05.2026"), loTexts.subList(liRow - 2, liRow + 3));
        liRow = loTexts.indexOf("Freigabe");
        // As a milestone, Freigabe has an empty start cell.
        assertEquals(List.of("Labor", "Charge 1", "Freigabe", "", "07.05.2026"), loTexts.subList(liRow - 2, liRow + 3));
        assertFalse(loTexts.contains("Probe") || loTexts.contains("Planung"), loTexts.toString());
    }

    @Test
    void weekLoadPerResourceAndWeek() throws Exception {
        // Starts from the template's default parameters, so every other required value is set;
        // only the quarter range is narrowed to 2.
        Map<String, Object> loParams = moManager.getReportParameterInfo("Wochenauslastung.jasper").getDefaultValues();
        loParams.put("startQuarter", 2);
        loParams.put("endQuarter", 2);
        List<String> loTexts = POReportTestSupport.texts(moManager.createReport("Wochenauslastung.jasper", loParams));
        // 2. Quartal 2026: Wochen ab Montag 30.03. bis zur Woche ab 29.06., je Ressource eine Zeile;
        // Kapazität und Belastung (Stunden) nur in der Woche ab 04.05.
        for (String lstrRes : List.of("Team", "Meier", "Schulz")) {
            // Fourteen Monday-based weeks per resource, from the week containing the quarter's
            // first day through the last Monday in the quarter.
            assertEquals(14, loTexts.stream().filter(lstrRes::equals).count(), loTexts.toString());
        }
        // Three rows for the first week, one per resource.
        assertEquals(3, loTexts.stream().filter("30.03.2026"::equals).count(), loTexts.toString());
        assertEquals(3, loTexts.stream().filter("29.06.2026"::equals).count(), loTexts.toString());
        // Accepts either decimal separator, since the format depends on the locale.
        assertTrue(loTexts.contains("0,0") || loTexts.contains("0.0"), loTexts.toString());
        // Zeile: Name, Woche, Montag, Kapazität, Belastung
        assertEquals(List.of("16,0", "14,0"), weekRow(loTexts, "Meier", "04.05.2026"), loTexts.toString());
        assertEquals(List.of("24,0", "0,0"), weekRow(loTexts, "Team", "04.05.2026"), loTexts.toString());
        assertEquals(List.of("8,0", "0,0"), weekRow(loTexts, "Schulz", "04.05.2026"), loTexts.toString());

        // nur Hauptressourcen (FREE1_CAT "Hauptressource"): Meier
        loParams.put("useOnlyKeyRessources", Boolean.TRUE);
        loTexts = POReportTestSupport.texts(moManager.createReport("Wochenauslastung.jasper", loParams));
        assertEquals(14, loTexts.stream().filter("Meier"::equals).count(), loTexts.toString());
        assertFalse(loTexts.contains("Team") || loTexts.contains("Schulz"), loTexts.toString());
    }

    @Test
    void weekLoadInCentralEuropeanTime() throws Exception {
        Map<String, Object> loParams = moManager.getReportParameterInfo("Wochenauslastung.jasper").getDefaultValues();
        loParams.put("startQuarter", 2);
        loParams.put("endQuarter", 2);
        TimeZone loZone = TimeZone.getDefault();
        // The default zone is JVM-wide. It is restored in finally so later tests do not run in
        // Berlin time.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            List<String> loTexts = POReportTestSupport.texts(moManager.createReport("Wochenauslastung.jasper", loParams));
            // Tage um Mitternacht Ortszeit: keine Woche mehr vor dem 30.03., die Belastung in der Woche ab 04.05.
            assertEquals(14, loTexts.stream().filter("Meier"::equals).count(), loTexts.toString());
            // The same 16 h and 14 h as in the default zone, so the week boundaries do not move
            // the burden.
            assertEquals(List.of("16,0", "14,0"), weekRow(loTexts, "Meier", "04.05.2026"), loTexts.toString());
        } finally {
            TimeZone.setDefault(loZone);
        }
    }

    /** Kapazität und Belastung der Zeile der Ressource in der Woche ab pstrMonday, Dezimalkomma */
    private static List<String> weekRow(List<String> poTexts, String pstrRes, String pstrMonday) {
        // The bound i + 4 keeps the five-text window inside the list. A match needs the name at i
        // and the Monday two places on, with the week number between them. The decimal point is
        // replaced by a comma so both locales compare alike. An empty result makes the caller's
        // assertEquals fail and print the texts.
        for (int i = 0; i + 4 < poTexts.size(); i++) {
            if (pstrRes.equals(poTexts.get(i)) && pstrMonday.equals(poTexts.get(i + 2))) {
                return List.of(poTexts.get(i + 3).replace('.', ','), poTexts.get(i + 4).replace('.', ','));
            }
        }
        return List.of();
    }

    @Test
    void workLoadPerResourceAndDay() throws Exception {
        // useLongnames shows long names; resource 910103 has none, so its short name is expected.
        Map<String, Object> loParams = moManager.getReportParameterInfo("Auslastung.jasper").getDefaultValues();
        loParams.put("startDate", new SimpleDateFormat("dd.MM.yyyy").parse("04.05.2026"));
        loParams.put("endDate", new SimpleDateFormat("dd.MM.yyyy").parse("05.05.2026"));
        loParams.put("useLongnames", Boolean.TRUE);
        List<String> loTexts = POReportTestSupport.texts(moManager.createReport("Auslastung.jasper", loParams));
        // zwei Tage, je Ressource (Langname, sonst Kurzname) eine Zeile; Meier 4 h und 10 h von 8 h,
        // Schulz am 05.05. ohne Kapazität, das Team (Meier und Schulz) ohne eigene Belastung
        for (String lstrRes : List.of("Bauteam", "Hans Meier", "Schulz")) {
            assertEquals(2, loTexts.stream().filter(lstrRes::equals).count(), loTexts.toString());
        }
        // Only resource 910103 on the second day has no capacity.
        assertEquals(1, loTexts.stream().filter("keine Kapazität"::equals).count(), loTexts.toString());
        // 50 % is 240/480 on the first day and 125 % is 600/480 on the second. The three 0.0 %
        // values are the team on both days and resource 910103 on the first day.
        assertEquals(1, loTexts.stream().filter(t -> t.matches("50[,.]0 %")).count(), loTexts.toString());
        assertEquals(1, loTexts.stream().filter(t -> t.matches("125[,.]0 %")).count(), loTexts.toString());
        assertEquals(3, loTexts.stream().filter(t -> t.matches("0[,.]0 %")).count(), loTexts.toString());

        // resourceIDs narrows the report to resource 910102.
        loParams.put("resourceIDs", "910102");
        loTexts = POReportTestSupport.texts(moManager.createReport("Auslastung.jasper", loParams));
        assertEquals(2, loTexts.stream().filter("Hans Meier"::equals).count(), loTexts.toString());
        assertFalse(loTexts.contains("Schulz") || loTexts.contains("Bauteam"), loTexts.toString());
    }

    @Test
    void workLoadWithoutLongNameFlag() throws Exception {
        Map<String, Object> loParams = new HashMap<>();
        loParams.put("startDate", new SimpleDateFormat("dd.MM.yyyy").parse("04.05.2026"));
        loParams.put("endDate", new SimpleDateFormat("dd.MM.yyyy").parse("05.05.2026"));
        // Without the template's default values or the flag, short names are shown.
        List<String> loTexts = POReportTestSupport.texts(moManager.createReport("Auslastung.jasper", loParams));
        // ohne den Parameter useLongnames die Kurznamen
        assertEquals(2, loTexts.stream().filter("Meier"::equals).count(), loTexts.toString());
    }

    @Test
    void projectStructureWithCategoryAndStatus() throws Exception {
        // Skips the test when the template has no parameter info; otherwise getDefaultValues below
        // would fail on null.
        assumeTrue(null != moManager.getReportParameterInfo("ProjektstrukturKategorieStatus.jasper"),
            "template not compiled (its data source classes are left out of the build)");
        Map<String, Object> loParams = moManager.getReportParameterInfo("ProjektstrukturKategorieStatus.jasper").getDefaultValues();

        List<String> loTexts = POReportTestSupport.texts(moManager.createReport("ProjektstrukturKategorieStatus.jasper", loParams));
        // Projekte nach ID_NO, ohne Vorlage; je Projekt seine untersten Vorgänge
        assertTrue(loTexts.indexOf("Neubau") >= 0 && loTexts.indexOf("Neubau") < loTexts.indexOf("Umbau"), loTexts.toString());
        assertFalse(loTexts.contains("Vorlage") || loTexts.contains("Vorlagenvorgang"), loTexts.toString());
        // Leading spaces mark tree depth. "3.0" and "4.0" match the 3 h and 4 h target demands of
        // Planung and Abriss.
        assertTrue(loTexts.containsAll(List.of("Meier", "Planung", "  Mauern", " Bau", "Abriss", "50 % ", "100 % ", "3.0", "4.0")), loTexts.toString());
        // Takes the text for status 50 from the mapping instead of writing it here.
        String lstrOpen = JPOInterface.getInstance().getAppExtension().getStatusMapping().getStausText(50L);
        assertTrue(loTexts.contains(lstrOpen), loTexts.toString());

        // nur Kategorie Bau ohne abgeschlossene Vorgänge: Mauern (100 %) fällt weg, Neubau hat dann keinen Vorgang mehr
        loParams.put("Categories", "'Bau'");
        loParams.put("pFinishedTasks", Boolean.FALSE);
        loTexts = POReportTestSupport.texts(moManager.createReport("ProjektstrukturKategorieStatus.jasper", loParams));
        assertTrue(loTexts.containsAll(List.of("Umbau", "Abriss")), loTexts.toString());
        assertFalse(loTexts.contains("Neubau") || loTexts.contains("Planung") || loTexts.contains("  Mauern"), loTexts.toString());
        // Abriss appears exactly once, so it is not repeated under any grouping.
        assertEquals(1, loTexts.stream().filter("Abriss"::equals).count(), loTexts.toString());
    }

    /** Die Kalenderwoche (Standard-Locale, wie die Datenquellen rechnen) des Montags 04.05.2026 */
    private static Map<String, Object> weekOfMay4() {
        // GregorianCalendar uses the default locale's first weekday and first-week rule, so the
        // week number matches what the data sources compute.
        GregorianCalendar loCal = new GregorianCalendar(2026, Calendar.MAY, 4);
        Map<String, Object> loParams = new HashMap<>();
        loParams.put("week", loCal.get(Calendar.WEEK_OF_YEAR));
        loParams.put("year", 2026);
        return loParams;
    }

    @Test
    void costScheduleOfOneProject() throws Exception {
        Map<String, Object> loParams = new HashMap<>();
        loParams.put("projectIDs", "910011");
        List<String> loTexts = POReportTestSupport.texts(moManager.createReport("Kostenverlauf.jasper", loParams));
        // Labor 04.05.-29.05. je Tag eine Zeile; Meier: 04.05. 4 h x 20 = 80, 05.05. 8 h x 20 + 2 h x 30 = 220, kumuliert
        assertEquals(1, loTexts.stream().filter(t -> t.matches("80[.,]00")).count(), loTexts.toString());
        // Labor spans 26 days. Day one costs 4 h × 20 = 80. Day two adds 8 h × 20 + 2 h × 30 =
        // 220, for 300 in total, and every later day repeats 300: 25 rows.
        assertEquals(25, loTexts.stream().filter(t -> t.matches("300[.,]00")).count(), loTexts.toString());
        assertTrue(loTexts.stream().anyMatch(t -> t.matches("(?s).*Gesamtkosten: 300[.,]00 \u20AC")), loTexts.toString());
    }

    @Test
    void resourcePlanOfPersonalAndKfz() throws Exception {
        List<String> loTexts = POReportTestSupport.texts(moManager.createReport("Ressourcenplan.jasper", weekOfMay4()));
        // nur das Projekt Montage; Tätigkeit Verkabeln Mo-Sa der ersten Woche, Ressourcen nur an Tagen mit Kapazität
        assertEquals(6, loTexts.stream().filter("Verkabeln"::equals).count(), loTexts.toString());
        assertEquals(6, loTexts.stream().filter("Halle"::equals).count(), loTexts.toString());
        // Both resources are joined by a line break on days when both have capacity. Resource
        // 910102 stands alone only once, on the day 910103 has none.
        assertTrue(loTexts.contains("Meier\nSchulz") || loTexts.contains("Schulz\nMeier"), loTexts.toString());
        assertEquals(1, loTexts.stream().filter("Meier"::equals).count(), loTexts.toString());
        assertFalse(loTexts.contains("Abnahme") || loTexts.contains("Labor"), loTexts.toString());
        // die Tage in ihrer Folge (die Datenquelle stellt jedem Tagesnamen seinen Index voran)
        List<String> loWeek = List.of("Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag");
        // The filter keeps the report's order, so this checks that the days appear in weekday
        // order.
        assertEquals(loWeek, loTexts.stream().filter(loWeek::contains).toList(), loTexts.toString());
    }

    @Test
    void weekReportOfPersonalWithLoad() throws Exception {
        List<String> loTexts = POReportTestSupport.texts(moManager.createReport("Wochenreport.jasper", weekOfMay4()));
        // Vorgang Abnahme (2. Kind von Montage) an sieben Tagen; Meier 240 bzw. 600 von 480 Minuten
        assertEquals(7, loTexts.stream().filter("2 Abnahme"::equals).count(), loTexts.toString());
        assertEquals(7, loTexts.stream().filter("P-004"::equals).count(), loTexts.toString());
        // 240 and 600 of 480 minutes give 50 % and 125 %. The activity and the other resource are
        // not expected, since only the task Abnahme is listed.
        assertTrue(loTexts.containsAll(List.of("Meier (50%)", "Meier (125%)")), loTexts.toString());
        assertFalse(loTexts.stream().anyMatch(t -> t.contains("Verkabeln") || t.contains("Schulz")), loTexts.toString());
        // die Tage in ihrer Folge, Montag 04.05. bis Sonntag 10.05.
        assertEquals(List.of("04.05.", "05.05.", "06.05.", "07.05.", "08.05.", "09.05.", "10.05."), loTexts.stream()
            .filter(t -> t.matches(".* \\d\\d\\.05\\.")).map(t -> t.substring(t.length() - 6)).toList(), loTexts.toString());
    }

    @Test
    void weekPlanOfMainResources() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige (Swing)");
        JasperPrint loPrint = moManager.createReport("Wochenplan.jasper", weekOfMay4());
        // je Woche eine Seite (Bild) für die Hauptressourcen mit Vorgängen: Meier (Analyse A im Batch
        // Charge 1, Abnahme ohne Batch) nur in der ersten Woche
        long llImages = loPrint.getPages().stream().flatMap(p -> p.getElements().stream()).filter(e -> e instanceof JRPrintImage).count();
        assertEquals(1, llImages);
    }
}
