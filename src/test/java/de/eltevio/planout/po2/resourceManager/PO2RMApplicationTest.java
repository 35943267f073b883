/*
 * Runs the resource manager client against a test server inside the same JVM. start() builds a
 * Derby test database and seeds a system calendar, one company and three resources through the
 * server's Spring beans. It then exports the server interfaces over a test HTTP server, writes a
 * client ini file pointing at that port, runs PO2RMApplication.main on a daemon thread and logs on
 * through the dialog. Client and server share the static running application, so each exported
 * bean is wrapped by serverSide, which swaps the server in for the length of a call under the
 * class lock; settle() enqueues under the same lock. The tests run in fixed order on shared state
 * and depend on what earlier ones left.
 */
package de.eltevio.planout.po2.resourceManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.common.gui.OCPasswordField;
import de.eltevio.common.gui.OCTextfield;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.DB.PODBData;
import de.eltevio.planout.common.DB.PODBDataDerbyClient;
import de.eltevio.planout.common.DB.PODBInterfaceNativeCommon;
import de.eltevio.planout.common.Visualisierung.Dialog.POServerLogOn;
import de.eltevio.planout.common.Visualisierung.JPOIniInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.dataObject.POResourceCompany;
import de.eltevio.planout.common.dataObject.POWorkCalendarDay;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.util.POOSSupport;
import de.eltevio.planout.license.POLicenseData;
import de.eltevio.planout.po2.dataObject.PO2Resource;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.planout.poClient.POSwingTestSupport;
import de.eltevio.planout.poClient.POTestHttpServer;
import de.eltevio.planout.poClient.POTestServerMain;
import de.eltevio.planout.ressourceManager.dispatcher.PORMDeleteResourceCompanyDispatchAction;
import de.eltevio.planout.ressourceManager.dispatcher.PORMDeleteResourceDispatchAction;
import de.eltevio.planout.ressourceManager.dispatcher.PORMReloadCapacityAction;
import de.eltevio.planout.ressourceManager.dispatcher.PORMSaveResourceAction;
import de.eltevio.planout.ressourceManager.dispatcher.PORMSaveResourceCompany;
import de.eltevio.planout.ressourceManager.gui.PORessourceManagerFrame;
import de.eltevio.planout.ressourceManager.gui.models.PORMCapacityTableModel;
import de.eltevio.planout.ressourceManager.gui.models.POResourceTreeModel;
import de.eltevio.planout.ressourceManager.workcalendar.action.POActionEditWorkingTime;
import de.eltevio.planout.ressourceManager.workcalendar.action.POActionRefreshWorkcalendarManager;
import de.eltevio.planout.ressourceManager.workcalendar.disp.PODispDuplicateCalendar;
import de.eltevio.planout.ressourceManager.workcalendar.disp.PODispEditWorkingTime;
import de.eltevio.planout.ressourceManager.workcalendar.disp.PODispSaveWorkcalendarAction;
import de.eltevio.server.POEntityTestDatabase;
import de.eltevio.server.POTestServer;
import de.eltevio.server.calendarmanager.IPOCalendarManager;
import de.eltevio.server.config.IPODbConfigService;
import de.eltevio.server.config.PODbConfigService;
import de.eltevio.server.lockmanager.IPOLockmanager;
import de.eltevio.server.main.IPOServerMainInterfaceLegacy;
import de.eltevio.server.resourcemanager.IPOCapacityManager;
import de.eltevio.server.resourcemanager.IPOResourceManagerLegacy;
import de.eltevio.server.usermanager.IPOUsermanager;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Der Ressourcenmanager als Client: PO2RMApplication.main meldet sich (Anmeldedialog) beim Server
 * der Tests an, dessen Ressourcen-, Kapazitäts-, Kalender-, Benutzer- und Lockmanager auf Derby
 * laufen und per HTTP-Invoker erreichbar sind; die Lizenz kommt aus dem Testcode
 * (POTestServerMain). Danach die Aufgaben des Fensters über seine Dispatch-Aktionen.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PO2RMApplicationTest {

    @TempDir
    static Path moDir;

    private static POEntityTestDatabase moDb;
    private static POTestServer moServer;
    private static POTestHttpServer moHttp;
    private static POSwingTestSupport.NoExit moNoExit;
    private static JPOInterface moPrevious;
    /**
     * Replaced in test 6 by the frame created after dispose; stop() disposes whichever frame is
     * current.
     */
    private static PORessourceManagerFrame moFrame;
    /**
     * IDs of the seeded records; Werk has no parent and belongs to Bau AG, and Kran sits under
     * Werk with no company.
     */
    private static long mlWerk;
    private static long mlKran;
    private static long mlBauAG;

    /** Setzt die laufende Anwendung (ein Client startet nur ohne). */
    private static final class POApp extends PO2RMApplication {
        private POApp() {
            super(null);
        }

        /**
         * Writes the inherited static mJPOInterface directly: null before main, the server during
         * a server call, and the previous instance in stop().
         */
        static void set(JPOInterface poInterface) {
            mJPOInterface = poInterface;
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // Headless runs are skipped before moDb is set, so stop() returns at once.
        assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige (Xvfb)");
        JOCErrorHandler.mbDeactivateMessages = false;
        moDb = new POEntityTestDatabase(moDir);
        // The database data and the running instance are taken from what the test database set up.
        // The server gets the same database data, and stop() puts the instance back.
        PODBData loDBData = JPOInterface.getInstance().getDBData();
        moPrevious = JPOInterface.getInstance();
        moServer = new POTestServer().install();
        moServer.setDBData(loDBData);
        moServer.setTestContext(new ClassPathXmlApplicationContext("de/eltevio/planout/po2/resourceManager/rm-test-context.xml"));
        ClassPathXmlApplicationContext loCtx = moServer.getApplicationContext();
        // Seed data goes straight to the server beans, without HTTP or the proxy. Bagger is placed
        // under Werk with Bau AG, so Werk ends up with two children and the company is in use. 0
        // stands for no parent or no company.
        loCtx.getBean(IPOCalendarManager.class).createSystemCalendar();
        IPOResourceManagerLegacy loRes = loCtx.getBean(IPOResourceManagerLegacy.class);
        POResourceCompany loCompany = new POResourceCompany();
        loCompany.setShortName("Bau AG");
        mlBauAG = loRes.addResourceCompany(loCompany, "test").getID();
        mlWerk = loRes.writeResource(resource("Werk", 0L, mlBauAG), "test").getID();
        mlKran = loRes.writeResource(resource("Kran", mlWerk, 0L), "test").getID();
        loRes.writeResource(resource("Bagger", mlWerk, mlBauAG), "test");

        // The main server interface is served by POTestServerMain, which brings the licence, and
        // the config service by a new PODbConfigService. All other beans come from the context and
        // are wrapped by serverSide.
        moHttp = new POTestHttpServer().export(IPOServerMainInterfaceLegacy.class, new POTestServerMain())
                .export(IPOCalendarManager.class, serverSide(IPOCalendarManager.class, loCtx))
                .export(IPOResourceManagerLegacy.class, serverSide(IPOResourceManagerLegacy.class, loCtx))
                .export(IPOCapacityManager.class, serverSide(IPOCapacityManager.class, loCtx))
                .export(IPOUsermanager.class, serverSide(IPOUsermanager.class, loCtx))
                .export(IPOLockmanager.class, serverSide(IPOLockmanager.class, loCtx))
                .export(IPODbConfigService.class, serverSide(IPODbConfigService.class, new PODbConfigService())).start();
        Files.writeString(new File(POOSSupport.getPlanoutApplicationDirectory(), JPOInterface.CLIENT_INI_FILE).toPath(),
                "[SERVER]\nSERVER_LISTE=127.0.0.1\nRMIPORT=" + moHttp.getPort() + "\nCONTEXT=planout\n");

        // Turns System.exit inside main into a SecurityException on that thread, which is caught
        // below, so the test JVM keeps running.
        moNoExit = POSwingTestSupport.NoExit.install();
        // Per the class comment, a client starts only when no application is set.
        POApp.set(null);
        Thread loMain = new Thread(() -> {
            try {
                PO2RMApplication.main(new String[0]);
            } catch (SecurityException ex) {
                // System.exit
            }
        }, "PO2RMApplication.main");
        // A daemon thread cannot keep the JVM alive if main is still blocked at the end.
        loMain.setDaemon(true);
        loMain.start();

        // Waits up to 60 seconds for the logon dialog; the fields are filled on the event thread
        // and the dialog is confirmed with OK.
        POServerLogOn loLogOn = waitFor(POServerLogOn.class);
        SwingUtilities.invokeAndWait(() -> {
            POSwingTestSupport.find(loLogOn, OCTextfield.class).setText("admin");
            POSwingTestSupport.find(loLogOn, OCPasswordField.class).setText("geheim");
        });
        POSwingTestSupport.press(loLogOn, "OK");
        // The logon counts as done once the frame singleton exists, is showing and the tree model
        // holds all three seeded resources, within 60 seconds.
        waitUntil(() -> PORessourceManagerFrame.existsInstance() && PORessourceManagerFrame.getInstance().isShowing()
                && POResourceTreeModel.getInstance().getAllResources().length == 3, 60);
        moFrame = PORessourceManagerFrame.getInstance();
    }

    @AfterAll
    static void stop() {
        if (null == moDb) {
            return;
        }
        if (null != moFrame) {
            // Teardown runs in reverse order: the dispatcher and the frame, then the previous
            // instance, then NoExit, the HTTP server and the database.
            JPOInterface.getInstance().getDispatcher().stop();
            moFrame.dispose();
        }
        POApp.set(moPrevious);
        if (null != moNoExit) {
            moNoExit.uninstall();
        }
        moHttp.stop();
        moDb.close();
    }

    /**
     * Die Bean des Servers; Client und Server laufen hier in einem Prozess, darum ist während
     * eines Aufrufs der Server die laufende Anwendung (wie in seinem eigenen Prozess).
     */
    private static <T> T serverSide(Class<T> poInterface, ClassPathXmlApplicationContext poCtx) {
        // The bean is looked up by type, so the context must hold exactly one bean for each
        // interface.
        return serverSide(poInterface, poCtx.getBean(poInterface));
    }

    /**
     * Wartet, bis der Dispatcher des Clients abgearbeitet hat, was in ihm steht (z.B. das
     * Aktualisieren nach einer Aktion des Fensters), und die Oberfläche, was er ihr übergab: ein
     * Client-Thread, der neben einem Serveraufruf eines anderen läuft, sähe den Server als laufende
     * Anwendung (serverSide).
     */
    @BeforeEach
    void settle() throws Exception {
        // zweimal: die zweite Runde wartet auch auf das, was die laufende Aktion noch einstellte
        // (das Aktualisieren nach PORessourceManagerFrame.dispatch)
        for (int i = 0; i < 2; i++) {
            CountDownLatch loDone = new CountDownLatch(1);
            // Under the lock serverSide holds during a server call, getInstance returns the client
            // and not the server that was swapped in.
            synchronized (PO2RMApplicationTest.class) {
                JPOInterface.getInstance().addTodoAction(loDone::countDown, false);
            }
            assertTrue(loDone.await(60, TimeUnit.SECONDS));
        }
        // Posting an empty task and waiting for it flushes the events the dispatcher handed to the
        // event thread.
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static <T> T serverSide(Class<T> poInterface, T poBean) {
        // The proxy runs each call under the class lock: it remembers the current instance, sets
        // the server, invokes the bean and restores the remembered instance in finally, even when
        // the call fails. The lock also serializes concurrent server calls.
        return poInterface.cast(Proxy.newProxyInstance(poInterface.getClassLoader(), new Class<?>[] { poInterface }, (p, m, a) -> {
            synchronized (PO2RMApplicationTest.class) {
                JPOInterface loClient = JPOInterface.getInstance();
                POApp.set(moServer);
                try {
                    return m.invoke(poBean, a);
                } catch (InvocationTargetException ex) {
                    // Unwraps reflection's wrapper so the caller sees the bean's own exception, as
                    // it would from a direct call.
                    throw ex.getCause();
                } finally {
                    POApp.set(loClient);
                }
            }
        }));
    }

    /**
     * Pass 0L for no parent or no company, as the seed data does.
     */
    private static PO2Resource resource(String pstrName, long plParent, long plCompany) {
        PO2Resource loRes = new PO2Resource();
        loRes.setShortName(pstrName);
        loRes.setParentID(plParent);
        loRes.setCompanyFK(plCompany);
        return loRes;
    }

    /**
     * Polls every window 600 times at 100 ms intervals, which is 60 seconds, and returns the first
     * showing window of the type.
     */
    private static <T extends Window> T waitFor(Class<T> poType) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            for (Window loWindow : Window.getWindows()) {
                if (poType.isInstance(loWindow) && loWindow.isShowing()) {
                    return poType.cast(loWindow);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("kein Fenster " + poType.getSimpleName());
    }

    private static void waitUntil(BooleanSupplier poCondition, int piSeconds) throws InterruptedException {
        // The condition is checked before each sleep, so a condition that is already true returns
        // at once; piSeconds 20 gives 200 polls of 100 ms.
        for (int i = 0; i < piSeconds * 10; i++) {
            if (poCondition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("Bedingung nicht erfüllt");
    }

    /**
     * Führt die Aktion aus wie der Dispatcher; die Meldungen ihrer Fehler (leer: gelungen).
     */
    private static List<String> run(OCDispatchActionBase poAction) {
        // The action runs on the calling thread and not through the dispatcher. String.valueOf
        // turns a failure with no message into "null", which still counts as a failure.
        List<String> loFailures = new ArrayList<>();
        poAction.addFailListener(e -> loFailures.add(String.valueOf(e.getMessage())));
        poAction.executeAction();
        return loFailures;
    }

    private static JPOInterfaceResource read(String pstrShortName) {
        // Linear search over all resources read from the server; the first match by short name
        // wins, and null means none.
        for (JPOInterfaceResource loRes : JPOInterface.getInstance().readAllResources()) {
            if (pstrShortName.equals(loRes.getShortName())) {
                return loRes;
            }
        }
        return null;
    }

    private static POResourceCompany company(long plID) throws Exception {
        // Fetches the companies from the server on every call and matches by ID; null means the
        // company is gone.
        for (POResourceCompany loCompany : JPOInterface.getInstance().getBeanAccess().getResourceDelegate().getAllResourceCompanys()) {
            if (loCompany.getID() == plID) {
                return loCompany;
            }
        }
        return null;
    }

    /** Wartet auf die Meldung, die das Fenster zeigt, und schließt sie. */
    private static String message() throws Exception {
        // Only works if the message was raised on another thread, such as the dispatcher or an
        // extra thread, because the dialog is waited for here.
        JDialog loDialog = POSwingTestSupport.waitForOptionPane();
        String lstrMessage = POSwingTestSupport.message(loDialog);
        POSwingTestSupport.press(loDialog, "OK");
        return lstrMessage;
    }

    private static DefaultMutableTreeNode node(long plResourceID) {
        // The tree model is keyed by the resource ID as a string. The last component of the first
        // path is the node; null means the resource is not in the tree.
        List<TreePath> loPaths = POResourceTreeModel.getInstance().getPaths(Set.of(String.valueOf(plResourceID)));
        return loPaths.isEmpty() ? null : (DefaultMutableTreeNode) loPaths.get(0).getLastPathComponent();
    }

    @Test
    @Order(1)
    void mainOpensFrameWithResourceTree() throws Exception {
        // After logon the running instance is the client application, with the licence owner from
        // POTestServerMain and the logged-on user.
        assertTrue(JPOInterface.getInstance() instanceof PO2RMApplication);
        assertEquals("Testfirma", JPOInterface.getInstance().getLicenceOwnerName());
        assertEquals("admin", JPOInterface.getInstance().getActUserName());
        assertNotEquals(0L, JPOInterface.DEFAULT_CALENDAR);
        // die Datenbankdaten kommen vom Server: Derby als Netzwerk-Client
        assertTrue(JPOInterface.getInstance().existsDBData() instanceof PODBDataDerbyClient);
        assertTrue(JPOInterface.getInstance().existsDBData().getDBInfo().mUrl.startsWith("jdbc:derby://"));

        DefaultMutableTreeNode loWerk = node(mlWerk);
        // Werk holds Kran and Bagger, and its label carries its company in brackets, as in "Werk
        // (Bau AG)".
        assertEquals(2, loWerk.getChildCount());
        assertEquals("Werk (Bau AG)", POResourceTreeModel.getInstance().getText(loWerk.getUserObject()));
        assertEquals("Bau AG", POResourceTreeModel.getInstance().getText(POResourceTreeModel.getInstance().getCompanyNode().getFirstLeaf().getUserObject()));

        JTree loTree = moFrame.getResourceTree();
        SwingUtilities.invokeAndWait(() -> {
            // getRowCount is read again on each pass, so rows added by expanding are visited and
            // expanded too, which reaches the whole tree.
            for (int i = 0; i < loTree.getRowCount(); i++) {
                loTree.expandRow(i);
            }
            // Selecting Kran must load it into the frame's capacity model.
            loTree.setSelectionPath(new TreePath(node(mlKran).getPath()));
        });
        assertEquals(mlKran, moFrame.getCapacityModel().getResource().getID());
    }

    @Test
    @Order(2)
    void resourceCreateEditDeleteAndRefusedDelete() throws Exception {
        // A second "Kran" under Werk is stored as "Kran (1)"; the action's moResource carries the
        // stored name.
        PO2Resource loNew = resource("Kran", mlWerk, 0L);
        PORMSaveResourceAction loSave = new PORMSaveResourceAction(loNew);
        assertEquals(List.of(), run(loSave));
        assertEquals("Kran (1)", loSave.moResource.getShortName());
        JPOInterfaceResource loSaved = read("Kran (1)");
        long llID = loSaved.getID();
        // Checks directly in T_RES that UPDATEDBY is the logged-on user "admin" and not "test",
        // which the seeding used.
        try (PreparedStatement loStmt = ((PODBInterfaceNativeCommon) JPOGetDBInterface.getDBInstance()).getConnection()
                .prepareStatement("SELECT UPDATEDBY FROM T_RES WHERE RES_ID = ?")) {
            loStmt.setLong(1, llID);
            try (ResultSet loRs = loStmt.executeQuery()) {
                assertTrue(loRs.next());
                assertEquals("admin", loRs.getString(1));
            }
        }

        // Renaming through the same action keeps the ID.
        loSaved.setShortName("Kran 2");
        assertEquals(List.of(), run(new PORMSaveResourceAction(loSaved)));
        assertEquals(llID, read("Kran 2").getID());

        assertEquals(List.of(), run(new PORMDeleteResourceDispatchAction(loSaved)));
        assertEquals(null, read("Kran 2"));

        // ein abgelehntes Löschen meldet keinen Erfolg
        PORMDeleteResourceDispatchAction loRefused = new PORMDeleteResourceDispatchAction(loSaved);
        loRefused.addSuccessListener(e -> fail("Erfolg gemeldet"));
        assertEquals(1, run(loRefused).size());

        // noch einmal: der Server lehnt ab, das Fenster zeigt seine Meldung
        moFrame.dispatch(new PORMDeleteResourceDispatchAction(loSaved), true);
        assertEquals(JPOMessages.getString("POResourceDelegateImpl.Ress_could_not_deleted")
                + JPOMessages.getString("POResourceDelegateImpl.Ress_could_not_deleted2"), message());
    }

    @Test
    @Order(3)
    void companyCreateEditDeleteAndRefusedDelete() throws Exception {
        POResourceCompany loCompany = new POResourceCompany();
        loCompany.setShortName("Kran GmbH");
        assertEquals(List.of(), run(new PORMSaveResourceCompany(loCompany)));
        POResourceCompany loSaved = null;
        // Keeps the last company named "Kran GmbH"; if none is found the next line fails.
        for (POResourceCompany loOne : JPOInterface.getInstance().getBeanAccess().getResourceDelegate().getAllResourceCompanys()) {
            loSaved = "Kran GmbH".equals(loOne.getShortName()) ? loOne : loSaved;
        }
        loSaved.setLongName("Kranverleih");
        assertEquals(List.of(), run(new PORMSaveResourceCompany(loSaved)));
        assertEquals("Kranverleih", company(loSaved.getID()).getLongName());

        assertEquals(List.of(), run(new PORMDeleteResourceCompanyDispatchAction(loSaved)));
        assertEquals(null, company(loSaved.getID()));

        // Bau AG hat Ressourcen: abgelehnt, das Fenster meldet es, das Unternehmen bleibt
        moFrame.dispatch(new PORMDeleteResourceCompanyDispatchAction(company(mlBauAG)), true);
        assertEquals(JPOMessages.getString("POResourceDelegateImpl.Unternehmensstruktur_used")
                + JPOMessages.getString("POResourceDelegateImpl.Unternehmensstruktur_used2"), message());
        assertEquals("Bau AG", company(mlBauAG).getShortName());
    }

    @Test
    @Order(4)
    void capacityChangeAndReload() throws Exception {
        JPOInterfaceResource loKran = JPOInterface.getInstance().getResource(mlKran);
        PORMCapacityTableModel loModel = new PORMCapacityTableModel();
        loModel.setResource(loKran);
        // The epoch day of this week's Monday; with(MONDAY) stays in the same Monday-to-Sunday
        // week, so a Sunday goes back six days.
        long llMonday = LocalDate.now().with(DayOfWeek.MONDAY).toEpochDay();
        assertEquals(List.of(), run(new PORMReloadCapacityAction(loKran)));
        // Assumes the default calendar gives Monday 480. Column 2 shows it as 8.0, and 0 shows as
        // 0.0 (480 / 60 = 8.0).
        assertEquals(480L, loKran.getCapacity(llMonday));
        assertTrue(loModel.isCellEditable(0, 3));
        // die übergeordnete Ressource wird mit neu geladen
        long llWerk = JPOInterface.getInstance().getResource(mlWerk).getCapacity(llMonday);
        // Only demands at least 960, which is twice Kran's 480; the same value must return after
        // the leave is removed.
        assertTrue(llWerk >= 960L);

        // Row 0 is checked against Monday below. The edit is handed to the client dispatcher, so
        // settle() waits for it before reloading.
        loModel.setValueAt("Urlaub", 0, 3);
        settle();
        assertEquals(List.of(), run(new PORMReloadCapacityAction(loKran)));
        assertEquals(0L, loKran.getCapacity(llMonday));
        assertEquals("Urlaub", loModel.getValueAt(0, 3));
        assertEquals(Double.valueOf(0.0), loModel.getValueAt(0, 2));

        // Clearing the text removes the leave: Kran is back to 480 (8.0), and Werk equals its
        // first value.
        loModel.setValueAt("", 0, 3);
        settle();
        assertEquals(List.of(), run(new PORMReloadCapacityAction(loKran)));
        assertEquals(480L, loKran.getCapacity(llMonday));
        assertEquals(Double.valueOf(8.0), loModel.getValueAt(0, 2));
        assertEquals(llWerk, JPOInterface.getInstance().getResource(mlWerk).getCapacity(llMonday));
    }

    @Test
    @Order(5)
    void workCalendarCreateWorkingTimeDuplicateSave() throws Exception {
        IPOCalendarManager loCalendars = JPOInterface.getInstance().getBeanAccess().getCalendarManager();
        int liBefore = loCalendars.getAllWorkCalendars().size();
        assertEquals(List.of(), run(new PODispSaveWorkcalendarAction(new PO2WorkCalendar2())));
        List<PO2WorkCalendar2> loAll = loCalendars.getAllWorkCalendars();
        assertEquals(liBefore + 1, loAll.size());
        // The new calendar is taken as the one with the highest ID.
        long llNew = loAll.stream().mapToLong(PO2WorkCalendar2::getID).max().getAsLong();

        // Next week's Monday plus 13 days ends on the Sunday of the week after: 14 days, of which
        // the five weekdays twice give 10 working days from 7:00 to 15:00.
        LocalDate loMonday = LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(1);
        // The weekdays are java.util.Calendar constants, not DayOfWeek values.
        assertEquals(List.of(), run(new PODispEditWorkingTime(POActionEditWorkingTime.createEvent(loMonday, loMonday.plusDays(13),
                Set.of(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY),
                LocalTime.of(7, 0), LocalTime.of(15, 0)), llNew)));
        PO2WorkCalendar2 loNew = loCalendars.getWorkCalendar(llNew);
        assertEquals(14, loNew.getWorkCalendarDays().size());
        assertEquals(10, loNew.getWorkCalendarDays().stream().filter(POWorkCalendarDay::getWorkingDay).count());

        PO2WorkCalendar2 loSystem = loCalendars.getSystemCalendar();
        // Duplicating copies the system calendar's days into the new calendar, but the copy must
        // not be marked as a system calendar.
        assertEquals(List.of(), run(new PODispDuplicateCalendar(llNew, loSystem)));
        loNew = loCalendars.getWorkCalendar(llNew);
        assertEquals(loSystem.getWorkCalendarDays().size(), loNew.getWorkCalendarDays().size());
        assertFalse(loNew.isSystemCalendar());

        // Saving an existing calendar updates it, so the count stays at one more than before.
        assertEquals(List.of(), run(new PODispSaveWorkcalendarAction(loNew)));
        assertEquals(liBefore + 1, loCalendars.getAllWorkCalendars().size());

        // The refresh is called directly on this thread; the manager's tree must then list the
        // same number of calendars.
        new POActionRefreshWorkcalendarManager(moFrame, moFrame.getWorkCalendarInstance()).actionPerformed(null);
        assertEquals(liBefore + 1, moFrame.getWorkCalendarInstance().getTree().getCalendars().size());
    }

    @Test
    @Order(6)
    void treeKeepsExpandedStateAcrossStarts() throws Exception {
        JTree loTree = moFrame.getResourceTree();
        SwingUtilities.invokeAndWait(() -> {
            // Collapsing from the last row up to row 0 keeps the indices of the rows still to
            // visit unchanged.
            for (int i = loTree.getRowCount() - 1; i >= 0; i--) {
                loTree.collapseRow(i);
            }
            loTree.expandPath(new TreePath(node(mlWerk).getPath()));
            // With everything else collapsed, only Werk's ID is saved under INI_TREE_EXPANDED in
            // the "window" section once the ini file is written.
            moFrame.saveTreeState();
            JPOInterface.getInstance().writeAlwaysToIniFile();
        });
        JPOIniInterface loFile = new JPOIniInterface(new File(POOSSupport.getPlanoutApplicationDirectory(), JPOInterface.CLIENT_INI_FILE));
        assertEquals(String.valueOf(mlWerk), loFile.getSetting("window", PORessourceManagerFrame.INI_TREE_EXPANDED, ""));

        SwingUtilities.invokeAndWait(() -> {
            // After dispose, getInstance yields a new frame. Collapsing Werk at once makes the
            // wait below show that the saved state expands it again.
            moFrame.dispose();
            moFrame = PORessourceManagerFrame.getInstance();
            moFrame.getResourceTree().collapsePath(new TreePath(node(mlWerk).getPath()));
        });
        waitUntil(() -> moFrame.getResourceTree().isExpanded(new TreePath(node(mlWerk).getPath())), 20);
        assertEquals(Set.of(String.valueOf(mlWerk)), moFrame.getExpandedKeys());
    }

    @Test
    @Order(7)
    void freewareAllowsTwentyResources() throws Exception {
        List<JPOInterfaceResource> loMore = new ArrayList<>();
        // Tops the tree up to 20 resources named R<i>, written in one call; the loop adds nothing
        // if 20 already exist.
        for (int i = JPOInterface.getInstance().readAllResources().size(); i < 20; i++) {
            loMore.add(resource("R" + i, 0L, 0L));
        }
        JPOInterface.getInstance().getBeanAccess().getResourceDelegate().writeResource(loMore, "test");
        assertEquals(20, JPOInterface.getInstance().readAllResources().size());

        // Switches to a Freeware licence; finally removes the type and reloads the licence, so the
        // test does not end with the Freeware limit in place.
        Properties loLicence = new Properties();
        loLicence.setProperty("Firma", "Testfirma");
        loLicence.setProperty("Lizenztyp", "Freeware");
        JPOInterface.getInstance().getLicenseManager().readLicenseFromLicenseData(new POLicenseData(loLicence));
        try {
            PORMSaveResourceAction loSave = new PORMSaveResourceAction(resource("R20", 0L, 0L));
            // The save runs on its own thread so that this thread can wait for the limit message
            // and close it; the join waits at most 20 seconds.
            Thread loRun = new Thread(() -> run(loSave));
            loRun.start();
            // "%res%" in the message is replaced by 20; afterwards the count is unchanged and R20
            // was not stored.
            assertEquals(JPOMessages.getString("str_freeware_lizenz_max_anzahl_resources").replaceAll("%res%", "20"), message());
            loRun.join(20000);
            assertEquals(20, JPOInterface.getInstance().readAllResources().size());
            assertEquals(null, read("R20"));
        } finally {
            loLicence.remove("Lizenztyp");
            JPOInterface.getInstance().getLicenseManager().readLicenseFromLicenseData(new POLicenseData(loLicence));
        }
    }
}
