/*
 * Tests the resource, capacity, calendar and burden beans against a Derby database in a temporary
 * directory, calling them as a client would. restart closes the Spring test context and builds a
 * new one whose beans reread the database, so an assertion made after restart checks what was
 * stored, not what a buffer holds. count queries the JNDI data source directly to check table
 * rows. All tests share one database and one server, so each test filters results by the IDs it
 * created itself instead of assuming empty tables. Helpers build resources, a working calendar for
 * two weeks of January 2026, and holiday changes tied to one calendar day.
 */
package de.eltevio.server.resourcemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.common.DB.PODBData;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.dataObject.POResourceCompany;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.po2.dataObject.PO2BurdenElement2;
import de.eltevio.planout.po2.dataObject.PO2CapacityChange;
import de.eltevio.planout.po2.dataObject.PO2CapacityDay;
import de.eltevio.planout.po2.dataObject.PO2Resource;
import de.eltevio.planout.po2.dataObject.PO2Resource2;
import de.eltevio.planout.po2.dataObject.PO2ResourceRole;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.server.POEntityTestDatabase;
import de.eltevio.server.POTestRemoting;
import de.eltevio.server.POTestServer;
import de.eltevio.server.calendarmanager.IPOCalendarManager;
import de.eltevio.server.calendarmanager.POCalendarChangeWorktimeEvent;
import de.eltevio.server.config.POJndiDbConfig;

import java.nio.file.Path;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Die Aufgaben von Ressourcen-, Kapazitäts- und Belastungsmanager auf Derby, aufgerufen wie von
 * einem Client über die Server-Beans; "Neustart" baut den Server-Kontext neu auf, der alles aus
 * der Datenbank neu liest.
 */
class POResourceManagerTest {

    /**
     * JUnit creates this directory once for the static field, so all tests share it and the
     * database files in it.
     */
    @TempDir
    static Path moDir;

    private static POTestServer moServer;
    private static POEntityTestDatabase moDb;

    /**
     * The test database must exist before the DB data is taken from JPOInterface and handed to the
     * test server.
     */
    @BeforeAll
    static void start() throws Exception {
        // die Datenbankschnittstelle verbindet sich über die Server-Anwendung, dann übernimmt der Testserver
        moDb = new POEntityTestDatabase(moDir);
        PODBData loDBData = JPOInterface.getInstance().getDBData();
        moServer = new POTestServer().install();
        moServer.setDBData(loDBData);
        // The first context is built only once the server has its DB data, because every test gets
        // its beans from this context.
        restart();
    }

    @AfterAll
    static void stop() {
        // The server is uninstalled before the database is closed.
        moServer.uninstall();
        moDb.close();
    }

    /**
     * On the first call there is no context yet. Afterwards the old context is closed before a new
     * one is set, so the new beans start with empty buffers and load everything from the database.
     */
    private static void restart() {
        if (null != moServer.getApplicationContext()) {
            moServer.getApplicationContext().close();
        }
        moServer.setTestContext(new ClassPathXmlApplicationContext("de/eltevio/server/resourcemanager/resourcemanager-test-context.xml"));
    }

    /**
     * Each helper fetches the bean from the current context on every call. A reference kept across
     * restart would still point at a bean of the closed context.
     */
    private static IPOResourceManagerLegacy resources() {
        return moServer.getApplicationContext().getBean(IPOResourceManagerLegacy.class);
    }

    private static IPOCapacityManager capacities() {
        return moServer.getApplicationContext().getBean(IPOCapacityManager.class);
    }

    private static IPOCalendarManager calendars() {
        return moServer.getApplicationContext().getBean(IPOCalendarManager.class);
    }

    /**
     * Binds the arguments to the 1-based placeholders in order. It reads the first column of the
     * first row, so it expects a COUNT query, which always returns exactly one row.
     */
    private static long count(String pstrSql, Object... poArgs) throws Exception {
        DataSource loDs = (DataSource) new InitialContext().lookup(POJndiDbConfig.JNDI_DATASOURCE);
        try (Connection loCon = loDs.getConnection(); PreparedStatement loStmt = loCon.prepareStatement(pstrSql)) {
            for (int i = 0; i < poArgs.length; i++) {
                loStmt.setObject(i + 1, poArgs[i]);
            }
            try (ResultSet loRs = loStmt.executeQuery()) {
                loRs.next();
                return loRs.getLong(1);
            }
        }
    }

    private static PO2Resource newResource(String pstrName, long plParent, long plCalendar) {
        PO2Resource loRes = new PO2Resource();
        loRes.setShortName(pstrName);
        loRes.setParentID(plParent);
        loRes.setCalendarFK(plCalendar);
        return loRes;
    }

    /** Kopie, wie sie ein Client schickt (der Puffer des Servers bleibt unberührt) */
    private static PO2Resource copy(long plID) throws Exception {
        // Only name, parent, calendar and ID come from the server's buffered object. Every other
        // field of the copy keeps the default of a new PO2Resource.
        JPOInterfaceResource loBuffered = resources().getResource(plID);
        PO2Resource loCopy = newResource(loBuffered.getShortName(), loBuffered.getParentID(), loBuffered.getCalendarFK());
        loCopy.setID(plID);
        return loCopy;
    }

    /**
     * The stored object is returned, and its ID is set by the server. The user name passed here is
     * the one checked in UPDATEDBY.
     */
    private static PO2Resource save(PO2Resource poRes) throws Exception {
        return (PO2Resource) resources().writeResource(poRes, "tester");
    }

    /**
     * For example, day(7) is 7 January 2026 at local midnight, and dayNo(7) is epoch day 20460,
     * because 2026-01-01 is day 20454.
     */
    private static Date day(int piDay) {
        return Date.from(LocalDate.of(2026, 1, piDay).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static long dayNo(int piDay) {
        return LocalDate.of(2026, 1, piDay).toEpochDay();
    }

    /** Kalender mit Montag bis Freitag 8 bis 16 Uhr vom 5. bis 18. Januar 2026 */
    private static PO2WorkCalendar2 newCalendar() throws Exception {
        // The empty calendar is saved first so that it has an ID for createWorkingTime. The
        // leading 1 is passed as given.
        long llID = calendars().saveWorkcalendar(1, new PO2WorkCalendar2()).getID();
        Set<Integer> loDays = new HashSet<>();
        for (int liDay = Calendar.MONDAY; liDay <= Calendar.FRIDAY; liDay++) {
            loDays.add(liDay);
        }
        // Times are milliseconds after midnight: 8 * 3600000 = 28800000 is 8:00 and 57600000 is
        // 16:00. That gives 8 working hours on each weekday from 5 to 18 January.
        calendars().createWorkingTime(1, llID, new POCalendarChangeWorktimeEvent(day(5), day(18), loDays, 8 * 3600000L, 16 * 3600000L));
        // The calendar is read back so that it carries its day objects, which change() needs to
        // find a day's ID.
        return calendars().getWorkCalendar(llID);
    }

    /**
     * An active "Urlaub" change for one resource on one calendar day. getDayObject only finds days
     * that the calendar covers.
     */
    private static PO2CapacityChange change(PO2Resource poRes, PO2WorkCalendar2 poCal, int piDay) {
        PO2CapacityChange loChange = new PO2CapacityChange();
        loChange.setActive(true);
        loChange.setChangeType("Urlaub");
        loChange.setResourceFK(poRes.getID());
        loChange.setCalendarDayFK(poCal.getDayObject(day(piDay).getTime()).getID());
        return loChange;
    }

    @Test
    void createChangeAndDeleteResourceTree() throws Exception {
        PO2Resource loParent = save(newResource("Werk", 0, 0));
        PO2Resource loChild = save(newResource("Schlosser", loParent.getID(), 0));
        PO2Resource loGrandChild = save(newResource("Azubi", loChild.getID(), 0));
        // IDs are expected to rise in the order of saving.
        assertTrue(loParent.getID() > 0 && loChild.getID() > loParent.getID());
        // The parent lists only its direct child; the grandchild is not in its children.
        assertEquals(Arrays.asList(loChild.getID()), ((PO2Resource) resources().getResource(loParent.getID())).getChildren().stream()
                .map(PO2Resource::getID).collect(Collectors.toList()));

        loChild.setLongName("Schlosserei");
        loChild.setMailsTO("schlosserei@example.org");
        save(loChild);
        restart();
        assertEquals("Schlosserei", resources().getResource(loChild.getID()).getLongName());
        assertEquals("schlosserei@example.org", resources().getResource(loChild.getID()).getMailsTO());
        // UPDATEDBY holds the user name given to writeResource.
        assertEquals(1, count("SELECT COUNT(*) FROM T_RES WHERE LONG_NAME = 'Schlosserei' AND UPDATEDBY = 'tester'"));
        assertTrue(resources().getAllRootInterfaceResources().stream().anyMatch(r -> r.getID() == loParent.getID()));

        // Deleting the child also removes the grandchild, both from the buffer and from T_RES, as
        // the next three lines check.
        resources().deleteResource(loChild.getID());
        assertNull(resources().getResource(loChild.getID()));
        assertNull(resources().getResource(loGrandChild.getID()));
        assertEquals(0, count("SELECT COUNT(*) FROM T_RES WHERE RES_ID IN (?, ?)", loChild.getID(), loGrandChild.getID()));
        restart();
        assertTrue(((PO2Resource) resources().getResource(loParent.getID())).getChildren().isEmpty());
        // After a restart, deleting an ID that no longer exists is refused.
        assertThrows(RemoteException.class, () -> resources().deleteResource(loChild.getID()));
    }

    @Test
    void assignResourcesToRoleAndDeleteRole() throws Exception {
        PO2Resource loA = save(newResource("Anna", 0, 0));
        PO2Resource loB = save(newResource("Bert", 0, 0));
        PO2ResourceRole loRole = new PO2ResourceRole();
        loRole.setShortName("Prüfer");
        long llRole = resources().writeResource(loRole, "tester").getID();

        // The third argument is the factor of the role relation.
        resources().addResourceToRole(loA.getID(), llRole, 1);
        resources().addResourceToRole(loB.getID(), llRole, 0);
        restart();
        PO2ResourceRole loRead = (PO2ResourceRole) resources().getResource(llRole);
        assertEquals(2, loRead.getResourceRoleRelations().size());
        assertEquals(1, loRead.getResourceRoleRelation(loA.getID()).getFactor());
        // The tests expect each resource's hierarchy factor to be the reverse of its role factor:
        // Anna 1 gives 0, Bert 0 gives 1.
        assertEquals(0, ((PO2Resource) resources().getResource(loA.getID())).getHierarchyFactor());
        assertEquals(1, ((PO2Resource) resources().getResource(loB.getID())).getHierarchyFactor());
        assertTrue(((PO2Resource) resources().getResource(loB.getID())).getResourceRoles().contains(llRole));
        // The arguments are swapped here, with the role passed as resource and the resource as
        // role, and the call must be refused.
        assertThrows(RemoteException.class, () -> resources().addResourceToRole(llRole, loA.getID(), 1));

        // eine gelöschte Ressource verschwindet aus der Rolle, eine gelöschte Rolle aus den Ressourcen
        resources().deleteResource(loB.getID());
        // Checked without a restart, so deleting a resource must also update the role object in
        // the buffer.
        assertNull(((PO2ResourceRole) resources().getResource(llRole)).getResourceRoleRelation(loB.getID()));
        resources().deleteResource(llRole);
        restart();
        assertNull(resources().getResource(llRole));
        assertFalse(((PO2Resource) resources().getResource(loA.getID())).getResourceRoles().contains(llRole));
        // No relation rows to the deleted role may remain.
        assertEquals(0, count("SELECT COUNT(*) FROM T_RES_ROLE WHERE ROLE_FK = ?", llRole));
    }

    @Test
    void roleFactorChangesForAnAssignedResource() throws Exception {
        PO2Resource loRes = save(newResource("Gerd", 0, 0));
        PO2ResourceRole loRole = new PO2ResourceRole();
        loRole.setShortName("Leiter");
        long llRole = resources().writeResource(loRole, "tester").getID();
        resources().addResourceToRole(loRes.getID(), llRole, 1);
        // A second add for the same pair replaces the factor rather than adding a second relation,
        // so after the restart the factor is 0.
        resources().addResourceToRole(loRes.getID(), llRole, 0);
        restart();
        assertEquals(0, ((PO2ResourceRole) resources().getResource(llRole)).getResourceRoleRelation(loRes.getID()).getFactor());
    }

    @Test
    void companiesAndRefusedDeleteWhileReferenced() throws Exception {
        POResourceCompany loUsed = new POResourceCompany();
        loUsed.setShortName("Eltevio");
        loUsed = resources().addResourceCompany(loUsed, "tester");
        POResourceCompany loFree = new POResourceCompany();
        loFree.setShortName("Frei");
        loFree = resources().addResourceCompany(loFree, "tester");
        PO2Resource loRes = newResource("Carla", 0, 0);
        loRes.setCompanyFK(loUsed.getID());
        save(loRes);

        // loUsed is reassigned above, so the lambda captures this separate local instead.
        POResourceCompany loTarget = loUsed;
        RemoteException loEx = assertThrows(RemoteException.class, () -> resources().deleteResourceCompany(loTarget));
        // The refusal message must begin with the localized "in use" text.
        assertTrue(loEx.getMessage().startsWith(JPOMessages.getString("POResourceDelegateImpl.Unternehmensstruktur_used")), loEx.getMessage());
        resources().deleteResourceCompany(loFree);

        restart();
        List<POResourceCompany> loAll = resources().getAllResourceCompanys();
        // The refused company must still exist exactly once, with its name unchanged.
        assertEquals(1, loAll.stream().filter(c -> c.getID() == loTarget.getID() && "Eltevio".equals(c.getShortName())).count());
        assertEquals(0, count("SELECT COUNT(*) FROM T_RES_COMPANY WHERE SHORT_NAME = 'Frei'"));
    }

    @Test
    void capacityChangesOnLeavesQueryAndClear() throws Exception {
        PO2WorkCalendar2 loCal = newCalendar();
        PO2Resource loTeam = save(newResource("Team", 0, loCal.getID()));
        PO2Resource loA = save(newResource("Dora", loTeam.getID(), loCal.getID()));
        PO2Resource loB = save(newResource("Emil", loTeam.getID(), loCal.getID()));

        // nur Ressourcen der untersten Ebene
        assertThrows(Exception.class, () -> capacities().proceedCapacityChange(Arrays.asList(change(loTeam, loCal, 7))));
        capacities().proceedCapacityChange(Arrays.asList(change(loA, loCal, 7), change(loB, loCal, 8)));
        restart();
        // Only this test's resources are counted, because other tests may leave active changes of
        // their own.
        assertEquals(2, capacities().getActiveChanges().stream().filter(c -> c.getResourceFK() == loA.getID() || c.getResourceFK() == loB.getID()).count());

        long lEight = 8 * 3600000L;
        List<PO2CapacityDay> loDays = capacities().getCapacities(loA.getID(), dayNo(6), dayNo(10));
        // 1 January 2026 is a Thursday, so days 6 to 10 run Tuesday to Saturday. Dora gets 8h, 0
        // (her holiday on the 7th), 8h, 8h, and 0 for the Saturday; Emil's holiday on the 8th does
        // not count for her.
        assertEquals(Arrays.asList(lEight, 0L, lEight, lEight, 0L), loDays.stream().map(PO2CapacityDay::getCapacity).collect(Collectors.toList()));
        assertEquals("Urlaub", loDays.get(1).getCapacityChanges().getActiveChange().getChangeType());
        // The map is keyed by resource ID, then by day number. On the 7th the team has Dora 0 plus
        // Emil 8h, which is 8h.
        assertEquals(lEight, capacities().getAllCapacities(dayNo(7), dayNo(7)).get(loTeam.getID()).get(dayNo(7)).getCapacity());

        // für das Team und den 7. aufheben: Emils Änderung am 8. bleibt
        capacities().clearCapacityChanges(loTeam.getID(), Collections.singleton(loCal.getDayObject(day(7).getTime()).getID()));
        restart();
        // With Dora's holiday cleared, the team has 8h + 8h on the 7th.
        assertEquals(2 * lEight, capacities().getCapacities(loTeam.getID(), dayNo(7), dayNo(7)).get(0).getCapacity());
        // On the 8th Emil's holiday remains, so the team has 8h from Dora plus 0 from Emil.
        assertEquals(lEight, capacities().getCapacities(loTeam.getID(), dayNo(8), dayNo(8)).get(0).getCapacity());
        // Only Emil's change is still active.
        assertEquals(1, count("SELECT COUNT(*) FROM T_CAPACITY_CHANGE WHERE RES_FK IN (?, ?) AND ACTIVE = 1", loA.getID(), loB.getID()));
    }

    @Test
    void refusedCapacityChangeListLeavesNoChangeCached() throws Exception {
        PO2WorkCalendar2 loCal = newCalendar();
        PO2Resource loTeam = save(newResource("Gruppe", 0, loCal.getID()));
        PO2Resource loLeaf = save(newResource("Hans", loTeam.getID(), loCal.getID()));
        // The second element is for a resource with children, so the whole list is refused.
        assertThrows(Exception.class, () -> capacities().proceedCapacityChange(Arrays.asList(change(loLeaf, loCal, 9), change(loTeam, loCal, 9))));
        // The leaf's valid change, which came first in the list, must not be left cached.
        assertTrue(capacities().getChangeMap(loLeaf.getID()).isEmpty());
    }

    @Test
    void calendarMoveCarriesCapacityChanges() throws Exception {
        PO2WorkCalendar2 loOld = newCalendar();
        PO2WorkCalendar2 loNew = newCalendar();
        PO2Resource loRes = save(newResource("Fritz", 0, loOld.getID()));
        capacities().proceedCapacityChange(Arrays.asList(change(loRes, loOld, 9)));

        // unbekannter Kalender: abgelehnt, nichts geändert
        PO2Resource loMoved = copy(loRes.getID());
        // No calendar with this ID is created in this test.
        loMoved.setCalendarFK(999999);
        assertThrows(RemoteException.class, () -> resources().writeResource(loMoved, "tester"));
        restart();
        // The refused write must leave the old calendar in the database.
        assertEquals(loOld.getID(), resources().getResource(loRes.getID()).getCalendarFK());

        PO2Resource loToMove = copy(loRes.getID());
        loToMove.setCalendarFK(loNew.getID());
        resources().writeResource(loToMove, "tester");
        restart();
        assertEquals(loNew.getID(), resources().getResource(loRes.getID()).getCalendarFK());
        long llNewDay = loNew.getDayObject(day(9).getTime()).getID();
        // The holiday now points to the new calendar's day object for 9 January, not to the old
        // calendar's.
        assertEquals(1, count("SELECT COUNT(*) FROM T_CAPACITY_CHANGE WHERE RES_FK = ? AND CALENDAR_DAY_FK = ?", loRes.getID(), llNewDay));
        // 9 January 2026 is a Friday, normally 8h; the moved holiday makes it 0.
        assertEquals(0L, capacities().getCapacities(loRes.getID(), dayNo(9), dayNo(9)).get(0).getCapacity());
    }

    @Test
    void burdenElementsAllAndInRange() throws Exception {
        // These rows are persisted straight through JPA, not through the beans. Task resource 77
        // marks them, and the burden is day × 1000, giving 5000, 6000 and 12000.
        moDb.inTransaction(poEm -> {
            for (int liDay : new int[] { 5, 6, 12 }) {
                PO2BurdenElement2 loBurden = new PO2BurdenElement2();
                loBurden.setTaskResFK(77);
                loBurden.setIntervalFrom(day(liDay));
                loBurden.setBurdon(liDay * 1000L);
                poEm.persist(loBurden);
            }
            return null;
        });
        IPOBurdenManager loBurdens = moServer.getApplicationContext().getBean(IPOBurdenManager.class);
        assertEquals(3, loBurdens.getAllBurdenElements().stream().filter(b -> b.getTaskResFK() == 77).count());
        // The range runs from midnight on the 5th to midnight on the 6th. The element on the 6th
        // is included, the one on the 12th is not, and the result is expected in ascending order.
        List<PO2BurdenElement2> loRange = loBurdens.getBurdenElements(day(5).getTime(), day(6).getTime());
        assertEquals(Arrays.asList(5000L, 6000L), loRange.stream().map(PO2BurdenElement2::getBurdon).collect(Collectors.toList()));
    }

    @Test
    void resourceManagerBeanReadsResourcesAndChildList() throws Exception {
        PO2Resource loTop = save(newResource("Halle", 0, 0));
        PO2Resource loMid = save(newResource("Linie", loTop.getID(), 0));
        PO2Resource loLeaf = save(newResource("Station", loMid.getID(), 0));
        IPOResourceManager loManager = moServer.getApplicationContext().getBean(IPOResourceManager.class);
        // The list starts with the given ID and continues down the tree: top, then mid, then leaf.
        assertEquals(Arrays.asList(loTop.getID(), loMid.getID(), loLeaf.getID()), loManager.calculateChildList(loTop.getID()));
        assertEquals("Station", loManager.getAllResourceMap().get(loLeaf.getID()).getShortName());
        assertTrue(loManager.getAllResources().stream().anyMatch(r -> r.getID() == loMid.getID()));
        JPOInterfaceResource loBuffered = resources().getResource(loLeaf.getID());
        assertEquals(loMid.getID(), loBuffered.getParentID());

        // Schlüssel aus T_ID: JPA und der Ressourcen-Puffer (JDBC) vergeben keinen doppelt
        long llJpa = moDb.inTransaction(poEm -> {
            PO2Resource2 loEntity = new PO2Resource2();
            loEntity.setShortName("JPA");
            poEm.persist(loEntity);
            return loEntity.getID();
        });
        long llJdbc = save(newResource("JDBC", 0, 0)).getID();
        // The JDBC save must take the very next key after the JPA one.
        assertEquals(llJpa + 1, llJdbc);
        // The buffer finds the resource persisted through JPA without a restart.
        assertEquals("JPA", resources().getResource(llJpa).getShortName());
    }

    @Test
    void jobsOverHttpInvoker() throws Exception {
        // stop in the finally block ends the remoting even when an assertion fails.
        POTestRemoting loRemoting = new POTestRemoting();
        try {
            IPOResourceManagerLegacy loRemote = loRemoting.proxy(IPOResourceManagerLegacy.class);
            long llID = loRemote.writeResource(newResource("Fern", 0, 0), "client").getID();
            POResourceCompany loCompany = new POResourceCompany();
            loCompany.setShortName("Fernfirma");
            POResourceCompany loSaved = loRemote.addResourceCompany(loCompany, "client");
            // The copy is built through the local bean and then sent back through the proxy with
            // the new company.
            PO2Resource loChanged = copy(llID);
            loChanged.setCompanyFK(loSaved.getID());
            assertEquals(loSaved.getID(), loRemote.writeResource(loChanged, "client").getCompanyFK());

            RemoteException loEx = assertThrows(RemoteException.class, () -> loRemote.deleteResourceCompany(loSaved));
            assertTrue(loEx.getMessage().startsWith(JPOMessages.getString("POResourceDelegateImpl.Unternehmensstruktur_used")));
            assertEquals(1, loRemote.getAllResourceCompanys().stream().filter(c -> c.getID() == loSaved.getID()).count());
            assertEquals(1, count("SELECT COUNT(*) FROM T_RES WHERE RES_ID = ? AND COMPANY_FK = ?", llID, loSaved.getID()));
            // Days 0 and 1 are epoch days 1 and 2 January 1970. The resource has calendar 0, and
            // each day returned must have capacity 0.
            assertTrue(loRemoting.proxy(IPOCapacityManager.class).getCapacities(llID, 0, 1).stream().allMatch(d -> d.getCapacity() == 0));

            // eine Ressource mit Belastung geht samt ihren Belastungstagen zum Client
            DataSource loDs = (DataSource) new InitialContext().lookup(POJndiDbConfig.JNDI_DATASOURCE);
            try (Connection loCon = loDs.getConnection(); java.sql.Statement loStmt = loCon.createStatement()) {
                // These rows go straight into the tables with key 9901, outside the buffer. That
                // is why reloadAllResources is called before the burden is read.
                loStmt.executeUpdate("INSERT INTO T_TASK_RES (TASK_RES_ID, TASK_FK, RES_FK) VALUES (9901, 9901, " + llID + ")");
                loStmt.executeUpdate("INSERT INTO T_BURDON (BURDON_ID, TASK_RES_FK, INTERVAL_FROM, BURDON) VALUES (9901, 9901, '2026-01-05 08:00:00', 240)");
            }
            loRemote.reloadAllResources();
            // The burden of 240 inserted for 5 January must reach the client through the proxy.
            assertEquals(240, loRemote.getResource(llID).getBurdons(dayNo(5), false).getBurdon());
        } finally {
            loRemoting.stop();
        }
    }
}
