/*
 * Reads and writes the program's planning data through plain JDBC on the shared MDatabase. It
 * covers application and user settings, users, resources with their computed daily capacities and
 * burdens, projects with tasks, resource assignments, burdens and links, views and characteristic
 * bars. New keys come from getIDForTable, a read-then-compare-and-swap counter in T_ID, so the
 * writing methods fetch IDs before their INSERTs and rely on the caller's transaction. Loading a
 * project builds the object graph in a fixed order: project row, tasks, assignments, dispatched
 * burdens, links. Writing follows a matching order: IDs, parent references, deletions, rows, sort
 * numbers, assignments, burdens and links.
 */
package de.eltevio.planout.common.DB;

import de.eltevio.common.db.MDatabase;
import de.eltevio.common.util.OCSWVersion;
import de.eltevio.planout.common.POApplicationExtension;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttRelation;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceBurdonElement;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceRelation;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.dataObject.IPOHasCommonDataProbs;
import de.eltevio.planout.common.dataObject.IPOScheduleProcRes;
import de.eltevio.planout.common.dataObject.PCCProcessResource;
import de.eltevio.planout.common.dataObject.POCharacteristicBar;
import de.eltevio.planout.common.dataObject.JPOProjectShortInfo;
import de.eltevio.planout.common.dataObject.POCommonDataProbs;
import de.eltevio.planout.common.dataObject.POSingleUser;
import de.eltevio.planout.common.dataObject.POWorkCalendar;
import de.eltevio.planout.common.util.POAppProperty;
import de.eltevio.common.util.OCListElement;
import de.eltevio.planout.common.util.POApplicationProperties;
import de.eltevio.planout.common.rmi.dataObject.PDProjectSearch;
import de.eltevio.planout.po2.dataObject.PO2CapacityChange;
import de.eltevio.planout.po2.dataObject.PO2CapacityChangeDay;
import de.eltevio.planout.po2.dataObject.PO2CharacteristicAttributeDef;
import de.eltevio.planout.po2.dataObject.PO2Resource;
import de.eltevio.planout.po2.dataObject.PO2ResourceRole;
import de.eltevio.planout.po2.dataObject.PO2ResourceRoleRelation;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.ZoneId;
import java.util.Collections;
import java.util.HashSet;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Datenbankfunktionen in Standard-SQL; die DBMS-spezifischen Klassen leiten davon ab.
 */
public class PODBNativeCommon implements IPOProgramDataFunctions {
    private static final Logger LOG = LoggerFactory.getLogger(PODBNativeCommon.class);

    /**
     * Vorgänge eines Projekts (ohne die Projektzeile selbst, die TASK_ID = PROJECT_FK hat).
     */
    private static final String SQL_PROJECT_TASKS = "SELECT TASK_ID FROM T_TASK WHERE PROJECT_FK = ?";

    /**
     * Spalten eines Vorgangs, die {@link #readProcessColumns(JPOGanttProcess, ResultSet, int)} liest.
     */
    private static final String SQL_PROCESS_COLUMNS = "SHORT_NAME, ID_NO, USER_COMMENT, DATESTART_TARGET, DATEEND_TARGET, TASK_TYPE, "
        + "FREE1_CAT, FREE2_CAT, FREE3_CAT, FREE4_CAT, FREE5_CAT, CREATEDBY, CREATEDON, UPDATEDBY, UPDATEDON";

    /**
     * Eigenschaften, unter denen die Spalten ab TASK_TYPE im Vorgang stehen.
     */
    private static final String[] PROCESS_PROPERTIES = {"task_type", "FREE1_CAT", "FREE2_CAT", "FREE3_CAT", "FREE4_CAT", "FREE5_CAT",
        "CREATEDBY", "CREATEDON", "UPDATEDBY", "UPDATEDON"};

    /**
     * Die Spalten, die writeCommonDataProps schreibt (die freien Kategorien).
     */
    private static final String[] COMMON_DATA_COLUMNS = {"FREE1_CAT", "FREE2_CAT", "FREE3_CAT", "FREE4_CAT", "FREE5_CAT"};

    /**
     * Spalten von T_RES, die als Eigenschaften der Ressource gelesen werden, und deren Namen dort
     * (die Stundensätze als Double, wie der Kostenverlauf sie liest).
     */
    private static final String[] RESOURCE_PROPERTY_COLUMNS = {"FREE1_CAT", "FREE2_CAT", "FREE3_CAT", "HOURLY_WAGE_RATE", "OVERTIME_HOURLY_WAGE_RATE"};
    /**
     * Must keep the length and order of RESOURCE_PROPERTY_COLUMNS. readAllResourcesUnsorted stores
     * result column 11 + i under the name at index i, so the two wage-rate columns end up under
     * lower-case property names while the categories keep their column names.
     */
    private static final String[] RESOURCE_PROPERTIES = {"FREE1_CAT", "FREE2_CAT", "FREE3_CAT", "hourly_wage_rate", "overtime_hourly_wage_rate"};

    /**
     * Every statement of this class is prepared on this wrapper. No method here commits or rolls
     * back, so the caller decides the transaction around the write methods.
     */
    protected MDatabase moDatabase;

    protected PODBInterfaceNativeCommon moInterface;

    /**
     * Stores both references as given, without checks; a null database only shows up as an
     * exception at the first statement.
     */
    public PODBNativeCommon(MDatabase poDatabase, PODBInterfaceNativeCommon poInterface) {
        moDatabase = poDatabase;
        moInterface = poInterface;
    }

    @Override
    public MDatabase getDatabase() {
        return moDatabase;
    }

    /**
     * Höchste Version aller Zeilen in T_VERSION (Spalte DB_VERSION, Form major.minor.build).
     */
    @Override
    public OCSWVersion getDBVersion() throws SQLException {
        // Starts as null so the first usable row always wins; a later row replaces it only when
        // OCSWVersion.compareTo says it is greater. Rows are read in whatever order the database
        // returns, since there is no ORDER BY.
        OCSWVersion loVersion = null;
        try (PreparedStatement loStmt = moDatabase.prepareStatement("SELECT DB_VERSION FROM T_VERSION");
                ResultSet loRes = loStmt.executeQuery()) {
            while (loRes.next()) {
                final String lstrVersion = loRes.getString(1);
                // Null or blank rows are skipped, so they are neither handed to OCSWVersion.parse
                // nor counted as a version.
                if (lstrVersion == null || lstrVersion.trim().isEmpty()) {
                    continue;
                }
                final OCSWVersion loRow = OCSWVersion.parse(lstrVersion);
                if (loVersion == null || loRow.compareTo(loVersion) > 0) {
                    loVersion = loRow;
                }
            }
        }
        // An empty T_VERSION, or one with only blank rows, ends in an exception, so callers never
        // receive null from this method.
        if (loVersion == null) {
            throw new SQLException("T_VERSION enthält keine Version");
        }
        LOG.debug("DB-Version {}", loVersion);
        return loVersion;
    }

    /**
     * Ersetzt den Inhalt von poProperties durch die Anwendungs-Einstellungen aus POAPPPROPERTY2
     * (Schlüssel = NAME), mit den Angaben für die Optionstabelle (VISIBLE = 1: sichtbar).
     */
    public void readApplicationProperties(POApplicationProperties poProperties) throws SQLException {
        // Rows are collected in a local map first. If the query fails halfway, the SQLException
        // leaves poProperties with its old contents instead of a partly cleared map.
        final Map<String, POAppProperty> loRead = new HashMap<>();
        try (PreparedStatement loStmt = moDatabase.prepareStatement(
                "SELECT ID, NAME, VALUE, VISIBLE, VISIBLENAME, CATEGORY, VISIBLECATEGORY, DESCRIPTION FROM POAPPPROPERTY2");
                ResultSet loRes = loStmt.executeQuery()) {
            while (loRes.next()) {
                final POAppProperty loProp = new POAppProperty();
                loProp.mlID = loRes.getLong(1);
                loProp.mstrName = loRes.getString(2);
                // A NULL VALUE becomes the empty string, so later comparisons need no null check;
                // the visible value starts as the same text.
                loProp.mstrValue = loRes.getString(3) == null ? "" : loRes.getString(3);
                loProp.mstrVisibleValue = loProp.mstrValue;
                loProp.mbVisible = loRes.getInt(4) == 1;
                loProp.mstrVisibleName = loRes.getString(5);
                loProp.mstrCategory = loRes.getString(6);
                loProp.mstrVisibleCategory = loRes.getString(7);
                loProp.mstrDescription = loRes.getString(8);
                // The name is the key, so rows without a name are dropped. Of two rows with the
                // same name, the one read last stays, because put overwrites.
                if (loProp.mstrName != null) {
                    loRead.put(loProp.mstrName, loProp);
                }
            }
        }
        // Clearing and refilling happen under the lock of poProperties, so code that synchronizes
        // on the same object never sees the map empty or half filled.
        synchronized (poProperties) {
            poProperties.clear();
            poProperties.putAll(loRead);
        }
        LOG.debug("{} Anwendungs-Einstellungen gelesen", loRead.size());
    }

    /**
     * Alle Ressourcen und Ressourcenrollen aus T_RES (RESOURCE_ROLE = 1: Rolle), Kinder an ihre
     * Elternressource gehängt, mit den Rollenzuordnungen aus T_RES_ROLE, Ressourcentyp und den
     * Eigenschaften aus {@link #RESOURCE_PROPERTY_COLUMNS}.
     */
    public Map<Long, JPOInterfaceResource> readAllResourcesUnsorted() throws SQLException {
        // The LinkedHashMap keeps the RES_ID order of the query. It also serves as the lookup
        // table for the parent, role and capacity passes that follow the first query.
        final Map<Long, JPOInterfaceResource> loResult = new LinkedHashMap<>();
        final POApplicationExtension loExt = JPOInterface.getAppExt();
        try (PreparedStatement loStmt = moDatabase.prepareStatement(
                "SELECT RES_ID, SHORT_NAME, LONG_NAME, PARENT_FK, CALENDAR_FK, COMPANY_FK, RESOURCE_ROLE, HIERARCHY_FACTOR, EMAIL_TO, RESOURCE_TYPE, "
                + String.join(", ", RESOURCE_PROPERTY_COLUMNS) + " FROM T_RES ORDER BY RES_ID");
                ResultSet loRes = loStmt.executeQuery()) {
            while (loRes.next()) {
                // RESOURCE_ROLE 1 creates a role. Any other value, including NULL (read as 0 by
                // getInt), creates a resource from the application extension's factory.
                final JPOInterfaceResource loResource = loRes.getInt(7) == 1 ? new PO2ResourceRole() : loExt.factoryResource();
                loResource.setID(loRes.getLong(1));
                loResource.setShortName(loRes.getString(2));
                loResource.setLongName(loRes.getString(3));
                // getLong turns NULL into 0, so a missing parent, calendar or company becomes 0.
                // Later, calendar 0 means "use the system calendar", and writing turns 0 back into
                // NULL.
                loResource.setParentID(loRes.getLong(4));
                loResource.setCalendarFK(loRes.getLong(5));
                loResource.setCompanyFK(loRes.getLong(6));
                loResource.setMailsTO(loRes.getString(9));
                loResource.setResourceType(loRes.getString(10));
                // The property columns are appended to the SELECT right after RESOURCE_TYPE, so
                // they start at result column 11 in the order of RESOURCE_PROPERTY_COLUMNS.
                for (int i = 0; i < RESOURCE_PROPERTIES.length; i++) {
                    loResource.setProperty(RESOURCE_PROPERTIES[i], loRes.getObject(11 + i));
                }
                // wasNull must follow getInt directly to tell a NULL factor from 0. Only a
                // PO2Resource with a non-NULL factor gets one set; roles and NULL factors keep
                // whatever the object already holds.
                final int liFactor = loRes.getInt(8);
                if (!loRes.wasNull() && loResource instanceof PO2Resource) {
                    ((PO2Resource) loResource).setHierarchyFactor(liFactor);
                }
                loResult.put(loResource.getID(), loResource);
            }
        }
        // Parents are linked only after all rows are in the map, because ordering by RES_ID can
        // put a child before its parent. Parent ID 0, unknown parents and role parents or children
        // give no link.
        for (JPOInterfaceResource loResource : loResult.values()) {
            final JPOInterfaceResource loParent = loResult.get(loResource.getParentID());
            if (loParent instanceof PO2Resource && loResource instanceof PO2Resource) {
                ((PO2Resource) loParent).getChildren().add((PO2Resource) loResource);
            }
        }
        // A T_RES_ROLE row counts only if RES_FK names a plain resource and ROLE_FK names a role.
        // It is then recorded on both sides: the role keeps the relation with its factor, the
        // resource keeps the role's ID.
        try (PreparedStatement loStmt = moDatabase.prepareStatement("SELECT RES_FK, ROLE_FK, FACTOR FROM T_RES_ROLE");
                ResultSet loRes = loStmt.executeQuery()) {
            while (loRes.next()) {
                final JPOInterfaceResource loResource = loResult.get(loRes.getLong(1));
                final JPOInterfaceResource loRole = loResult.get(loRes.getLong(2));
                if (loResource instanceof PO2Resource && loRole instanceof PO2ResourceRole) {
                    final PO2ResourceRoleRelation loRel = new PO2ResourceRoleRelation(loResource.getID(), loRole.getID());
                    loRel.setFactor(loRes.getInt(3));
                    ((PO2ResourceRole) loRole).addResourceRoleRelation(loRel);
                    ((PO2Resource) loResource).getResourceRoles().add(loRole.getID());
                }
            }
        }
        // Capacities need the children and role relations built above, so this call must stay
        // after both passes.
        readCapacitiesAndBurdons(loResult);
        return loResult;
    }

    /**
     * Füllt Kapazität und Belastungen der Ressourcen (Minuten je Tag seit 1970, Standard-Zeitzone)
     * aus der Datenbank, wie POCapacityCalculatorClient rechnet: eine Ressource ohne Kinder hat an
     * jedem Arbeitstag ihres Kalenders (ohne Kalender der Systemkalender) dessen Arbeitszeit, außer an
     * Tagen mit aktiver Kapazitätsänderung (T_CAPACITY_CHANGE); eine Ressource mit Kindern die Summe
     * der Kinder mit ihrem Hierarchiefaktor, eine Rolle die Summe ihrer Ressourcen mit dem Faktor
     * der Zuordnung. Belastungen: T_BURDON über T_TASK_RES an der zugeordneten Ressource.
     */
    private void readCapacitiesAndBurdons(Map<Long, JPOInterfaceResource> poResources) throws SQLException {
        // Every day key in this method is the local date in the JVM's default zone as days since
        // 1970. Capacities and burdens for the same calendar day therefore share one key.
        final ZoneId loZone = ZoneId.systemDefault();
        // Stays 0 when no calendar is flagged: MIN over no rows yields NULL, and getLong reads it
        // as 0. Resources without their own calendar then look up calendar 0.
        long llSystemCalendar = 0L;
        try (PreparedStatement loStmt = moDatabase.prepareStatement("SELECT MIN(ID) FROM PO2WORKCALENDAR2 WHERE SYSTEMCALENDAR = 1");
                ResultSet loRes = loStmt.executeQuery()) {
            if (loRes.next()) {
                llSystemCalendar = loRes.getLong(1);
            }
        }
        // Kalender -> Kalendertag-ID -> {Tag, Minuten} der Arbeitstage
        final Map<Long, Map<Long, long[]>> loCalendars = new HashMap<>();
        // The inner map is keyed by the calendar-day row ID because T_CAPACITY_CHANGE points at
        // days by that ID. Each value holds the epoch day and the working minutes.
        try (PreparedStatement loStmt = moDatabase.prepareStatement(
                "SELECT CALENDARFK, ID, CALENDARDATE, INTERVALFROM, INTERVALTO FROM POWORKCALENDARDAY WHERE WORKINGDAY = 1");
                ResultSet loRes = loStmt.executeQuery()) {
            while (loRes.next()) {
                final Timestamp loFrom = loRes.getTimestamp(4);
                final Timestamp loTo = loRes.getTimestamp(5);
                // A working day without both interval ends contributes no capacity at all rather
                // than failing.
                if (loFrom == null || loTo == null) {
                    continue;
                }
                // Minutes are the interval length divided by 60000, truncating. Example: 08:00 to
                // 16:30 is 30,600,000 ms, which gives 510 minutes.
                final long llDay = loRes.getTimestamp(3).toInstant().atZone(loZone).toLocalDate().toEpochDay();
                loCalendars.computeIfAbsent(loRes.getLong(1), llCal -> new HashMap<>())
                        .put(loRes.getLong(2), new long[] {llDay, (loTo.getTime() - loFrom.getTime()) / 60000L});
            }
        }
        // Resource ID mapped to the calendar-day IDs that carry an active change. Those days get
        // no base capacity in capacities().
        final Map<Long, Set<Long>> loChanged = new HashMap<>();
        try (PreparedStatement loStmt = moDatabase.prepareStatement("SELECT RES_FK, CALENDAR_DAY_FK FROM T_CAPACITY_CHANGE WHERE ACTIVE = 1");
                ResultSet loRes = loStmt.executeQuery()) {
            while (loRes.next()) {
                loChanged.computeIfAbsent(loRes.getLong(1), llRes -> new HashSet<>()).add(loRes.getLong(2));
            }
        }
        // A memo shared across all resources, so a resource that is both a child and a role member
        // is computed once and all sums use the same map.
        final Map<Long, Map<Long, Long>> loCapacities = new HashMap<>();
        for (JPOInterfaceResource loResource : poResources.values()) {
            // Old capacity and burdens are cleared before refilling, so reading again replaces the
            // values instead of adding to them.
            loResource.clearCapacityAndBurdons();
            for (Map.Entry<Long, Long> loDay : capacities(loResource, poResources, loCalendars, llSystemCalendar, loChanged, loCapacities).entrySet()) {
                loResource.setCapacity(loDay.getKey(), loDay.getValue());
            }
        }
        final POApplicationExtension loExt = JPOInterface.getAppExt();
        // Burdens are tied to a resource through the assignment row. Rows whose resource is not in
        // poResources, or that have no INTERVAL_FROM, are skipped.
        try (PreparedStatement loStmt = moDatabase.prepareStatement("SELECT B.BURDON_ID, TR.RES_FK, TR.TASK_FK, B.INTERVAL_FROM, B.BURDON"
            + " FROM T_BURDON B JOIN T_TASK_RES TR ON (TR.TASK_RES_ID = B.TASK_RES_FK)"); ResultSet loRes = loStmt.executeQuery()) {
            while (loRes.next()) {
                final JPOInterfaceResource loResource = poResources.get(loRes.getLong(2));
                final Timestamp loFrom = loRes.getTimestamp(4);
                if (loResource == null || loFrom == null) {
                    continue;
                }
                final JPOInterfaceBurdonElement loElement = loExt.factoryBurdonElement();
                loElement.setID(loRes.getLong(1));
                loElement.setProcID(loRes.getLong(3));
                loElement.setBurdon(loRes.getLong(5));
                // The element, carrying burden ID, task ID and BURDON value, is added under the
                // local epoch day of INTERVAL_FROM. Several rows on one day end up as several
                // elements of that day.
                loResource.getBurdons(loFrom.toInstant().atZone(loZone).toLocalDate().toEpochDay(), true).addBurdonObject(loElement);
            }
        }
    }

    /**
     * Kapazität der Ressource je Tag (Minuten), berechnet und in poDone gemerkt (vor der Rekursion
     * eingetragen, damit ein Zyklus leer endet).
     */
    private static Map<Long, Long> capacities(JPOInterfaceResource poResource, Map<Long, JPOInterfaceResource> poResources,
            Map<Long, Map<Long, long[]>> poCalendars, long plSystemCalendar, Map<Long, Set<Long>> poChanged, Map<Long, Map<Long, Long>> poDone) {
        // A memo hit returns the already computed map, or, inside a cycle, the map that is still
        // being filled.
        Map<Long, Long> loResult = poDone.get(poResource.getID());
        if (loResult != null) {
            return loResult;
        }
        loResult = new HashMap<>();
        // Registered before recursing. Example: if A is a child of B and B a child of A, computing
        // A registers an empty map, recursing into B reaches A again and gets that still-empty
        // map, so B adds nothing from A and the recursion ends.
        poDone.put(poResource.getID(), loResult);
        if (poResource instanceof PO2ResourceRole) {
            // A role sums the capacities of its members, each multiplied by the factor of its
            // relation; members missing from poResources are skipped.
            for (PO2ResourceRoleRelation loRel : ((PO2ResourceRole) poResource).getResourceRoleRelations()) {
                final JPOInterfaceResource loMember = poResources.get(loRel.getResourceID());
                if (loMember != null) {
                    addCapacities(loResult, capacities(loMember, poResources, poCalendars, plSystemCalendar, poChanged, poDone), loRel.getFactor());
                }
            }
        } else if (poResource instanceof PO2Resource && !((PO2Resource) poResource).getChildren().isEmpty()) {
            // A resource with children sums the children's capacities, each times that child's
            // hierarchy factor. Its own calendar is not used in this case.
            for (PO2Resource loChild : ((PO2Resource) poResource).getChildren()) {
                addCapacities(loResult, capacities(loChild, poResources, poCalendars, plSystemCalendar, poChanged, poDone), loChild.getHierarchyFactor());
            }
        } else {
            // A leaf uses its own calendar, or the system calendar when the calendar key is 0. An
            // unknown calendar yields no days and so an empty map.
            final long llCalendar = poResource.getCalendarFK() == 0L ? plSystemCalendar : poResource.getCalendarFK();
            final Set<Long> loChanged = poChanged.getOrDefault(poResource.getID(), Collections.emptySet());
            for (Map.Entry<Long, long[]> loDay : poCalendars.getOrDefault(llCalendar, Collections.emptyMap()).entrySet()) {
                if (!loChanged.contains(loDay.getKey())) {
                    // Keyed by epoch day. If two working-day rows of the calendar fall on the same
                    // date, the one iterated last overwrites the other.
                    loResult.put(loDay.getValue()[0], loDay.getValue()[1]);
                }
            }
        }
        return loResult;
    }

    /**
     * Adds each day of poPart times the factor into poSum. Example: poSum {19000: 100}, poPart
     * {19000: 480}, factor 2 gives {19000: 1060}. With factor 0 the day keys are still added, with
     * value 0.
     */
    private static void addCapacities(Map<Long, Long> poSum, Map<Long, Long> poPart, int piFactor) {
        for (Map.Entry<Long, Long> loDay : poPart.entrySet()) {
            poSum.merge(loDay.getKey(), loDay.getValue() * piFactor, Long::sum);
        }
    }

    /**
     * Schreibt die Ressource bzw. Rolle nach T_RES (ID 0: neu, die ID wird gesetzt), bei einer
     * Rolle auch ihre Zuordnungen nach T_RES_ROLE. Die Transaktion steuert der Aufrufer.
     */
    public void writeResourceNoTransaction(JPOInterfaceResource poResource, String pstrUserName) throws SQLException {
        // ID 0 marks a new row. The key is fetched from T_ID before the INSERT so that the row and
        // the object carry the same ID.
        final boolean lbNew = 0 == poResource.getID();
        if (lbNew) {
            poResource.setID(getIDForTable("T_RES"));
        }
        // INSERT and UPDATE list their columns in the same order with RES_ID last, so the one set
        // of setter calls below fills either statement.
        try (PreparedStatement loStmt = moDatabase.prepareStatement(lbNew
                ? "INSERT INTO T_RES (SHORT_NAME, LONG_NAME, PARENT_FK, CALENDAR_FK, COMPANY_FK, RESOURCE_ROLE, HIERARCHY_FACTOR, UPDATEDBY, UPDATEDON, EMAIL_TO, RES_ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                : "UPDATE T_RES SET SHORT_NAME = ?, LONG_NAME = ?, PARENT_FK = ?, CALENDAR_FK = ?, COMPANY_FK = ?, RESOURCE_ROLE = ?, HIERARCHY_FACTOR = ?, UPDATEDBY = ?, UPDATEDON = ?, EMAIL_TO = ? WHERE RES_ID = ?")) {
            loStmt.setString(1, poResource.getShortName());
            loStmt.setString(2, poResource.getLongName());
            // Through setForeignKey a 0 reference is written as NULL, which
            // readAllResourcesUnsorted reads back as 0.
            setForeignKey(loStmt, 3, poResource.getParentID());
            setForeignKey(loStmt, 4, poResource.getCalendarFK());
            setForeignKey(loStmt, 5, poResource.getCompanyFK());
            // The role flag is derived from the object's class, the same test
            // readAllResourcesUnsorted uses in reverse to choose the class.
            loStmt.setInt(6, poResource instanceof PO2ResourceRole ? 1 : 0);
            // Objects that are not a PO2Resource, which includes roles, are written with hierarchy
            // factor 1.
            loStmt.setInt(7, poResource instanceof PO2Resource ? ((PO2Resource) poResource).getHierarchyFactor() : 1);
            loStmt.setString(8, pstrUserName);
            loStmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
            loStmt.setString(10, poResource.getMailsTO());
            loStmt.setLong(11, poResource.getID());
            loStmt.executeUpdate();
        }
        // A role's relations are replaced as a whole: all rows with this ROLE_FK are deleted and
        // the current ones inserted, so a role without relations ends up with no rows.
        if (poResource instanceof PO2ResourceRole) {
            executeUpdate("DELETE FROM T_RES_ROLE WHERE ROLE_FK = ?", poResource.getID());
            try (PreparedStatement loStmt = moDatabase.prepareStatement("INSERT INTO T_RES_ROLE (RES_FK, ROLE_FK, FACTOR) VALUES (?, ?, ?)")) {
                for (PO2ResourceRoleRelation loRel : ((PO2ResourceRole) poResource).getResourceRoleRelations()) {
                    loStmt.setLong(1, loRel.getResourceID());
                    loStmt.setLong(2, poResource.getID());
                    loStmt.setInt(3, loRel.getFactor());
                    loStmt.executeUpdate();
                }
            }
        }
    }

    /**
     * Löscht die Ressource bzw. Rolle mit ihren Rollenzuordnungen und Kapazitätsänderungen.
     */
    public void deleteResource(long plResourceID) throws SQLException {
        // Dependent rows go first and the T_RES row last, so no role or capacity-change row is
        // left pointing at the removed ID. executeUpdate binds the ID to both placeholders,
        // matching the resource side and the role side.
        executeUpdate("DELETE FROM T_RES_ROLE WHERE RES_FK = ? OR ROLE_FK = ?", plResourceID);
        executeUpdate("DELETE FROM T_CAPACITY_CHANGE WHERE RES_FK = ?", plResourceID);
        executeUpdate("DELETE FROM T_RES WHERE RES_ID = ?", plResourceID);
    }

    /**
     * Schreibt die Kapazitätsänderungen der Tage nach T_CAPACITY_CHANGE (ID 0: neu). Die
     * Transaktion steuert der Aufrufer.
     */
    public void writeCapacityChanges(Set<PO2CapacityChangeDay> poDays) throws SQLException {
        // Every change of every day is written with its own statement; new changes get their key
        // from T_ID first.
        for (PO2CapacityChangeDay loDay : poDays) {
            for (PO2CapacityChange loChange : loDay.getChanges()) {
                final boolean lbNew = 0 == loChange.getID();
                if (lbNew) {
                    loChange.setID(getIDForTable("T_CAPACITY_CHANGE"));
                }
                try (PreparedStatement loStmt = moDatabase.prepareStatement(lbNew
                        ? "INSERT INTO T_CAPACITY_CHANGE (RES_FK, CALENDAR_DAY_FK, ACTIVE, CHANGE_TYPE, CAPACITY_CHANGE_ID) VALUES (?, ?, ?, ?, ?)"
                        : "UPDATE T_CAPACITY_CHANGE SET RES_FK = ?, CALENDAR_DAY_FK = ?, ACTIVE = ?, CHANGE_TYPE = ? WHERE CAPACITY_CHANGE_ID = ?")) {
                    loStmt.setLong(1, loChange.getResourceFK());
                    loStmt.setLong(2, loChange.getCalendarDayFK());
                    loStmt.setInt(3, loChange.isActive() ? 1 : 0);
                    loStmt.setString(4, loChange.getChangeType());
                    loStmt.setLong(5, loChange.getID());
                    loStmt.executeUpdate();
                }
            }
        }
    }

    /**
     * Der nächste Schlüssel für die Tabelle aus T_ID (TNAME_ID = Tabelle). ACT_ID hält wie beim
     * JPA-@TableGenerator (Hibernate, hibernate.id.generator.stored_last_used) den zuletzt
     * vergebenen Wert; eine fehlende Zeile wird angelegt.
     */
    public long getIDForTable(String pstrTable) throws SQLException {
        // Loops until it either creates the counter row or wins the conditional update below; each
        // failed attempt starts again with a fresh read.
        while (true) {
            Long loLast = null;
            try (PreparedStatement loStmt = moDatabase.prepareStatement("SELECT ACT_ID FROM T_ID WHERE TNAME_ID = ?")) {
                loStmt.setString(1, pstrTable);
                try (ResultSet loRes = loStmt.executeQuery()) {
                    if (loRes.next()) {
                        loLast = loRes.getLong(1);
                    }
                }
            }
            // With no row for the table, the counter row is created holding 1, and 1 is the first
            // key handed out.
            if (null == loLast) {
                try (PreparedStatement loStmt = moDatabase.prepareStatement("INSERT INTO T_ID (TNAME_ID, ACT_ID) VALUES (?, ?)")) {
                    loStmt.setString(1, pstrTable);
                    loStmt.setLong(2, 1L);
                    loStmt.executeUpdate();
                    return 1L;
                } catch (SQLException ex) {
                    // inzwischen von anderer Seite angelegt: neu lesen
                    LOG.debug("T_ID-Zeile {} existiert schon", pstrTable, ex);
                    // After a failed INSERT the exception is only logged at debug level, and the
                    // next iteration reads the row that now exists.
                    continue;
                }
            }
            // Compare-and-swap: the update only matches while ACT_ID still holds the value read.
            // Example: after reading 41 it sets 42 WHERE ACT_ID = 41; if another caller already
            // moved it to 42, no row changes, the loop reads 42 and tries 43.
            try (PreparedStatement loStmt = moDatabase.prepareStatement("UPDATE T_ID SET ACT_ID = ? WHERE TNAME_ID = ? AND ACT_ID = ?")) {
                loStmt.setLong(1, loLast + 1);
                loStmt.setString(2, pstrTable);
                loStmt.setLong(3, loLast);
                if (1 == loStmt.executeUpdate()) {
                    return loLast + 1;
                }
            }
        }
    }

    /**
     * Die jetzige Zeit für die Anlage- und Änderungsfelder.
     */
    public Timestamp getTimeStamp() {
        return new Timestamp(System.currentTimeMillis());
    }

    /**
     * Der Text als SQL-Literal ('…' mit verdoppelten Hochkommas), null als NULL.
     */
    public String convertToSQLString(String pstrValue) {
        // Doubling quotes keeps the text inside one literal. Example: it's becomes 'it''s'.
        return null == pstrValue ? "NULL" : "'" + pstrValue.replace("'", "''") + "'";
    }

    /**
     * Der Zeitpunkt als SQL-Literal (JDBC-Escape {ts '…'}), null als NULL.
     */
    public String convertToSQLString(Timestamp poValue) {
        // Uses Timestamp.toString, which yields the yyyy-mm-dd hh:mm:ss.fffffffff form that the
        // JDBC {ts} escape expects.
        return null == poValue ? "NULL" : "{ts '" + poValue + "'}";
    }

    /**
     * Liest die gemeinsamen Spalten (CREATEDBY, CREATEDON, UPDATEDBY, UPDATEDON, FREE1_CAT..FREE5_CAT)
     * der aktuellen Zeile in die allgemeinen Angaben des Objekts.
     */
    public void readCommonDataProps(IPOHasCommonDataProbs poObject, ResultSet poRS) throws SQLException {
        // A missing props object is created and attached, so afterwards the object always has one.
        // Columns are looked up by label, so the result set must contain all nine under these
        // names, in any position.
        POCommonDataProbs loProps = poObject.getCommonDataProps();
        if (null == loProps) {
            loProps = new POCommonDataProbs();
            poObject.setCommonDataProps(loProps);
        }
        loProps.setCreatedBy(poRS.getString("CREATEDBY"));
        loProps.setCreatedOn(poRS.getTimestamp("CREATEDON"));
        loProps.setUpdatedBy(poRS.getString("UPDATEDBY"));
        loProps.setUpdatedOn(poRS.getTimestamp("UPDATEDON"));
        loProps.setFree1Cat(poRS.getString("FREE1_CAT"));
        loProps.setFree2Cat(poRS.getString("FREE2_CAT"));
        loProps.setFree3Cat(poRS.getString("FREE3_CAT"));
        loProps.setFree4Cat(poRS.getString("FREE4_CAT"));
        loProps.setFree5Cat(poRS.getString("FREE5_CAT"));
    }

    /**
     * Die freien Kategorien des Objekts für ein INSERT: pbValues false die Spaltennamen, true die
     * Werte als SQL-Literale in derselben Reihenfolge. Anlage- und Änderungsfelder schreibt der
     * Aufrufer selbst.
     */
    public String writeCommonDataProps(IPOHasCommonDataProbs poObject, boolean pbValues) {
        // Column names and values both follow the FREE1..FREE5 order, so the two strings line up
        // inside an INSERT. Example: "FREE1_CAT, …, FREE5_CAT" pairs with "'A', NULL, NULL, NULL,
        // NULL".
        if (!pbValues) {
            return String.join(", ", COMMON_DATA_COLUMNS);
        }
        return String.join(", ", commonDataValues(poObject));
    }

    /**
     * Die freien Kategorien des Objekts für ein UPDATE ("FREE1_CAT='…', …").
     */
    public String writeCommonDataProps(IPOHasCommonDataProbs poObject) {
        // Builds pairs from the same arrays. Example: FREE1_CAT='A', FREE2_CAT=NULL,
        // FREE3_CAT=NULL, FREE4_CAT=NULL, FREE5_CAT=NULL.
        String[] lstrValues = commonDataValues(poObject);
        StringBuilder loSQL = new StringBuilder();
        for (int i = 0; i < COMMON_DATA_COLUMNS.length; i++) {
            if (i > 0) {
                loSQL.append(", ");
            }
            loSQL.append(COMMON_DATA_COLUMNS[i]).append('=').append(lstrValues[i]);
        }
        return loSQL.toString();
    }

    /**
     * Without props, a fresh POCommonDataProbs is used only locally and is not attached to
     * poObject; its values pass through convertToSQLString like any others.
     */
    private String[] commonDataValues(IPOHasCommonDataProbs poObject) {
        POCommonDataProbs loProps = poObject.getCommonDataProps();
        if (null == loProps) {
            loProps = new POCommonDataProbs();
        }
        return new String[] {convertToSQLString(loProps.getFree1Cat()), convertToSQLString(loProps.getFree2Cat()),
                convertToSQLString(loProps.getFree3Cat()), convertToSQLString(loProps.getFree4Cat()),
                convertToSQLString(loProps.getFree5Cat())};
    }

    /**
     * Setzt einen Fremdschlüssel, 0 als NULL.
     */
    private static void setForeignKey(PreparedStatement poStmt, int piIndex, long plID) throws SQLException {
        // Throughout this class 0 means "no reference". It is written as an SQL NULL of type
        // BIGINT, and getLong turns NULL back into 0, so the value survives a write and a read.
        if (0 == plID) {
            poStmt.setNull(piIndex, Types.BIGINT);
        } else {
            poStmt.setLong(piIndex, plID);
        }
    }

    /**
     * Liest den Benutzer aus T_USER; null, wenn es keinen mit der ID gibt.
     */
    public POSingleUser readUser(long plUserID) throws SQLException {
        // ADMIN and ACTIV count as true only for the value 1; 0, any other number and NULL give
        // false.
        try (PreparedStatement loStmt = moDatabase.prepareStatement(
                "SELECT SHORT_NAME, LONG_NAME, PTS_LOGIN_NAME, PASSWORD, ADMIN, ACTIV FROM T_USER WHERE USER_ID = ?")) {
            loStmt.setLong(1, plUserID);
            try (ResultSet loRes = loStmt.executeQuery()) {
                if (!loRes.next()) {
                    return null;
                }
                POSingleUser loUser = new POSingleUser();
                loUser.setID(plUserID);
                loUser.setShortName(loRes.getString(1));
                loUser.setLongName(loRes.getString(2));
                loUser.setPTSLoginName(loRes.getString(3));
                loUser.setPTSPassword(loRes.getString(4));
                loUser.setAdmin(loRes.getInt(5) == 1);
                loUser.setAktiv(loRes.getInt(6) == 1);
                return loUser;
            }
        }
    }

    /**
     * Liest den Einzelbenutzer mit diesem Loginnamen aus T_USER; null, wenn es ihn nicht gibt.
     */
    public POSingleUser readUser(String pstrLoginName) throws SQLException {
        // Only single users (USER_CLASS POSingleUser2) are matched. With several such rows for one
        // login, the first row the database returns is used, and its full data comes from a second
        // query by ID.
        try (PreparedStatement loStmt = moDatabase.prepareStatement(
                "SELECT USER_ID FROM T_USER WHERE PTS_LOGIN_NAME = ? AND USER_CLASS = 'POSingleUser2'")) {
            loStmt.setString(1, pstrLoginName);
            try (ResultSet loRes = loStmt.executeQuery()) {
                return loRes.next() ? readUser(loRes.getLong(1)) : null;
            }
        }
    }

    /**
     * Die vorhandenen Werte der Spalte poTableColumn[1] der Tabelle poTableColumn[0] (Namen aus
     * Konstanten des Codes), ohne NULL und Doppelte, sortiert.
     */
    /**
     * Schreibt die Werte aller Einstellungen nach POAPPPROPERTY2 (über ihre ID).
     */
    public void writeApplicationProperties(POApplicationProperties poProperties) throws SQLException {
        // Only VALUE is written, matched by ID. Names, visibility and categories stay as they are,
        // and an ID without a row changes nothing; no row is inserted.
        try (PreparedStatement loStmt = moDatabase.prepareStatement("UPDATE POAPPPROPERTY2 SET VALUE = ? WHERE ID = ?")) {
            for (POAppProperty loProp : poProperties.values()) {
                loStmt.setString(1, loProp.mstrValue);
                loStmt.setLong(2, loProp.mlID);
                loStmt.executeUpdate();
            }
        }
    }

    /**
     * Die Einzelbenutzer aus T_USER als mögliche Verantwortliche, ID (Integer) auf Listenelement.
     */
    public Map<Integer, OCListElement> readResponsibleMap() throws SQLException {
        // The LinkedHashMap keeps the SHORT_NAME order of the query; the keys are the user IDs
        // narrowed to int.
        final Map<Integer, OCListElement> loResult = new LinkedHashMap<>();
        try (PreparedStatement loStmt = moDatabase.prepareStatement(
                "SELECT USER_ID, SHORT_NAME, LONG_NAME FROM T_USER WHERE USER_CLASS = ? ORDER BY SHORT_NAME")) {
            loStmt.setString(1, "POSingleUser2");
            try (ResultSet loRes = loStmt.executeQuery()) {
                while (loRes.next()) {
                    final int liID = (int) loRes.getLong(1);
                    loResult.put(Integer.valueOf(liID), new OCListElement(liID, loRes.getString(2), loRes.getString(3)));
                }
            }
        }
        return loResult;
    }

    /**
     * The table and column names are joined into the statement text instead of being bound. Every
     * value is read with getString whatever the column type, and an empty table gives an empty
     * vector.
     */
    public Vector<String> getExistentValues(String[] poTableColumn) throws SQLException {
        final String lstrColumn = poTableColumn[1];
        final Vector<String> loValues = new Vector<>();
        try (PreparedStatement loStmt = moDatabase.prepareStatement("SELECT DISTINCT " + lstrColumn + " FROM " + poTableColumn[0]
                + " WHERE " + lstrColumn + " IS NOT NULL ORDER BY " + lstrColumn);
                ResultSet loRes = loStmt.executeQuery()) {
            while (loRes.next()) {
                loValues.add(loRes.getString(1));
            }
        }
        return loValues;
    }

    /**
     * Die eigenen Einstellungen des Benutzers aus T_USER_PROPERTY, mit dem Namen aus POAPPPROPERTY2;
     * Schlüssel ist die ID der Einstellung (PROPERTY_FK).
     */
    public HashMap<Long, POAppProperty> readApplicationProperties(long plUserID) throws SQLException {
        // Keyed by PROPERTY_FK. The LEFT JOIN keeps user rows whose setting is missing from
        // POAPPPROPERTY2, which then have a null name; a NULL VALUE becomes "".
        final HashMap<Long, POAppProperty> loResult = new HashMap<>();
        try (PreparedStatement loStmt = moDatabase.prepareStatement("SELECT U.PROPERTY_FK, P.NAME, U.VALUE FROM T_USER_PROPERTY U "
                + "LEFT JOIN POAPPPROPERTY2 P ON P.ID = U.PROPERTY_FK WHERE U.USER_FK = ?")) {
            loStmt.setLong(1, plUserID);
            try (ResultSet loRes = loStmt.executeQuery()) {
                while (loRes.next()) {
                    final POAppProperty loProp = new POAppProperty();
                    loProp.mlID = loRes.getLong(1);
                    loProp.mstrName = loRes.getString(2);
                    loProp.mstrValue = loRes.getString(3) == null ? "" : loRes.getString(3);
                    loProp.mstrVisibleValue = loProp.mstrValue;
                    loResult.put(loProp.mlID, loProp);
                }
            }
        }
        return loResult;
    }

    /**
     * Setzt die Werte als eigene Einstellungen des Benutzers in T_USER_PROPERTY: vorhandene Zeilen
     * werden geändert, fehlende angelegt (Schlüssel aus T_ID wie bei POUserProperty2).
     */
    public void writeApplicationProperties(List<POAppProperty> poProperties, long plUserID) throws SQLException {
        // Each setting is first updated in place; only when no row matched is a row inserted.
        for (POAppProperty loProp : poProperties) {
            int liRows;
            try (PreparedStatement loStmt = moDatabase.prepareStatement(
                    "UPDATE T_USER_PROPERTY SET VALUE = ? WHERE USER_FK = ? AND PROPERTY_FK = ?")) {
                loStmt.setString(1, loProp.mstrValue);
                loStmt.setLong(2, plUserID);
                loStmt.setLong(3, loProp.mlID);
                liRows = loStmt.executeUpdate();
            }
            // An INSERT is reached only when the UPDATE touched no row, and each inserted row
            // draws its own key from T_ID.
            if (0 == liRows) {
                try (PreparedStatement loStmt = moDatabase.prepareStatement(
                        "INSERT INTO T_USER_PROPERTY (USER_PROPERTY_ID, USER_FK, PROPERTY_FK, VALUE) VALUES (?, ?, ?, ?)")) {
                    loStmt.setLong(1, getIDForTable("T_USER_PROPERTY"));
                    loStmt.setLong(2, plUserID);
                    loStmt.setLong(3, loProp.mlID);
                    loStmt.setString(4, loProp.mstrValue);
                    loStmt.executeUpdate();
                }
            }
        }
    }

    /**
     * Der zuletzt von {@link #checkDBUser(String)} gefundene Benutzer.
     */
    private long mlCheckedUserID = -1;

    /**
     * ID des Benutzers mit diesem Loginnamen (T_USER, Klasse POSingleUser2), -1 wenn es ihn nicht gibt.
     */
    public long checkDBUser(String pstrUser) throws SQLException {
        // Reset before the query, so a login that is not found, or a query that throws, leaves no
        // earlier user for checkDBUserPwd to check against.
        mlCheckedUserID = -1;
        try (PreparedStatement loStmt = moDatabase.prepareStatement(
                "SELECT USER_ID FROM T_USER WHERE PTS_LOGIN_NAME = ? AND USER_CLASS = 'POSingleUser2'")) {
            loStmt.setString(1, pstrUser);
            try (ResultSet loRes = loStmt.executeQuery()) {
                if (loRes.next()) {
                    mlCheckedUserID = loRes.getLong(1);
                }
            }
        }
        return mlCheckedUserID;
    }

    /**
     * true, wenn das Passwort (T_USER.PASSWORD) das des zuletzt geprüften Benutzers ist.
     */
    public boolean checkDBUserPwd(String pstrPwd) throws SQLException {
        // Depends on a prior checkDBUser call: without a found user, or with a null password, the
        // answer is false without any query.
        if (mlCheckedUserID < 0 || null == pstrPwd) {
            return false;
        }
        try (PreparedStatement loStmt = moDatabase.prepareStatement("SELECT PASSWORD FROM T_USER WHERE USER_ID = ?")) {
            loStmt.setLong(1, mlCheckedUserID);
            try (ResultSet loRes = loStmt.executeQuery()) {
                // The given text is compared with String.equals to the stored column; a NULL
                // column or a missing row gives false.
                return loRes.next() && pstrPwd.equals(loRes.getString(1));
            }
        }
    }

    /**
     * Die Ini-Einträge des Benutzers aus T_INI, nach Abschnitt sortiert; der Aufrufer schließt das
     * Statement.
     */
    public ResultSet getIniValueForUser(long plUserID) throws SQLException {
        // The statement is not closed here because closing it would close the returned result set.
        // The caller closes it through the result set; the lower-case aliases are the labels
        // readers must use.
        PreparedStatement loStmt = moDatabase.prepareStatement(
                "SELECT INI_SECTION AS ini_section, INI_KEY AS ini_key, INI_VALUE AS ini_value FROM T_INI WHERE USER_FK = ? ORDER BY INI_SECTION, INI_KEY");
        loStmt.setLong(1, plUserID);
        return loStmt.executeQuery();
    }

    /**
     * Ersetzt die Ini-Einträge des Benutzers in T_INI durch die der Map (Abschnitt → Map Schlüssel →
     * Wert); Einträge, die keine Map sind, bleiben weg.
     *
     * @return ""
     */
    public String setIniValueForUser(long plUserID, Dictionary<?, ?> poIniMap) throws SQLException {
        // The user's entries are replaced, not merged: all old rows are deleted before the new
        // ones are inserted, and a failure in between leaves the outcome to the caller's
        // transaction.
        executeUpdate("DELETE FROM T_INI WHERE USER_FK = ?", plUserID);
        try (PreparedStatement loStmt = moDatabase.prepareStatement(
                "INSERT INTO T_INI (USER_FK, INI_SECTION, INI_KEY, INI_VALUE) VALUES (?, ?, ?, ?)")) {
            for (Enumeration<?> loSections = poIniMap.keys(); loSections.hasMoreElements();) {
                Object loSection = loSections.nextElement();
                // Only sections whose value is a Map are written. Section and key go through
                // String.valueOf, while a null value stays SQL NULL.
                if (!(poIniMap.get(loSection) instanceof Map)) {
                    continue;
                }
                for (Map.Entry<?, ?> loEntry : ((Map<?, ?>) poIniMap.get(loSection)).entrySet()) {
                    loStmt.setLong(1, plUserID);
                    loStmt.setString(2, String.valueOf(loSection));
                    loStmt.setString(3, String.valueOf(loEntry.getKey()));
                    loStmt.setString(4, null == loEntry.getValue() ? null : String.valueOf(loEntry.getValue()));
                    loStmt.executeUpdate();
                }
            }
        }
        // Always returns the empty string; failures surface only as SQLException.
        return "";
    }

    /**
     * Lädt das Projekt mit seinen Vorgängen und deren Ressourcen (T_TASK, T_TASK_RES) in poInto
     * bzw. ein neues Projekt der Anwendungserweiterung. Vorgänge ohne PARENT_FK hängen am Projekt;
     * Ressourcen der Projektzeile selbst erhält das Projekt. Eingelastete Vorgänge (DISPATCHED = 1)
     * nutzen Kapazität und belasten ihre Ressourcen.
     * 
     * @return das Projekt; null, wenn es kein Projekt mit der ID gibt
     */
    public POProjectAdapter loadProjectComplete(long plProjectID, POProjectAdapter poInto) throws SQLException {
        final POApplicationExtension loExt = JPOInterface.getAppExt();
        POProjectAdapter loProject = poInto;
        // Only a row whose TASK_ID equals its PROJECT_FK counts as a project. The first five
        // columns are the project's own, and SQL_PROCESS_COLUMNS follows from column 6.
        try (PreparedStatement loStmt = moDatabase.prepareStatement("SELECT PARENT_FK, TEMPLATE, RESPONSIBLE_FK, DEGREE_OF_COMPLETION, DISPATCHED, " + SQL_PROCESS_COLUMNS + " FROM T_TASK WHERE TASK_ID = ? AND PROJECT_FK = TASK_ID")) {
            loStmt.setLong(1, plProjectID);
            try (ResultSet loRes = loStmt.executeQuery()) {
                // For an unknown ID the method returns null before touching poInto.
                if (!loRes.next()) {
                    LOG.warn("Projekt {} nicht gefunden", plProjectID);
                    return null;
                }
                // When poInto is given, it is filled in place and returned, so callers that hold
                // that object see the loaded state.
                if (loProject == null) {
                    loProject = loExt.factoryProject();
                }
                loProject.setID(plProjectID);
                loProject.setParentProcessID(loRes.getLong(1));
                loProject.setTemplate(loRes.getInt(2) == 1);
                loProject.setVerantwortl(loRes.getInt(3));
                loProject.setDegreeOfCompletion(loRes.getDouble(4), false);
                loProject.setUseCapacity(loRes.getInt(5) == 1);
                readProcessColumns(loProject, loRes, 6);
            }
        }
        // The task list is cleared before tasks are added, so loading into an existing project
        // replaces its tasks instead of appending.
        loProject.getvProcesses().clear();

        // Task ID mapped to object, including the project itself under its own ID, so assignments
        // and links that refer to the project row resolve as well.
        final Map<Long, JPOGanttProcess> loProcesses = new HashMap<>();
        // Counts children per parent. merge returns the new count, so the first child of parent 7
        // gets sort number 1 and the second gets 2, while a child of another parent starts again
        // at 1.
        final Map<Long, Integer> loSortNumbers = new HashMap<>();
        loProcesses.put(plProjectID, loProject);
        try (PreparedStatement loStmt = moDatabase.prepareStatement(
                "SELECT TASK_ID, PARENT_FK, CONTROL_STATUS, RESPONSIBLE_FK, DEGREE_OF_COMPLETION, DISPATCHED, " + SQL_PROCESS_COLUMNS
                + ", DATESTART_ACTUAL, DATEEND_ACTUAL FROM T_TASK WHERE PROJECT_FK = ? AND TASK_ID <> PROJECT_FK ORDER BY SORT_NR, TASK_ID")) {
            loStmt.setLong(1, plProjectID);
            try (ResultSet loRes = loStmt.executeQuery()) {
                while (loRes.next()) {
                    final JPOInterfaceProcess loProcess = loExt.factoryProcess();
                    loProcess.setID(loRes.getLong(1));
                    final long llParent = loRes.getLong(2);
                    // wasNull is needed because getLong reads NULL as 0; a task without PARENT_FK
                    // is placed directly under the project.
                    loProcess.setParentProcessID(loRes.wasNull() ? plProjectID : llParent);
                    loProcess.setControlStatus(loRes.getLong(3));
                    loProcess.setVerantwortl(loRes.getInt(4));
                    loProcess.setDegreeOfCompletion(loRes.getDouble(5), false);
                    loProcess.setUseCapacity(loRes.getInt(6) == 1);
                    readProcessColumns(loProcess, loRes, 7);
                    // Columns 1–6 are the task's own and SQL_PROCESS_COLUMNS fills 7–21 (15
                    // columns), so DATESTART_ACTUAL is column 22 = 12 + 10 and DATEEND_ACTUAL is
                    // 23.
                    loProcess.setTiStartDate(calendar(loRes.getTimestamp(12 + PROCESS_PROPERTIES.length)));
                    loProcess.setTiEndDate(calendar(loRes.getTimestamp(13 + PROCESS_PROPERTIES.length)));
                    // Sortiernummer: Position unter den Geschwistern in der gespeicherten Reihenfolge
                    // (SORT_NR, ohne sie in der der IDs)
                    loProcess.setSortNumber(loSortNumbers.merge(loProcess.getParentProcessID(), 1, Integer::sum));
                    // The project reference is what the link pass later compares to decide whether
                    // a link crosses projects.
                    loProcess.setProjectRef(loProject);
                    loProject.getvProcesses().add(loProcess);
                    loProcesses.put(loProcess.getID(), loProcess);
                }
            }
        }

        // One object per RES_ID, so a resource used by several tasks is shared. loFresh records
        // the objects created here rather than taken from the application's buffer.
        final Map<Long, JPOInterfaceResource> loResources = new HashMap<>();
        final Set<JPOInterfaceResource> loFresh = new HashSet<>();
        try (PreparedStatement loStmt = moDatabase.prepareStatement(
                "SELECT TR.TASK_FK, TR.RES_FK, R.SHORT_NAME, R.LONG_NAME, TR.CAPACITY_TARGET FROM T_TASK_RES TR LEFT JOIN T_RES R ON (R.RES_ID = TR.RES_FK)"
                + " WHERE TR.RES_FK IS NOT NULL AND TR.TASK_FK IN (" + SQL_PROJECT_TASKS + ") ORDER BY TR.TASK_RES_ID")) {
            // The LEFT JOIN keeps assignments whose resource row is missing; such a resource gets
            // null names. Ordering by TASK_RES_ID decides which assignment counts as a task's
            // first, and so its main resource.
            loStmt.setLong(1, plProjectID);
            try (ResultSet loRes = loStmt.executeQuery()) {
                while (loRes.next()) {
                    final JPOGanttProcess loProcess = loProcesses.get(loRes.getLong(1));
                    // Assignments whose TASK_FK is not among the loaded rows are skipped.
                    if (loProcess == null) {
                        continue;
                    }
                    final String lstrShort = loRes.getString(3);
                    final String lstrLong = loRes.getString(4);
                    final JPOInterfaceResource loResource = loResources.computeIfAbsent(loRes.getLong(2), llID -> {
                        // die Ressource, die die Anwendung hält (Server: Ressourcen-Puffer), sonst eine neue
                        final JPOInterface loInter = JPOInterface.getInstance();
                        // Without an application instance, or without a buffered object for the
                        // ID, a new resource is created with only ID and names.
                        final JPOInterfaceResource loBuffered = loInter == null ? null : loInter.getBufferedResource(llID);
                        if (loBuffered != null) {
                            return loBuffered;
                        }
                        final JPOInterfaceResource loNew = loExt.factoryResource();
                        loNew.setID(llID);
                        loNew.setShortName(lstrShort);
                        loNew.setLongName(lstrLong);
                        loFresh.add(loNew);
                        return loNew;
                    });
                    loProcess.addUsedResource(loResource);
                    // die erste Zuordnung eines Vorgangs ist seine Hauptressource mit dem Bedarf
                    // (CAPACITY_TARGET in Millisekunden, Bedarf in Minuten)
                    if (loProcess instanceof POProcessAdapter && loProcess.getTaskResourceMain() == null) {
                        // CAPACITY_TARGET in milliseconds becomes minutes of demand by integer
                        // division. Example: 28,800,000 gives 480; NULL gives 0.
                        final PCCProcessResource loMain = new PCCProcessResource((POProcessAdapter) loProcess, loRes.getLong(2), loRes.getLong(5) / 60000L);
                        loMain.setResource(loResource);
                        loProcess.setTaskResourceMain(loMain);
                    }
                }
            }
        }
        // eingelastete Vorgänge belasten ihre neu angelegten Ressourcen (gepufferte tragen ihre
        // Belastungen schon aus T_BURDON)
        for (JPOGanttProcess loProcess : loProcesses.values()) {
            final Set<JPOInterfaceResource> loUsed = loProcess.getUsedResources(false);
            // Dispatching happens only if the task uses capacity, has resources, and all of them
            // were created here. Example: with one fresh and one buffered resource nothing is
            // dispatched, since the buffered one already carries its T_BURDON rows.
            if (loProcess.getUseCapacity() && !loUsed.isEmpty() && loFresh.containsAll(loUsed)) {
                loProcess.dispatchBurdons(loExt.getWorkCalendar());
            }
        }
        // Beziehungen (T_TASK_LINK) mit einem Ende im Projekt, mit Art und Mindestabstand (ohne
        // Wert: Ende-Anfang ohne Abstand); eine projektübergreifende nur, wenn ihr anderes Ende in
        // einem geladenen Projekt liegt
        loProject.getRelations().clear();
        // The deleted list is emptied as well, so a later write does not delete links again that
        // this load just read.
        loProject.getDeletedRelations().clear();
        try (PreparedStatement loStmt = moDatabase.prepareStatement(
                "SELECT TASK_LINK_ID, FROM_TASK_FK, TO_TASK_FK, LINK_TYPE, MIN_DIST, MIN_DIST_TYPE, MIN_DIST_UNIT FROM T_TASK_LINK WHERE TO_TASK_FK IN ("
                + SQL_PROJECT_TASKS + ") OR FROM_TASK_FK IN (" + SQL_PROJECT_TASKS + ") ORDER BY TASK_LINK_ID")) {
            // The same project ID fills both subqueries, one for each end of the link.
            loStmt.setLong(1, plProjectID);
            loStmt.setLong(2, plProjectID);
            try (ResultSet loRes = loStmt.executeQuery()) {
                while (loRes.next()) {
                    // Each end is looked up in this project's map first, then among the projects
                    // the application already holds.
                    final JPOGanttProcess loPred = projectOrLoadedProcess(loProcesses, loRes.getLong(2));
                    final JPOGanttProcess loSucc = projectOrLoadedProcess(loProcesses, loRes.getLong(3));
                    // A link whose other end is in no loaded project is not kept in memory, only
                    // logged.
                    if (loPred == null || loSucc == null) {
                        LOG.warn("Beziehung {} führt aus dem Projekt {} heraus, nicht geladen", loRes.getLong(1), plProjectID);
                        continue;
                    }
                    final JPOInterfaceRelation loRelation = loExt.factoryRelation();
                    loRelation.setID(loRes.getLong(1));
                    loRelation.setBeziehung(loRes.getInt(4));
                    loRelation.setMinz(loRes.getLong(5));
                    loRelation.setMinzType(loRes.getInt(6));
                    final int liUnit = loRes.getInt(7);
                    // A NULL unit is read as 0 by getInt, so wasNull turns it into unit 1. NULL
                    // type and distance simply stay 0.
                    loRelation.setMinzUnit(loRes.wasNull() ? 1 : liUnit);
                    loRelation.setPredObject(loPred);
                    loRelation.setSuccObject(loSucc);
                    loRelation.setProjectRef(loProject);
                    // Marked as not new, so writeProjectComplete issues an UPDATE for it instead
                    // of an INSERT.
                    loRelation.setNew(false);
                    // Project membership is compared by reference: a link counts as multi-project
                    // as soon as either end belongs to another project object.
                    loRelation.setMultiProjectLink(loPred.getProjectRef() != loProject || loSucc.getProjectRef() != loProject);
                    loProject.getRelations().add(loRelation);
                }
            }
        }
        // Marked clean after filling, so the freshly loaded state counts as unchanged.
        loProject.setDirty(false);
        LOG.debug("Projekt {} mit {} Vorgängen geladen", plProjectID, loProject.getvProcesses().size());
        return loProject;
    }

    /**
     * Der Vorgang des ladenden Projekts, sonst der eines geladenen Projekts (Puffer der Anwendung);
     * null, wenn keins ihn hat.
     */
    private static JPOGanttProcess projectOrLoadedProcess(Map<Long, JPOGanttProcess> poProcesses, long plID) {
        final JPOInterface loInter = JPOInterface.getInstance();
        // The local map wins whenever it has the ID, and also when there is no application
        // instance; otherwise the application's getProcess decides and may return null.
        return poProcesses.containsKey(plID) || loInter == null ? poProcesses.get(plID) : loInter.getProcess(plID);
    }

    /**
     * Liest Name, Nummer, Bemerkung und Solltermine (Spalten {@link #SQL_PROCESS_COLUMNS} ab
     * piFirstColumn) in den Vorgang; TASK_TYPE, FREE1_CAT..FREE5_CAT und die Änderungsangaben
     * werden Eigenschaften ({@link #PROCESS_PROPERTIES}).
     */
    private static void readProcessColumns(JPOGanttProcess poProcess, ResultSet poRes, int piFirstColumn) throws SQLException {
        // Column layout from piFirstColumn: +0 name, +1 ID_NO, +2 comment, +3 and +4 target dates,
        // +5 onward the properties. A NULL target date leaves the object's current date unchanged.
        poProcess.setShortName(poRes.getString(piFirstColumn));
        poProcess.setIDNo(poRes.getString(piFirstColumn + 1));
        poProcess.setComment(poRes.getString(piFirstColumn + 2));
        final Timestamp loStart = poRes.getTimestamp(piFirstColumn + 3);
        if (loStart != null) {
            poProcess.setStartDate(loStart.getTime());
        }
        final Timestamp loEnd = poRes.getTimestamp(piFirstColumn + 4);
        if (loEnd != null) {
            poProcess.setEndDate(loEnd.getTime());
        }
        for (int i = 0; i < PROCESS_PROPERTIES.length; i++) {
            Object loValue = poRes.getObject(piFirstColumn + 5 + i);
            // Timestamps are stored as plain java.util.Date properties; writeProjectComplete turns
            // any Date back into a Timestamp when writing.
            if (loValue instanceof Timestamp) {
                loValue = new java.util.Date(((Timestamp) loValue).getTime());
            }
            poProcess.setProperty(PROCESS_PROPERTIES[i], loValue);
        }
    }

    /** Der Zeitpunkt als Kalender, null ohne. */
    private static java.util.Calendar calendar(Timestamp poTime) {
        // A null time stays null, so tasks without actual dates get no calendar.
        return poTime == null ? null : POWorkCalendar.toCalendar(poTime);
    }

    /**
     * Die Projekte (Zeilen mit TASK_ID = PROJECT_FK) als Kurzinfo, nach ID_NO und ID sortiert.
     * piSelectType: 0/3 nur Projekte, 1/4 nur Vorlagen, 2/5 beide (die Varianten 3-5 listen die
     * Vorgänge noch nicht mit). Von den Suchkriterien wird bisher keines angewandt.
     */
    public Vector<JPOProjectShortInfo> getProjectList(PDProjectSearch poSearch, int piSelectType) throws SQLException {
        // The selection type is reduced modulo 3. Example: 4 % 3 = 1 selects only templates
        // (TEMPLATE = 1), while 2 and 5 add no template condition.
        final int liType = piSelectType % 3;
        final String lstrTemplate = liType == 0 ? " AND TEMPLATE = 0" : (liType == 1 ? " AND TEMPLATE = 1" : "");
        final Vector<JPOProjectShortInfo> loResult = new Vector<>();
        final StringBuilder loWhere = new StringBuilder();
        final List<Object> loParams = new ArrayList<>();
        // appendProjectSearch adds condition text and parameters in the same order, so the
        // placeholders can be bound by position below.
        appendProjectSearch(poSearch, loWhere, loParams);
        try (PreparedStatement loStmt = moDatabase.prepareStatement("SELECT TASK_ID, DATESTART_TARGET, DATEEND_TARGET, TASK_TYPE, TEMPLATE, SHORT_NAME FROM T_TASK"
            + " WHERE TASK_ID = PROJECT_FK" + lstrTemplate + loWhere + " ORDER BY ID_NO, TASK_ID")) {
            // Parameters are bound with setObject at index i + 1, leaving the driver to choose the
            // SQL type of each value.
            for (int i = 0; i < loParams.size(); i++) {
                loStmt.setObject(i + 1, loParams.get(i));
            }
            try (ResultSet loRes = loStmt.executeQuery()) {
                while (loRes.next()) {
                    loResult.add(readProjectShortInfo(loRes));
                }
            }
        }
        return loResult;
    }

    /**
     * Die Kriterien der Projektsuche als Bedingungen auf T_TASK (mit Parametern): Erstellt von/bis
     * (bis einschließlich des Tages), Status von/bis (extern), Verantwortlicher (Kurz- oder
     * Langname LIKE), Stichwort (SHORT_NAME LIKE), Projektnummer (ID_NO LIKE), Vorgangsart von/bis
     * und die Bedingung der erweiterten Suche (mExtWhere, wie sie ist). null: keine.
     */
    static void appendProjectSearch(PDProjectSearch poSearch, StringBuilder poWhere, List<Object> poParams) {
        // A null search adds neither conditions nor parameters.
        if (poSearch == null) {
            return;
        }
        if (poSearch.m_oCreated_from != null) {
            poWhere.append(" AND CREATEDON >= ?");
            poParams.add(new Timestamp(poSearch.m_oCreated_from.getTime()));
        }
        if (poSearch.m_oCreated_to != null) {
            poWhere.append(" AND CREATEDON < ?");
            // The "to" day is inclusive: one day (86,400,000 ms) is added and compared with <.
            // Example: midnight of a day as "to" gives the following midnight as the bound, so
            // everything created that day matches.
            poParams.add(new Timestamp(poSearch.m_oCreated_to.getTime() + 86400000L));
        }
        // Both bounds are bound as soon as either is non-zero. Example: from 0 to 3 matches stored
        // statuses 0 to 3, and a NULL status counts as 0.
        if (poSearch.m_nStatus_from != 0 || poSearch.m_nStatus_to != 0) {
            // ein Projekt ohne Status gilt als unerledigt (0)
            poWhere.append(" AND COALESCE(CONTROL_STATUS, 0) >= ? AND COALESCE(CONTROL_STATUS, 0) <= ?");
            poParams.add(Integer.valueOf(poSearch.m_nStatus_from));
            poParams.add(Integer.valueOf(poSearch.m_nStatus_to));
        }
        final String lstrResponsible = poSearch.getProperty("responsible_name");
        if (lstrResponsible != null) {
            // The same text is bound to both LIKE placeholders. No wildcards are added, so without
            // % in the text only exact names match.
            poWhere.append(" AND RESPONSIBLE_FK IN (SELECT USER_ID FROM T_USER WHERE SHORT_NAME LIKE ? OR LONG_NAME LIKE ?)");
            poParams.add(lstrResponsible);
            poParams.add(lstrResponsible);
        }
        if (poSearch.m_strName != null) {
            poWhere.append(" AND SHORT_NAME LIKE ?");
            poParams.add(poSearch.m_strName);
        }
        if (poSearch.m_strID_from != null) {
            poWhere.append(" AND ID_NO LIKE ?");
            poParams.add(poSearch.m_strID_from);
        }
        if (poSearch.getProperty("tasktype_from") != null) {
            poWhere.append(" AND TASK_TYPE >= ? AND TASK_TYPE <= ?");
            poParams.add(poSearch.getProperty("tasktype_from"));
            poParams.add(poSearch.getProperty("tasktype_to"));
        }
        // The extra condition is wrapped in parentheses so that an OR inside it cannot widen the
        // AND conditions before it.
        if (poSearch.mExtWhere != null && !poSearch.mExtWhere.trim().isEmpty()) {
            poWhere.append(" AND (").append(poSearch.mExtWhere).append(")");
        }
    }

    /**
     * Die Kurzinfo des Projekts, zu dem der Vorgang gehört; null für einen unbekannten Vorgang.
     */
    public JPOProjectShortInfo getProjectForTask(long plTaskID) throws SQLException {
        // Self-join: T is the given task and P the row its PROJECT_FK points to. For a project row
        // both are the same row; an unknown task gives null.
        try (PreparedStatement loStmt = moDatabase.prepareStatement("SELECT P.TASK_ID, P.DATESTART_TARGET, P.DATEEND_TARGET, P.TASK_TYPE, P.TEMPLATE, P.SHORT_NAME"
            + " FROM T_TASK T JOIN T_TASK P ON (P.TASK_ID = T.PROJECT_FK) WHERE T.TASK_ID = ?")) {
            loStmt.setLong(1, plTaskID);
            try (ResultSet loRes = loStmt.executeQuery()) {
                return loRes.next() ? readProjectShortInfo(loRes) : null;
            }
        }
    }

    /**
     * Both callers must select the same six columns in this order: ID, the two target dates, type,
     * template flag, name.
     */
    private static JPOProjectShortInfo readProjectShortInfo(ResultSet poRes) throws SQLException {
        final JPOProjectShortInfo loInfo = new JPOProjectShortInfo();
        loInfo.setID(poRes.getLong(1));
        final Timestamp loStart = poRes.getTimestamp(2);
        final Timestamp loEnd = poRes.getTimestamp(3);
        loInfo.moStartTarget = loStart == null ? null : new java.util.Date(loStart.getTime());
        loInfo.moEndTarget = loEnd == null ? null : new java.util.Date(loEnd.getTime());
        loInfo.mVorgArt = poRes.getString(4);
        loInfo.mbTemplate = poRes.getInt(5) == 1;
        loInfo.mstrShortName = poRes.getString(6);
        return loInfo;
    }

    /**
     * IDs der Vorgänge, auf denen die Ressource zwischen den Tagen plFromDay (einschließlich) und
     * plToDay (ausschließlich; Tage seit 1970) Belastung hat.
     */
    public Vector<Integer> readProcessForResource(long plFromDay, long plToDay, long plResID) throws SQLException {
        // Days become instants by day × 86,400,000 ms since 1970. Example: day 19000 is
        // 1,641,600,000,000 ms; task IDs are narrowed to int and returned without duplicates.
        final Vector<Integer> loResult = new Vector<>();
        try (PreparedStatement loStmt = moDatabase.prepareStatement("SELECT DISTINCT TR.TASK_FK FROM T_TASK_RES TR"
            + " JOIN T_BURDON B ON (B.TASK_RES_FK = TR.TASK_RES_ID) WHERE TR.RES_FK = ? AND B.INTERVAL_FROM >= ? AND B.INTERVAL_FROM < ?"
            + " ORDER BY TR.TASK_FK")) {
            loStmt.setLong(1, plResID);
            loStmt.setTimestamp(2, new Timestamp(plFromDay * 86400000L));
            loStmt.setTimestamp(3, new Timestamp(plToDay * 86400000L));
            try (ResultSet loRes = loStmt.executeQuery()) {
                while (loRes.next()) {
                    loResult.add(Integer.valueOf((int) loRes.getLong(1)));
                }
            }
        }
        return loResult;
    }

    /**
     * Löscht das Projekt mit allen Vorgängen und deren Ressourcen-Zuordnungen, Belastungen,
     * Verknüpfungen und ToDos. Die Transaktion steuert der Aufrufer.
     */
    public void deleteProjectComplete(long plProjectID) throws SQLException {
        final String[] lstrSQL = {
                "DELETE FROM T_BURDON WHERE TASK_RES_FK IN (SELECT TASK_RES_ID FROM T_TASK_RES WHERE TASK_FK IN (" + SQL_PROJECT_TASKS + "))",
                "DELETE FROM T_TASK_RES WHERE TASK_FK IN (" + SQL_PROJECT_TASKS + ")",
                "DELETE FROM T_TASK_LINK WHERE FROM_TASK_FK IN (" + SQL_PROJECT_TASKS + ") OR TO_TASK_FK IN (" + SQL_PROJECT_TASKS + ")",
                "DELETE FROM T_TODO WHERE TASK_FK IN (" + SQL_PROJECT_TASKS + ")",
                "DELETE FROM T_TASK WHERE PROJECT_FK = ?" };
        for (String lstrStatement : lstrSQL) {
            executeUpdate(lstrStatement, plProjectID);
        }
    }

    /**
     * Schreibt das Projekt mit seinen Vorgängen, deren Status, Einlastung, Verantwortlichen,
     * Fertigstellungsgrad, Ressourcen und Belastungen und den Beziehungen mit Art und Mindestabstand
     * (T_TASK, T_TASK_RES, T_BURDON, T_TASK_LINK; beim Projekt auch, ob es eine Vorlage ist): neue Zeilen
     * für neue Objekte (ohne ID erhalten sie eine aus T_ID, Verweise der Untervorgänge auf sie
     * werden nachgezogen), die übrigen werden geändert; entfernte Vorgänge und Beziehungen werden
     * gelöscht. Die Transaktion steuert der Aufrufer.
     */
    public void writeProjectComplete(JPOInterfaceProject poProject) throws SQLException {
        // The project comes first and is treated as one more T_TASK row, followed by all its
        // tasks.
        final List<JPOGanttProcess> loAll = new Vector<>();
        loAll.add(poProject);
        loAll.addAll(poProject.getvProcesses());
        final Map<Long, Long> loNewIDs = new HashMap<>();
        for (JPOGanttProcess loProcess : loAll) {
            // An ID ≤ 0 counts as unsaved. Example: task -3 receives key 120, and loNewIDs records
            // -3 → 120 for the parent pass.
            if (loProcess.getID() <= 0) {
                final long llNew = getIDForTable("T_TASK");
                loNewIDs.put(loProcess.getID(), llNew);
                loProcess.setID(llNew);
            }
        }
        // Parents are remapped in a second pass, after every new ID exists, so a child listed
        // before its parent still gets the parent's new ID. The project's own parent is left
        // alone.
        for (JPOGanttProcess loProcess : loAll) {
            final Long loParent = loNewIDs.get(loProcess.getParentProcessID());
            if (loProcess != poProject && loParent != null) {
                loProcess.setParentProcessID(loParent);
            }
        }
        // Removed tasks lose their links, burdens and assignments before their own row.
        for (JPOInterfaceProcess loDeleted : poProject.getvDeletedProcesses()) {
            executeUpdate("DELETE FROM T_TASK_LINK WHERE FROM_TASK_FK = ? OR TO_TASK_FK = ?", loDeleted.getID());
            executeUpdate("DELETE FROM T_BURDON WHERE TASK_RES_FK IN (SELECT TASK_RES_ID FROM T_TASK_RES WHERE TASK_FK = ?)", loDeleted.getID());
            executeUpdate("DELETE FROM T_TASK_RES WHERE TASK_FK = ?", loDeleted.getID());
            executeUpdate("DELETE FROM T_TASK WHERE TASK_ID = ?", loDeleted.getID());
        }
        // mit Verantwortlichem, Fertigstellungsgrad und Ist-Terminen (z.B. aus der Erfassung der Ist-Termine)
        final String lstrColumns = "PROJECT_FK, PARENT_FK, " + SQL_PROCESS_COLUMNS + ", RESPONSIBLE_FK, DEGREE_OF_COMPLETION, DATESTART_ACTUAL, DATEEND_ACTUAL";
        // Parameter layout: 1 PROJECT_FK, 2 PARENT_FK, 3–17 the 15 process columns (properties
        // from 8), then 18 RESPONSIBLE_FK, 19 completion, 20–21 actual dates, 22 TASK_ID; 8 + 10
        // gives 18.
        final int liFirstState = 8 + PROCESS_PROPERTIES.length;
        // 21 repetitions of "?, " plus a final "?" make the 22 placeholders of the INSERT, with
        // TASK_ID last as in the UPDATE.
        final String lstrInsert = "INSERT INTO T_TASK (" + lstrColumns + ", TASK_ID) VALUES (" + "?, ".repeat(liFirstState + 3) + "?)";
        // Each comma becomes " = ?,". Example: "PROJECT_FK, PARENT_FK" turns into "PROJECT_FK = ?,
        // PARENT_FK" and gets a final " = ?", so every column gets a placeholder and TASK_ID stays
        // at position 22.
        final String lstrUpdate = "UPDATE T_TASK SET " + lstrColumns.replace(",", " = ?,") + " = ? WHERE TASK_ID = ?";
        for (JPOGanttProcess loProcess : loAll) {
            // INSERT or UPDATE follows isNew, not whether an ID was just assigned above.
            try (PreparedStatement loStmt = moDatabase.prepareStatement(loProcess.isNew() ? lstrInsert : lstrUpdate)) {
                loStmt.setLong(1, poProject.getID());
                // The project row is written with PARENT_FK NULL through the 0 rule of
                // setForeignKey.
                setForeignKey(loStmt, 2, loProcess == poProject ? 0L : loProcess.getParentProcessID());
                loStmt.setString(3, loProcess.getShortName());
                loStmt.setString(4, loProcess.getIDNo());
                loStmt.setString(5, loProcess.getComment());
                loStmt.setTimestamp(6, new Timestamp(loProcess.getStartDate()));
                loStmt.setTimestamp(7, new Timestamp(loProcess.getEndDate()));
                for (int i = 0; i < PROCESS_PROPERTIES.length; i++) {
                    Object loValue = loProcess.getPropertyObject(PROCESS_PROPERTIES[i]);
                    if (loValue instanceof java.util.Date) {
                        loValue = new Timestamp(((java.util.Date) loValue).getTime());
                    }
                    // Timestamps are sent as TIMESTAMP and every other property, null included, as
                    // VARCHAR; Date values were converted just above.
                    loStmt.setObject(8 + i, loValue, loValue instanceof Timestamp ? Types.TIMESTAMP : Types.VARCHAR);
                }
                setForeignKey(loStmt, liFirstState, loProcess.getVerantwortl());
                loStmt.setDouble(liFirstState + 1, loProcess.getDegreeOfCompletion());
                loStmt.setTimestamp(liFirstState + 2, loProcess.getTiStartDate() == null ? null : new Timestamp(loProcess.getTiStartDate().getTimeInMillis()));
                loStmt.setTimestamp(liFirstState + 3, loProcess.getTiEndDate() == null ? null : new Timestamp(loProcess.getTiEndDate().getTimeInMillis()));
                loStmt.setLong(liFirstState + 4, loProcess.getID());
                // Every statement must touch exactly one row; an UPDATE of a task that is not in
                // T_TASK ends the write with an exception.
                if (loStmt.executeUpdate() != 1) {
                    throw new SQLException("Vorgang " + loProcess.getID() + " nicht geschrieben");
                }
            }
        }
        // Template flag and dispatch state of the project row are written separately, after the
        // common columns.
        try (PreparedStatement loStmt = moDatabase.prepareStatement("UPDATE T_TASK SET TEMPLATE = ?, DISPATCHED = ? WHERE TASK_ID = ?")) {
            loStmt.setInt(1, poProject.isTemplate() ? 1 : 0);
            loStmt.setInt(2, poProject.getUseCapacity() ? 1 : 0);
            loStmt.setLong(3, poProject.getID());
            loStmt.executeUpdate();
        }
        // Position unter den Geschwistern, damit das Projekt in dieser Reihenfolge wieder geladen
        // wird; Vorgänge der Planung (JPOInterfaceProcess) auch mit Status und Einlastung
        try (PreparedStatement loStatus = moDatabase.prepareStatement("UPDATE T_TASK SET SORT_NR = ?, CONTROL_STATUS = ?, DISPATCHED = ? WHERE TASK_ID = ?");
                PreparedStatement loSort = moDatabase.prepareStatement("UPDATE T_TASK SET SORT_NR = ? WHERE TASK_ID = ?")) {
            // Only tasks, not the project, get a sort number here. Tasks that are
            // JPOInterfaceProcess also get control status and dispatch state, the rest only the
            // sort number.
            for (JPOGanttProcess loProcess : poProject.getvProcesses()) {
                if (loProcess instanceof JPOInterfaceProcess) {
                    loStatus.setInt(1, loProcess.getSortNumber());
                    loStatus.setLong(2, ((JPOInterfaceProcess) loProcess).getControlStatus());
                    loStatus.setInt(3, loProcess.getUseCapacity() ? 1 : 0);
                    loStatus.setLong(4, loProcess.getID());
                    loStatus.executeUpdate();
                } else {
                    loSort.setInt(1, loProcess.getSortNumber());
                    loSort.setLong(2, loProcess.getID());
                    loSort.executeUpdate();
                }
            }
        }
        for (JPOGanttProcess loProcess : loAll) {
            // Assignments are synchronized first because burdens are written per TASK_RES_ID, and
            // writeTaskResources returns those IDs.
            writeBurdons(loProcess, writeTaskResources(loProcess));
        }
        // Deleted links are removed by their own ID, independent of which tasks they joined.
        for (JPOGanttRelation loDeleted : poProject.getDeletedRelations()) {
            executeUpdate("DELETE FROM T_TASK_LINK WHERE TASK_LINK_ID = ?", loDeleted.getID());
        }
        // neue Beziehungen einfügen, bei den übrigen Art und Mindestabstand ändern
        for (JPOGanttRelation loRelation : poProject.getRelations()) {
            // Links whose ends are not task objects are not written at all.
            if (!(loRelation.getPredObject() instanceof JPOGanttProcess) || !(loRelation.getSuccObject() instanceof JPOGanttProcess)) {
                continue;
            }
            final boolean lbNew = loRelation.isNew();
            // A new link that already has a positive ID keeps it; only those without one draw a
            // key from T_TASK_LINK.
            if (lbNew && loRelation.getID() <= 0) {
                loRelation.setID(getIDForTable("T_TASK_LINK"));
            }
            // Parameters 1–5 are shared, with the key at 5. The two ends are bound only for the
            // INSERT, so an existing link's ends are never changed here.
            try (PreparedStatement loStmt = moDatabase.prepareStatement(lbNew
                    ? "INSERT INTO T_TASK_LINK (LINK_TYPE, MIN_DIST, MIN_DIST_TYPE, MIN_DIST_UNIT, TASK_LINK_ID, FROM_TASK_FK, TO_TASK_FK) VALUES (?, ?, ?, ?, ?, ?, ?)"
                    : "UPDATE T_TASK_LINK SET LINK_TYPE = ?, MIN_DIST = ?, MIN_DIST_TYPE = ?, MIN_DIST_UNIT = ? WHERE TASK_LINK_ID = ?")) {
                loStmt.setInt(1, loRelation.getBeziehung());
                loStmt.setLong(2, loRelation.getMinz());
                loStmt.setInt(3, loRelation.getMinzType());
                loStmt.setInt(4, loRelation.getMinzUnit());
                loStmt.setLong(5, loRelation.getID());
                if (lbNew) {
                    loStmt.setLong(6, ((JPOGanttProcess) loRelation.getPredObject()).getID());
                    loStmt.setLong(7, ((JPOGanttProcess) loRelation.getSuccObject()).getID());
                }
                loStmt.executeUpdate();
            }
        }
    }

    /**
     * Gleicht die Ressourcen-Zuordnungen des Vorgangs (T_TASK_RES) mit seinen Ressourcen ab: Zeilen
     * nicht mehr benutzter Ressourcen werden mit ihren Belastungen (T_BURDON) gelöscht, für neue
     * Ressourcen kommen Zeilen hinzu; die übrigen bleiben (mit Bedarf und Belastungen) stehen. Die
     * Zeile der Hauptressource erhält deren Bedarf (CAPACITY_TARGET in Millisekunden).
     * Ressourcen ohne ID und Zeilen ohne RES_FK bleiben außen vor.
     *
     * @return die Zuordnungen danach: RES_FK je TASK_RES_ID
     */
    private Map<Long, Long> writeTaskResources(JPOGanttProcess poProcess) throws SQLException {
        // Only resources with an ID above 0 count; unsaved resources get no assignment row.
        final Set<Long> loUsed = new HashSet<>();
        for (JPOInterfaceResource loResource : poProcess.getUsedResources(false)) {
            if (loResource.getID() > 0) {
                loUsed.add(loResource.getID());
            }
        }
        final Set<Long> loStored = new HashSet<>();
        final List<Long> loRemoved = new ArrayList<>();
        final Map<Long, Long> loTaskRes = new HashMap<>();
        // Each stored row is either kept, because its resource is still used, or queued for
        // removal; rows without RES_FK are not read.
        try (PreparedStatement loStmt = moDatabase.prepareStatement("SELECT TASK_RES_ID, RES_FK FROM T_TASK_RES WHERE TASK_FK = ? AND RES_FK IS NOT NULL")) {
            loStmt.setLong(1, poProcess.getID());
            try (ResultSet loRes = loStmt.executeQuery()) {
                while (loRes.next()) {
                    loStored.add(loRes.getLong(2));
                    if (loUsed.contains(loRes.getLong(2))) {
                        loTaskRes.put(loRes.getLong(1), loRes.getLong(2));
                    } else {
                        loRemoved.add(loRes.getLong(1));
                    }
                }
            }
        }
        for (Long loTaskResID : loRemoved) {
            // A removed assignment's burdens are deleted before the assignment row itself.
            executeUpdate("DELETE FROM T_BURDON WHERE TASK_RES_FK = ?", loTaskResID);
            executeUpdate("DELETE FROM T_TASK_RES WHERE TASK_RES_ID = ?", loTaskResID);
        }
        // What is left of loUsed after removing the stored IDs gets new rows. Example: stored {5,
        // 7}, used {7, 9}: row 5 is deleted, row 7 kept, row 9 inserted.
        loUsed.removeAll(loStored);
        for (Long loResID : loUsed) {
            try (PreparedStatement loStmt = moDatabase.prepareStatement("INSERT INTO T_TASK_RES (TASK_RES_ID, TASK_FK, RES_FK) VALUES (?, ?, ?)")) {
                final long llTaskResID = getIDForTable("T_TASK_RES");
                loStmt.setLong(1, llTaskResID);
                loStmt.setLong(2, poProcess.getID());
                loStmt.setLong(3, loResID);
                loStmt.executeUpdate();
                loTaskRes.put(llTaskResID, loResID);
            }
        }
        final IPOScheduleProcRes loMain = poProcess.getTaskResourceMain();
        if (loMain != null) {
            try (PreparedStatement loStmt = moDatabase.prepareStatement("UPDATE T_TASK_RES SET CAPACITY_TARGET = ? WHERE TASK_FK = ? AND RES_FK = ?")) {
                // Demand in minutes becomes milliseconds (480 → 28,800,000). Every row of this
                // task with the main resource's RES_FK is updated; without such a row nothing
                // changes.
                loStmt.setLong(1, loMain.getDemand() * 60000L);
                loStmt.setLong(2, poProcess.getID());
                loStmt.setLong(3, loMain.getResource_id_fk());
                loStmt.executeUpdate();
            }
        }
        return loTaskRes;
    }

    /**
     * Schreibt die Belastungen des Vorgangs (T_BURDON) je Ressourcen-Zuordnung neu: die bisherigen
     * Zeilen fallen weg; nutzt der Vorgang Kapazität, erhält jeder Tag (Tage seit 1970), an dem er
     * die Ressource belastet, eine Zeile mit der Summe seiner Belastungselemente (Minuten).
     *
     * @param poTaskRes die Zuordnungen des Vorgangs aus {@link #writeTaskResources}: RES_FK je TASK_RES_ID
     */
    private void writeBurdons(JPOGanttProcess poProcess, Map<Long, Long> poTaskRes) throws SQLException {
        // Resource ID mapped to the object, used to find the resource behind each TASK_RES row.
        final Map<Long, JPOInterfaceResource> loResources = new HashMap<>();
        for (JPOInterfaceResource loResource : poProcess.getUsedResources(false)) {
            loResources.put(loResource.getID(), loResource);
        }
        // Day numbers come from integer division of the millisecond times and both ends are
        // inclusive. Example: 1,641,600,000,000 ms gives day 19000.
        final long llFirstDay = poProcess.getStartDateS() / 86400000L;
        final long llLastDay = poProcess.getEndDateS() / 86400000L;
        try (PreparedStatement loInsert = moDatabase.prepareStatement("INSERT INTO T_BURDON (BURDON_ID, TASK_RES_FK, INTERVAL_FROM, BURDON) VALUES (?, ?, ?, ?)")) {
            for (Map.Entry<Long, Long> loEntry : poTaskRes.entrySet()) {
                // Old burdens of each assignment are deleted even when nothing new is written, so
                // a task that stops using capacity ends with no T_BURDON rows.
                executeUpdate("DELETE FROM T_BURDON WHERE TASK_RES_FK = ?", loEntry.getKey());
                final JPOInterfaceResource loResource = loResources.get(loEntry.getValue());
                if (loResource == null || !poProcess.getUseCapacity()) {
                    continue;
                }
                for (long llDay = llFirstDay; llDay <= llLastDay; llDay++) {
                    long llBurdon = 0L;
                    for (JPOInterfaceBurdonElement loElement : loResource.getBurdons(llDay, false).getBurdonObjects()) {
                        // Only this task's elements are summed. Example: elements of 120 and 60 on
                        // one day give a row of 180, while a sum of 0 gives no row.
                        if (loElement.getProcID() == poProcess.getID()) {
                            llBurdon += loElement.getBurdon();
                        }
                    }
                    if (llBurdon > 0L) {
                        loInsert.setLong(1, getIDForTable("T_BURDON"));
                        loInsert.setLong(2, loEntry.getKey());
                        // The day goes back to an instant at day × 86,400,000 ms, the same
                        // conversion readProcessForResource uses.
                        loInsert.setTimestamp(3, new Timestamp(llDay * 86400000L));
                        loInsert.setLong(4, llBurdon);
                        loInsert.executeUpdate();
                    }
                }
            }
        }
    }

    /**
     * Die gespeicherte Ansicht des Projekts (T_VIEW, die erste nach ID); null ohne.
     */
    public de.eltevio.planout.common.dataObject.POViewShortInfo readProjectView(long plProjectID) throws SQLException {
        // Of several views that contain the project, the one with the lowest VIEW_ID is returned.
        try (PreparedStatement loStmt = moDatabase.prepareStatement("SELECT VIEW_ID FROM T_VIEW WHERE PROJECT_FK = ? ORDER BY VIEW_ID")) {
            loStmt.setLong(1, plProjectID);
            try (ResultSet loRes = loStmt.executeQuery()) {
                return loRes.next() ? viewShortInfo(loRes.getLong(1)) : null;
            }
        }
    }

    /**
     * Alle gespeicherten Ansichten (T_VIEW) nach ID, mit ihrem Benutzer (USER_FK, 0 ohne).
     */
    public Vector<de.eltevio.planout.common.dataObject.POViewShortInfo> readMultiProjectList() throws SQLException {
        Vector<de.eltevio.planout.common.dataObject.POViewShortInfo> loResult = new Vector<>();
        // DISTINCT over ID and user: a view whose rows carry different users appears once per
        // user.
        try (PreparedStatement loStmt = moDatabase.prepareStatement("SELECT DISTINCT VIEW_ID, USER_FK FROM T_VIEW ORDER BY VIEW_ID"); ResultSet loRes = loStmt.executeQuery()) {
            while (loRes.next()) {
                de.eltevio.planout.common.dataObject.POViewShortInfo loInfo = viewShortInfo(loRes.getLong(1));
                loInfo.mUser_id = loRes.getLong(2);
                loResult.add(loInfo);
            }
        }
        return loResult;
    }

    /**
     * Only the identifier is set, as the decimal text of the view ID.
     */
    private static de.eltevio.planout.common.dataObject.POViewShortInfo viewShortInfo(long plViewID) {
        de.eltevio.planout.common.dataObject.POViewShortInfo loInfo = new de.eltevio.planout.common.dataObject.POViewShortInfo();
        loInfo.mIdentifier = String.valueOf(plViewID);
        return loInfo;
    }

    /**
     * Die IDs der Projekte der Ansicht (T_VIEW.PROJECT_FK); leer für eine unbekannte oder nicht
     * numerische Ansicht.
     */
    public Vector<Long> readViewProjects(String pstrViewID) throws SQLException {
        Vector<Long> loResult = new Vector<>();
        long llViewID;
        try {
            // A null or non-numeric ID returns the empty vector without any query.
            llViewID = Long.parseLong(pstrViewID.trim());
        } catch (NumberFormatException | NullPointerException ex) {
            return loResult;
        }
        try (PreparedStatement loStmt = moDatabase.prepareStatement("SELECT PROJECT_FK FROM T_VIEW WHERE VIEW_ID = ? AND PROJECT_FK IS NOT NULL")) {
            loStmt.setLong(1, llViewID);
            try (ResultSet loRes = loStmt.executeQuery()) {
                while (loRes.next()) {
                    loResult.add(loRes.getLong(1));
                }
            }
        }
        return loResult;
    }

    /**
     * Schreibt die Ansicht (T_VIEW: eine Zeile je Projekt) für den Benutzer neu; ohne numerische
     * ID als neue Ansicht.
     *
     * @return die ID der Ansicht
     */
    public String writeView(String pstrViewID, long plUserID, java.util.Collection<Long> poProjectIDs) throws SQLException {
        long llViewID;
        try {
            llViewID = Long.parseLong(pstrViewID.trim());
        } catch (NumberFormatException | NullPointerException ex) {
            // A null or non-numeric ID makes this a new view with a key from T_VIEW's counter.
            llViewID = getIDForTable("T_VIEW");
        }
        // The view's rows are replaced. With an empty collection no rows remain, and the view no
        // longer appears in readMultiProjectList.
        executeUpdate("DELETE FROM T_VIEW WHERE VIEW_ID = ?", llViewID);
        try (PreparedStatement loStmt = moDatabase.prepareStatement("INSERT INTO T_VIEW (VIEW_ID, PROJECT_FK, USER_FK) VALUES (?, ?, ?)")) {
            for (Long loProjectID : poProjectIDs) {
                loStmt.setLong(1, llViewID);
                loStmt.setLong(2, loProjectID);
                loStmt.setLong(3, plUserID);
                loStmt.executeUpdate();
            }
        }
        return String.valueOf(llViewID);
    }

    /**
     * Die ID des Projekts mit der Nummer (ID_NO) pstrExternalID; -1 ohne.
     */
    public long getProjectForExternalID(String pstrExternalID) throws SQLException {
        // If several projects share the number, the one with the lowest task ID is returned.
        try (PreparedStatement loStmt = moDatabase.prepareStatement("SELECT TASK_ID FROM T_TASK WHERE TASK_ID = PROJECT_FK AND ID_NO = ? ORDER BY TASK_ID")) {
            loStmt.setString(1, pstrExternalID);
            try (ResultSet loRes = loStmt.executeQuery()) {
                return loRes.next() ? loRes.getLong(1) : -1L;
            }
        }
    }

    /**
     * Löscht die gespeicherte Ansicht des Projekts (T_VIEW).
     */
    public void deleteProjectView(long plProjectID) throws SQLException {
        // Deletes every row that references the project across all views; the other projects of
        // those views stay.
        executeUpdate("DELETE FROM T_VIEW WHERE PROJECT_FK = ?", plProjectID);
    }

    /**
     * Alle Merkmalsbalken aus T_CB_DEF mit ihren Merkmalen aus T_CB_ATT_DEF (nach POS), nach ID.
     */
    public Hashtable<Long, POCharacteristicBar> readCharacteristicBarDefs() throws SQLException {
        // Bars are read first, then their attributes. Attributes of unknown bars are dropped, and
        // ordering by POS makes the list order match the stored positions.
        final Hashtable<Long, POCharacteristicBar> loResult = new Hashtable<>();
        try (PreparedStatement loStmt = moDatabase.prepareStatement("SELECT CB_DEF_ID, NAME FROM T_CB_DEF");
                ResultSet loRes = loStmt.executeQuery()) {
            while (loRes.next()) {
                final POCharacteristicBar loCB = new POCharacteristicBar();
                loCB.setCBDefID(loRes.getLong(1));
                loCB.setName(loRes.getString(2));
                loResult.put(loCB.getCBDefID(), loCB);
            }
        }
        try (PreparedStatement loStmt = moDatabase.prepareStatement(
                "SELECT CB_ATT_DEF_ID, CB_DEF_FK, SHORT_NAME FROM T_CB_ATT_DEF ORDER BY CB_DEF_FK, POS");
                ResultSet loRes = loStmt.executeQuery()) {
            while (loRes.next()) {
                final POCharacteristicBar loCB = loResult.get(loRes.getLong(2));
                if (null != loCB) {
                    final PO2CharacteristicAttributeDef loAtt = new PO2CharacteristicAttributeDef();
                    loAtt.setID(loRes.getLong(1));
                    loAtt.setShortName(loRes.getString(3));
                    loCB.getAttributeDefs().add(loAtt);
                }
            }
        }
        return loResult;
    }

    /**
     * Schreibt den Merkmalsbalken nach T_CB_DEF (ID 0: neu, die ID wird gesetzt) und ersetzt seine
     * Merkmale in T_CB_ATT_DEF durch die jetzigen (neue Merkmale erhalten eine ID). Die
     * Transaktion steuert der Aufrufer.
     */
    public void writeCharacteristicBarDef(POCharacteristicBar poCB) throws SQLException {
        // ID 0 marks a new bar, which gets its key before the update-or-insert below.
        if (0 == poCB.getCBDefID()) {
            poCB.setCBDefID(getIDForTable("T_CB_DEF"));
        }
        int liRows;
        try (PreparedStatement loStmt = moDatabase.prepareStatement("UPDATE T_CB_DEF SET NAME = ? WHERE CB_DEF_ID = ?")) {
            loStmt.setString(1, poCB.getName());
            loStmt.setLong(2, poCB.getCBDefID());
            liRows = loStmt.executeUpdate();
        }
        // Update first, insert only when no row matched, so a given ID that is not yet stored is
        // inserted as well.
        if (0 == liRows) {
            try (PreparedStatement loStmt = moDatabase.prepareStatement("INSERT INTO T_CB_DEF (NAME, CB_DEF_ID) VALUES (?, ?)")) {
                loStmt.setString(1, poCB.getName());
                loStmt.setLong(2, poCB.getCBDefID());
                loStmt.executeUpdate();
            }
        }
        // Attributes are replaced as a whole, and POS is renumbered from 0 in list order.
        executeUpdate("DELETE FROM T_CB_ATT_DEF WHERE CB_DEF_FK = ?", poCB.getCBDefID());
        try (PreparedStatement loStmt = moDatabase.prepareStatement(
                "INSERT INTO T_CB_ATT_DEF (CB_ATT_DEF_ID, CB_DEF_FK, SHORT_NAME, POS) VALUES (?, ?, ?, ?)")) {
            int liPos = 0;
            for (PO2CharacteristicAttributeDef loAtt : poCB.getAttributeDefs()) {
                if (0 == loAtt.getID()) {
                    loAtt.setID(getIDForTable("T_CB_ATT_DEF"));
                }
                loStmt.setLong(1, loAtt.getID());
                loStmt.setLong(2, poCB.getCBDefID());
                loStmt.setString(3, loAtt.getShortName());
                loStmt.setInt(4, liPos++);
                loStmt.executeUpdate();
            }
        }
    }

    /**
     * Löscht den Merkmalsbalken mit seinen Merkmalen. Die Transaktion steuert der Aufrufer.
     */
    public void deleteCharacteristicBarDef(long plCBDefID) throws SQLException {
        // Attributes first, then the bar row, so no attribute is left pointing at a removed bar.
        executeUpdate("DELETE FROM T_CB_ATT_DEF WHERE CB_DEF_FK = ?", plCBDefID);
        executeUpdate("DELETE FROM T_CB_DEF WHERE CB_DEF_ID = ?", plCBDefID);
    }

    /**
     * Führt das Statement aus; jedes '?' erhält plID.
     */
    private int executeUpdate(String pstrSQL, long plID) throws SQLException {
        try (PreparedStatement loStmt = moDatabase.prepareStatement(pstrSQL)) {
            // Counts every '?' character of the text, so the statement may contain '?' only as
            // placeholders, each of which receives plID.
            final long llParams = pstrSQL.chars().filter(c -> c == '?').count();
            for (int i = 1; i <= llParams; i++) {
                loStmt.setLong(i, plID);
            }
            return loStmt.executeUpdate();
        }
    }
}
