/*
 * Tests the universal interface on a Derby database: export and import, the choice the export
 * script makes about what it receives, and the preprocessing of dropped files. Each test calls
 * start with its own directory to build an entity test database and an installed test server with
 * the universal-interface Spring context, and stop tears both down in reverse order. Helpers write
 * resources, assign resources to tasks and locate the compiled test classes directory, where
 * scripts and interface folders are placed and later removed. The round-trip test exports from one
 * database, stops, and imports into a second, empty one. Other tests cover export over client
 * remoting, the project menu's file chooser, and script filtering.
 */
package de.eltevio.server.universalinterface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import de.eltevio.planout.common.DB.PODBData;
import de.eltevio.planout.common.Visualisierung.Actions.POActionExport;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.po2.dataObject.PO2Project;
import de.eltevio.planout.po2.dataObject.PO2Project2;
import de.eltevio.planout.po2.dataObject.PO2Relation2;
import de.eltevio.planout.po2.dataObject.PO2Resource;
import de.eltevio.planout.po2.dataObject.PO2ResourceRole;
import de.eltevio.planout.po2.dataObject.PO2Task2;
import de.eltevio.planout.po2.dataObject.PO2TaskResource;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.planout.python.POUserExitPermanent;
import de.eltevio.planout.python.POUserExitTestApplication;
import de.eltevio.planout.poClient.POSwingTestSupport;
import de.eltevio.planout.python.userexit.ServerExportHandler;
import de.eltevio.server.POEntityTestDatabase;
import de.eltevio.server.POTestRemoting;
import de.eltevio.server.POTestServer;
import de.eltevio.server.calendarmanager.IPOCalendarManager;
import de.eltevio.server.calendarmanager.POCalendarChangeWorktimeEvent;
import de.eltevio.server.common.POBaseService;
import de.eltevio.server.projectmanager.IPOProjectManager;
import de.eltevio.server.projectmanager.POProjectTestContext;
import de.eltevio.server.resourcemanager.IPOResourceManagerLegacy;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.w3c.dom.Document;

/**
 * Export und Import der Universalschnittstelle auf Derby, die Export-Entscheidung des
 * Export-Skripts und die Vorverarbeitung abgelegter Dateien.
 */
public class POUniversalInterfaceTest {

    /** Die Dokumente, die das Export-Skript (src/test/resources/userexit/ServerExportHandler1.py) bekam. */
    public static final List<Document> EXPORTED = new Vector<>();

    /**
     * Empty ID list passed for the categories a test does not export.
     */
    private static final List<Long> NONE = Collections.emptyList();

    private POEntityTestDatabase moDb;
    private POTestServer moServer;

    /**
     * The database is created before the server so its connection data can be handed over. The
     * server is installed before it receives that data and its Spring context.
     */
    private void start(Path poDir) throws Exception {
        moDb = new POEntityTestDatabase(poDir);
        PODBData loDBData = JPOInterface.getInstance().getDBData();
        moServer = new POTestServer().install();
        moServer.setDBData(loDBData);
        moServer.setTestContext(new ClassPathXmlApplicationContext("de/eltevio/server/universalinterface/universalinterface-test-context.xml"));
    }

    /**
     * Uninstalls the server before closing the database it uses, the reverse of start.
     */
    private void stop() {
        moServer.uninstall();
        moDb.close();
    }

    /**
     * Looks up a bean in the installed server's context, so it only works between start and stop.
     */
    private <T> T bean(Class<T> poClass) {
        return moServer.getApplicationContext().getBean(poClass);
    }

    /**
     * Sets the short name, a long name made of the name plus " lang" (asserted after import), and
     * the parent ID (0 for a top-level resource). It then writes the resource as user "tester" and
     * returns its new ID.
     */
    private long resource(JPOInterfaceResource poRes, String pstrName, long plParent) throws Exception {
        poRes.setShortName(pstrName);
        poRes.setLongName(pstrName + " lang");
        poRes.setParentID(plParent);
        return bean(IPOResourceManagerLegacy.class).writeResource(poRes, "tester").getID();
    }

    /**
     * Adds a task resource that carries only the resource's foreign key; nothing is written until
     * the owning project is saved.
     */
    private static void assign(PO2Task2 poTask, long plResource) {
        PO2TaskResource loRes = new PO2TaskResource();
        loRes.setResourceFK(plResource);
        poTask.getTaskResources().add(loRes);
    }

    /**
     * Resolves the code-source location of this class, that is, the compiled test classes
     * directory, as a file path.
     */
    private static Path testClasses() throws Exception {
        return Paths.get(POUniversalInterfaceTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    @Test
    void twoProjectsWithTheirResourcesComeBackInAnEmptyDatabase(@TempDir Path poDir) throws Exception {
        // Declared outside the try so the exported text survives stop and can be imported into the
        // second database.
        String lstrXML;
        // The source data lives under "quelle" and the import later goes to "ziel", so the import
        // starts from an empty database.
        start(poDir.resolve("quelle"));
        try {
            long llTeam = resource(new PO2Resource(), "Team", 0);
            long llAnna = resource(new PO2Resource(), "Anna", llTeam);
            long llBen = resource(new PO2Resource(), "Ben", llTeam);
            long llRole = resource(new PO2ResourceRole(), "Prüfer", 0);
            bean(IPOResourceManagerLegacy.class).addResourceToRole(llAnna, llRole, 1);

            PO2Project2 loAlpha = POProjectTestContext.project("Alpha", 100, 120);
            PO2Task2 loDraft = POProjectTestContext.task(loAlpha, "Entwurf", 100, 110);
            assign(loDraft, llAnna);
            PO2Task2 loBuild = POProjectTestContext.task(loAlpha, "Bau", 110, 120);
            assign(loBuild, llBen);
            PO2Task2 loPart = new PO2Task2();
            loPart.setProject(loAlpha);
            loPart.setShortName("Bauteil");
            // The subtask is attached under "Bau" rather than to the project, so it must come back
            // nested under "Bau".
            loBuild.getTasks().add(loPart);
            assign(loPart, llAnna);
            PO2Project2 loBeta = POProjectTestContext.project("Beta", 200, 210);
            loBeta.setExternalID("B-1");
            loBeta.getCommonDataProps().setFree1Cat("Kunde X");
            assign(POProjectTestContext.task(loBeta, "Prüfung", 200, 210), llBen);
            IPOProjectManager loProjects = bean(IPOProjectManager.class);
            PO2Project2 loSavedAlpha = loProjects.saveProject(loAlpha);
            long llBeta = loProjects.saveProject(loBeta).getID();
            // Maps the saved top-level tasks by short name to their new IDs; Collectors.toMap
            // throws on duplicate names, so these names must stay distinct.
            Map<String, Long> loTaskIDs = loSavedAlpha.getTasks().stream().collect(Collectors.toMap(PO2Task2::getShortName, PO2Task2::getID));
            PO2Relation2 loRel = new PO2Relation2();
            loRel.setFromTask(loTaskIDs.get("Entwurf"));
            loRel.setToTask(loTaskIDs.get("Bau"));
            // The relation can only refer to task IDs after the save, so it is persisted directly
            // in its own transaction.
            moDb.inTransaction(em -> {
                em.persist(loRel);
                return null;
            });

            IPOCalendarManager loCalendars = bean(IPOCalendarManager.class);
            long llCalendar = loCalendars.saveWorkcalendar(POBaseService.DUMMY_CLIENT_ID, new PO2WorkCalendar2()).getID();
            // The working time covers day 100 to day 120, which counts 21 day values when both
            // ends are included.
            loCalendars.createWorkingTime(POBaseService.DUMMY_CLIENT_ID, llCalendar,
                    new POCalendarChangeWorktimeEvent(new Date(100 * POProjectTestContext.DAY), new Date(120 * POProjectTestContext.DAY), Set.of(2, 3, 4, 5, 6), 8 * 3600000L, 16 * 3600000L));

            // Exports the one calendar, all four resources and both projects. The other two
            // categories get the empty list.
            lstrXML = bean(IPOUniversalInterfaceClientAccess.class).exportAllData(NONE, List.of(llCalendar), Arrays.asList(llTeam, llAnna, llBen, llRole),
                    Arrays.asList(loSavedAlpha.getID(), llBeta), NONE);
        } finally {
            stop();
        }
        // An export that carried internal IDs would tie the import to the source database's keys.
        assertFalse(lstrXML.contains("INTERNAL_ID"), lstrXML);

        start(poDir.resolve("ziel"));
        try {
            // Import runs into the freshly started "ziel" database. Every check below compares
            // with the new IDs found there, not the exported ones.
            bean(IPOUniversalInterfaceClientAccess.class).runImport(lstrXML);

            // der Kalender kommt mit seinen 21 Tagen an
            assertTrue(bean(IPOCalendarManager.class).getAllWorkCalendars().stream().anyMatch(c -> c.getWorkCalendarDays().size() == 21), lstrXML);
            Map<String, JPOInterfaceResource> loRes = bean(IPOResourceManagerLegacy.class).getAllInterfaceResources().stream()
                    .collect(Collectors.toMap(JPOInterfaceResource::getShortName, Function.identity()));
            assertEquals(Set.of("Team", "Anna", "Ben", "Prüfer"), loRes.keySet());
            // Anna's parent must point to the new ID of Team, so the parent link is resolved
            // during import rather than copied.
            assertEquals(loRes.get("Team").getID(), loRes.get("Anna").getParentID());
            assertEquals("Ben lang", loRes.get("Ben").getLongName());
            assertTrue(loRes.get("Prüfer") instanceof PO2ResourceRole);
            // Anna's role membership must point to the new ID of the role resource.
            assertTrue(((PO2Resource) loRes.get("Anna")).getResourceRoles().contains(loRes.get("Prüfer").getID()));

            Map<String, PO2Project2> loProjects = bean(IPOProjectManager.class).loadAllProjects().stream()
                    .collect(Collectors.toMap(PO2Project2::getShortName, Function.identity()));
            assertEquals(Set.of("Alpha", "Beta"), loProjects.keySet());
            assertEquals("B-1", loProjects.get("Beta").getExternalID());
            assertEquals("Kunde X", loProjects.get("Beta").getCommonDataProps().getFree1Cat());
            Map<String, PO2Task2> loTasks = loProjects.get("Alpha").getTasks().stream()
                    .collect(Collectors.toMap(PO2Task2::getShortName, Function.identity()));
            // Only top-level tasks appear here; "Bauteil" is checked as a child of "Bau" below.
            assertEquals(Set.of("Entwurf", "Bau"), loTasks.keySet());
            assertEquals(new Date(110 * POProjectTestContext.DAY), loTasks.get("Bau").getStartDate());
            PO2Task2 loPart = loTasks.get("Bau").getTasks().iterator().next();
            assertEquals("Bauteil", loPart.getShortName());
            // The subtask's resource must resolve to Anna's new ID, so assignments are rebuilt on
            // nested tasks as well.
            assertEquals(loRes.get("Anna").getID(), loPart.getTaskResources().iterator().next().getResourceFK());
            assertEquals(loRes.get("Ben").getID(), loTasks.get("Bau").getTaskResources().iterator().next().getResourceFK());
            // Reads all relations directly from the database; the fresh database can hold only the
            // imported one.
            List<PO2Relation2> loRelations = moDb.inTransaction(em -> em.createQuery("from PO2Relation2", PO2Relation2.class).getResultList());
            assertEquals(1, loRelations.size());
            assertEquals(loTasks.get("Entwurf").getID(), loRelations.get(0).getFromTask());
            assertEquals(loTasks.get("Bau").getID(), loRelations.get(0).getToTask());

            // dasselbe Dokument noch einmal: Beta (externe ID) wird geändert, nicht verdoppelt
            bean(IPOUniversalInterfaceClientAccess.class).runImport(lstrXML);
            assertEquals(1, bean(IPOProjectManager.class).loadAllProjects().stream().filter(p -> "Beta".equals(p.getShortName())).count());
            // The four resources are not duplicated by the second import either.
            assertEquals(4, bean(IPOResourceManagerLegacy.class).getAllInterfaceResources().size());

            // ein Vorgang mit einer unbekannten Ressource wird abgelehnt
            String lstrUnknown = lstrXML.replace("<RESOURCE>Ben</RESOURCE>", "<RESOURCE>Niemand</RESOURCE>");
            Exception loEx = assertThrows(Exception.class, () -> bean(IPOUniversalInterfaceClientAccess.class).runImport(lstrUnknown));
            // The failure message must name the unknown resource.
            assertTrue(loEx.getMessage().contains("Niemand"), loEx.getMessage());
        } finally {
            stop();
        }
    }

    @Test
    void theClientExportsAProjectAndImportsItsOwnXml(@TempDir Path poDir) throws Exception {
        // The server is started first so the client context created next has something to reach.
        start(poDir);
        POTestRemoting loRemoting = new POTestRemoting();
        try (ClassPathXmlApplicationContext loClient = loRemoting.clientContext()) {
            // The bean comes from the client context, so the calls go over remoting rather than
            // straight to the server.
            IPOUniversalInterfaceClientAccess loAccess = loClient.getBean(IPOUniversalInterfaceClientAccess.class);
            PO2Project2 loAlpha = POProjectTestContext.project("Alpha", 100, 120);
            POProjectTestContext.task(loAlpha, "Entwurf", 100, 110);
            String lstrXML = loAccess.exportProjectWithoutInternalIds(bean(IPOProjectManager.class).saveProject(loAlpha).getID());
            assertTrue(lstrXML.contains("<SHORT_NAME>Alpha</SHORT_NAME>") && lstrXML.contains("<SHORT_NAME>Entwurf</SHORT_NAME>"), lstrXML);
            assertFalse(lstrXML.contains("INTERNAL_ID"), lstrXML);

            // Hand-written document: two tasks numbered 1 and 2, where task 2 names 1 as its
            // predecessor. The relation check below expects exactly that one link.
            loAccess.runImport("<PLANOUT><PROJECTS><PROJECT><SHORT_NAME>Eigenbau</SHORT_NAME><EXTERNAL_ID>E-7</EXTERNAL_ID>"
                + "<STARTDATE_TARGET>2026-06-01T08:00:00.000</STARTDATE_TARGET><ENDDATE_TARGET>2026-06-05T17:00:00.000</ENDDATE_TARGET>"
                + "<TASK><ID_NUMBER>1</ID_NUMBER><SHORT_NAME>Fundament</SHORT_NAME><STARTDATE_TARGET>2026-06-01T08:00:00.000</STARTDATE_TARGET>"
                + "<ENDDATE_TARGET>2026-06-02T17:00:00.000</ENDDATE_TARGET></TASK>"
                + "<TASK><ID_NUMBER>2</ID_NUMBER><SHORT_NAME>Rohbau</SHORT_NAME><STARTDATE_TARGET>2026-06-03T08:00:00.000</STARTDATE_TARGET>"
                + "<ENDDATE_TARGET>2026-06-05T17:00:00.000</ENDDATE_TARGET><PREDECESSOR>1</PREDECESSOR></TASK></PROJECT></PROJECTS></PLANOUT>");
            // The imported project is found by its external ID, since its database ID is new.
            PO2Project2 loOwn = bean(IPOProjectManager.class).loadAllProjects().stream().filter(p -> "E-7".equals(p.getExternalID()))
                    .findFirst().orElseThrow();
            assertEquals("Eigenbau", loOwn.getShortName());
            assertEquals(Set.of("Fundament", "Rohbau"), loOwn.getTasks().stream().map(PO2Task2::getShortName).collect(Collectors.toSet()));
            assertEquals(1, moDb.inTransaction(em -> em.createQuery("from PO2Relation2", PO2Relation2.class).getResultList()).size());
        } finally {
            // Remoting is stopped before the server it talks to.
            loRemoting.stop();
            stop();
        }
    }

    @Test
    void exportOfTheProjectMenuWritesTheChosenFile(@TempDir Path poDir) throws Exception {
        // Skips the test where no display is available, because the export opens a Swing file
        // chooser.
        assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige (Swing)");
        start(poDir);
        try {
            PO2Project2 loAlpha = POProjectTestContext.project("Alpha", 100, 120);
            POProjectTestContext.task(loAlpha, "Entwurf", 100, 110);
            // The export action gets a project carrying only the saved ID and short name as the
            // source of its event.
            PO2Project loProject = new PO2Project();
            loProject.setID(bean(IPOProjectManager.class).saveProject(loAlpha).getID());
            loProject.setShortName("Alpha");
            Path loFile = poDir.resolve("alpha.xml");
            // Helper thread acting as the user: it polls about every 100 ms, up to 200 times, for
            // a showing dialog that contains a file chooser. It then sets the target file and
            // approves it on the event dispatch thread. If no chooser appears, the thread ends
            // without choosing and the file read below fails.
            Thread loUser = new Thread(() -> {
                try {
                    for (int i = 0; i < 200; i++) {
                        for (Window loWin : Window.getWindows()) {
                            JFileChooser loChooser = loWin.isShowing() && loWin instanceof JDialog
                                ? POSwingTestSupport.find((JDialog) loWin, JFileChooser.class) : null;
                            if (null != loChooser) {
                                SwingUtilities.invokeAndWait(() -> {
                                    loChooser.setSelectedFile(loFile.toFile());
                                    loChooser.approveSelection();
                                });
                                return;
                            }
                        }
                        Thread.sleep(100);
                    }
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
            });
            loUser.start();
            // Kontextmenü des Projekts: die Zeile des Projekts ist die Quelle
            new POActionExport(null).actionPerformed(new ActionEvent(new JPODjtDataDiagram(loProject, null), 0, "Export"));
            // Waits for the helper so the chosen file has been written before it is read.
            loUser.join();
            String lstrXML = Files.readString(loFile);
            assertTrue(lstrXML.contains("<SHORT_NAME>Alpha</SHORT_NAME>") && lstrXML.contains("<SHORT_NAME>Entwurf</SHORT_NAME>"), lstrXML);
        } finally {
            stop();
        }
    }

    @Test
    void changesReachTheExportScriptOnlyForTheTypesItWants(@TempDir Path poDir) throws Exception {
        // Files.copy without options fails if the target already exists, so the finally block must
        // delete this copy.
        Path loScript = Files.createDirectories(testClasses().resolve("scripts")).resolve("ServerExportHandler1.py");
        try (InputStream loIn = getClass().getClassLoader().getResourceAsStream("userexit/ServerExportHandler1.py")) {
            Files.copy(loIn, loScript);
        }
        // The script is in place before the server starts.
        start(poDir);
        try {
            // EXPORTED is static and shared, so it is cleared before counting what this test
            // triggers.
            EXPORTED.clear();
            long llID = resource(new PO2Resource(), "Export", 0);
            // Writing one resource must hand exactly one document to the script, carrying the new
            // resource's short name and ID.
            assertEquals(1, EXPORTED.size());
            assertEquals("Export", EXPORTED.get(0).getElementsByTagName("SHORT_NAME").item(0).getTextContent());
            assertEquals(String.valueOf(llID), EXPORTED.get(0).getElementsByTagName("INTERNAL_ID").item(0).getTextContent());

            // Benutzer und Projekte will das Skript nicht: es wird nichts gebaut (auch für unbekannte IDs)
            IPOUniversalInterfaceExporter loExporter = bean(IPOUniversalInterfaceExporter.class);
            loExporter.exportSingleUser(4711L);
            loExporter.exportProject(Collections.singletonList(4711L));
            assertEquals(1, EXPORTED.size());
            // Resources are a wanted type, so an export for the unknown ID is attempted and fails
            // instead of being skipped.
            assertThrows(Exception.class, () -> loExporter.exportResource(4711L));
        } finally {
            stop();
            // Runs after stop, so the server is down when the script file is removed.
            Files.delete(loScript);
            // das Skript bleibt sonst im Interpreter der Klasse für die folgenden Tests
            Field loCache = POUserExitPermanent.class.getDeclaredField("INTERPRETERS");
            // getDeclaredField with setAccessible reaches the field whatever its access modifier.
            // The cached interpreter is then removed under the handler class key.
            loCache.setAccessible(true);
            ((Map<?, ?>) loCache.get(null)).remove(ServerExportHandler.class);
        }
    }

    @Test
    void droppedFileIsPreprocessedAndMovedToPolling() throws Exception {
        // Input and output folders are created under the test classes directory and removed in the
        // finally block.
        Path loBase = testClasses().resolve("universal_interface");
        Path loIn = Files.createDirectories(loBase.resolve("preprocessing"));
        Path loOut = Files.createDirectories(loBase.resolve("polling"));
        // The user-exit application with the preprocessing script is closed by try-with-resources,
        // even if an assertion fails.
        try (POUserExitTestApplication loApp = new POUserExitTestApplication(true, "ServerUniversalInterfacePreprocessing1.py")) {
            Files.writeString(loIn.resolve("auftrag.xml"), "<PLANOUT/>");
            // Worker is an inner class, so it needs a service instance to be created. run is
            // called directly, so one pass finishes before the checks.
            new POUniversalInterfacePreCompileService().new Worker().run();
            // The dropped file must be gone from the input folder and reappear in the polling
            // folder with the script's marker appended.
            assertFalse(Files.exists(loIn.resolve("auftrag.xml")));
            assertEquals("<PLANOUT/><!-- vorverarbeitet -->", Files.readString(loOut.resolve("auftrag.xml")));
        } finally {
            try (Stream<Path> loFiles = Files.walk(loBase)) {
                // Reverse path order puts children before their parent directories, so each
                // directory is already empty when it is deleted.
                for (Path loFile : loFiles.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                    Files.delete(loFile);
                }
            }
        }
    }
}
