package de.eltevio.planout.common.DB;

import de.eltevio.common.db.MDatabase;
import de.eltevio.common.util.OCSWVersion;
import de.eltevio.planout.common.POApplicationExtension;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.dataObject.IPOHasCommonDataProbs;
import de.eltevio.planout.common.dataObject.POCommonDataProbs;
import de.eltevio.planout.common.dataObject.POSingleUser;
import de.eltevio.planout.common.util.POAppProperty;
import de.eltevio.planout.common.util.POApplicationProperties;
import de.eltevio.planout.po2.dataObject.PO2CapacityChange;
import de.eltevio.planout.po2.dataObject.PO2CapacityChangeDay;
import de.eltevio.planout.po2.dataObject.PO2Resource;
import de.eltevio.planout.po2.dataObject.PO2ResourceRole;
import de.eltevio.planout.po2.dataObject.PO2ResourceRoleRelation;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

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
     * Die Spalten, die writeCommonDataProps schreibt (die freien Kategorien).
     */
    private static final String[] COMMON_DATA_COLUMNS = {"FREE1_CAT", "FREE2_CAT", "FREE3_CAT", "FREE4_CAT", "FREE5_CAT"};

    protected MDatabase moDatabase;

    protected PODBInterfaceNativeCommon moInterface;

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
        OCSWVersion loVersion = null;
        try (PreparedStatement loStmt = moDatabase.prepareStatement("SELECT DB_VERSION FROM T_VERSION");
                ResultSet loRes = loStmt.executeQuery()) {
            while (loRes.next()) {
                final String lstrVersion = loRes.getString(1);
                if (lstrVersion == null || lstrVersion.trim().isEmpty()) {
                    continue;
                }
                final OCSWVersion loRow = OCSWVersion.parse(lstrVersion);
                if (loVersion == null || loRow.compareTo(loVersion) > 0) {
                    loVersion = loRow;
                }
            }
        }
        if (loVersion == null) {
            throw new SQLException("T_VERSION enthält keine Version");
        }
        LOG.debug("DB-Version {}", loVersion);
        return loVersion;
    }

    /**
     * Ersetzt den Inhalt von poProperties durch die Anwendungs-Einstellungen aus POAPPPROPERTY2
     * (Schlüssel = NAME).
     */
    public void readApplicationProperties(POApplicationProperties poProperties) throws SQLException {
        final Map<String, POAppProperty> loRead = new HashMap<>();
        try (PreparedStatement loStmt = moDatabase.prepareStatement("SELECT ID, NAME, VALUE FROM POAPPPROPERTY2");
                ResultSet loRes = loStmt.executeQuery()) {
            while (loRes.next()) {
                final POAppProperty loProp = new POAppProperty();
                loProp.mlID = loRes.getLong(1);
                loProp.mstrName = loRes.getString(2);
                loProp.mstrValue = loRes.getString(3) == null ? "" : loRes.getString(3);
                loProp.mstrVisibleValue = loProp.mstrValue;
                if (loProp.mstrName != null) {
                    loRead.put(loProp.mstrName, loProp);
                }
            }
        }
        synchronized (poProperties) {
            poProperties.clear();
            poProperties.putAll(loRead);
        }
        LOG.debug("{} Anwendungs-Einstellungen gelesen", loRead.size());
    }

    /**
     * Alle Ressourcen und Ressourcenrollen aus T_RES (RESOURCE_ROLE = 1: Rolle), Kinder an ihre
     * Elternressource gehängt, mit den Rollenzuordnungen aus T_RES_ROLE.
     */
    public Map<Long, JPOInterfaceResource> readAllResourcesUnsorted() throws SQLException {
        final Map<Long, JPOInterfaceResource> loResult = new LinkedHashMap<>();
        final POApplicationExtension loExt = JPOInterface.getAppExt();
        try (PreparedStatement loStmt = moDatabase.prepareStatement(
                "SELECT RES_ID, SHORT_NAME, LONG_NAME, PARENT_FK, CALENDAR_FK, COMPANY_FK, RESOURCE_ROLE, HIERARCHY_FACTOR FROM T_RES ORDER BY RES_ID");
                ResultSet loRes = loStmt.executeQuery()) {
            while (loRes.next()) {
                final JPOInterfaceResource loResource = loRes.getInt(7) == 1 ? new PO2ResourceRole() : loExt.factoryResource();
                loResource.setID(loRes.getLong(1));
                loResource.setShortName(loRes.getString(2));
                loResource.setLongName(loRes.getString(3));
                loResource.setParentID(loRes.getLong(4));
                loResource.setCalendarFK(loRes.getLong(5));
                loResource.setCompanyFK(loRes.getLong(6));
                final int liFactor = loRes.getInt(8);
                if (!loRes.wasNull() && loResource instanceof PO2Resource) {
                    ((PO2Resource) loResource).setHierarchyFactor(liFactor);
                }
                loResult.put(loResource.getID(), loResource);
            }
        }
        for (JPOInterfaceResource loResource : loResult.values()) {
            final JPOInterfaceResource loParent = loResult.get(loResource.getParentID());
            if (loParent instanceof PO2Resource && loResource instanceof PO2Resource) {
                ((PO2Resource) loParent).getChildren().add((PO2Resource) loResource);
            }
        }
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
        return loResult;
    }

    /**
     * Schreibt die Ressource bzw. Rolle nach T_RES (ID 0: neu, die ID wird gesetzt), bei einer
     * Rolle auch ihre Zuordnungen nach T_RES_ROLE. Die Transaktion steuert der Aufrufer.
     */
    public void writeResourceNoTransaction(JPOInterfaceResource poResource, String pstrUserName) throws SQLException {
        final boolean lbNew = 0 == poResource.getID();
        if (lbNew) {
            poResource.setID(getIDForTable("T_RES"));
        }
        try (PreparedStatement loStmt = moDatabase.prepareStatement(lbNew
                ? "INSERT INTO T_RES (SHORT_NAME, LONG_NAME, PARENT_FK, CALENDAR_FK, COMPANY_FK, RESOURCE_ROLE, HIERARCHY_FACTOR, UPDATEDBY, UPDATEDON, RES_ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                : "UPDATE T_RES SET SHORT_NAME = ?, LONG_NAME = ?, PARENT_FK = ?, CALENDAR_FK = ?, COMPANY_FK = ?, RESOURCE_ROLE = ?, HIERARCHY_FACTOR = ?, UPDATEDBY = ?, UPDATEDON = ? WHERE RES_ID = ?")) {
            loStmt.setString(1, poResource.getShortName());
            loStmt.setString(2, poResource.getLongName());
            setForeignKey(loStmt, 3, poResource.getParentID());
            setForeignKey(loStmt, 4, poResource.getCalendarFK());
            setForeignKey(loStmt, 5, poResource.getCompanyFK());
            loStmt.setInt(6, poResource instanceof PO2ResourceRole ? 1 : 0);
            loStmt.setInt(7, poResource instanceof PO2Resource ? ((PO2Resource) poResource).getHierarchyFactor() : 1);
            loStmt.setString(8, pstrUserName);
            loStmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
            loStmt.setLong(10, poResource.getID());
            loStmt.executeUpdate();
        }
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
        executeUpdate("DELETE FROM T_RES_ROLE WHERE RES_FK = ? OR ROLE_FK = ?", plResourceID);
        executeUpdate("DELETE FROM T_CAPACITY_CHANGE WHERE RES_FK = ?", plResourceID);
        executeUpdate("DELETE FROM T_RES WHERE RES_ID = ?", plResourceID);
    }

    /**
     * Schreibt die Kapazitätsänderungen der Tage nach T_CAPACITY_CHANGE (ID 0: neu). Die
     * Transaktion steuert der Aufrufer.
     */
    public void writeCapacityChanges(Set<PO2CapacityChangeDay> poDays) throws SQLException {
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
            if (null == loLast) {
                try (PreparedStatement loStmt = moDatabase.prepareStatement("INSERT INTO T_ID (TNAME_ID, ACT_ID) VALUES (?, ?)")) {
                    loStmt.setString(1, pstrTable);
                    loStmt.setLong(2, 1L);
                    loStmt.executeUpdate();
                    return 1L;
                } catch (SQLException ex) {
                    // inzwischen von anderer Seite angelegt: neu lesen
                    LOG.debug("T_ID-Zeile {} existiert schon", pstrTable, ex);
                    continue;
                }
            }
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
        return null == pstrValue ? "NULL" : "'" + pstrValue.replace("'", "''") + "'";
    }

    /**
     * Der Zeitpunkt als SQL-Literal (JDBC-Escape {ts '…'}), null als NULL.
     */
    public String convertToSQLString(Timestamp poValue) {
        return null == poValue ? "NULL" : "{ts '" + poValue + "'}";
    }

    /**
     * Liest die gemeinsamen Spalten (CREATEDBY, CREATEDON, UPDATEDBY, UPDATEDON, FREE1_CAT..FREE5_CAT)
     * der aktuellen Zeile in die allgemeinen Angaben des Objekts.
     */
    public void readCommonDataProps(IPOHasCommonDataProbs poObject, ResultSet poRS) throws SQLException {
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
        if (!pbValues) {
            return String.join(", ", COMMON_DATA_COLUMNS);
        }
        return String.join(", ", commonDataValues(poObject));
    }

    /**
     * Die freien Kategorien des Objekts für ein UPDATE ("FREE1_CAT='…', …").
     */
    public String writeCommonDataProps(IPOHasCommonDataProbs poObject) {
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
     * Lädt das Projekt mit seinen Vorgängen und deren Ressourcen (T_TASK, T_TASK_RES) in poInto
     * bzw. ein neues Projekt der Anwendungserweiterung. Vorgänge ohne PARENT_FK hängen am Projekt;
     * Ressourcen der Projektzeile selbst erhält das Projekt.
     * 
     * @return das Projekt; null, wenn es kein Projekt mit der ID gibt
     */
    public POProjectAdapter loadProjectComplete(long plProjectID, POProjectAdapter poInto) throws SQLException {
        final POApplicationExtension loExt = JPOInterface.getAppExt();
        POProjectAdapter loProject = poInto;
        try (PreparedStatement loStmt = moDatabase.prepareStatement("SELECT PARENT_FK FROM T_TASK WHERE TASK_ID = ? AND PROJECT_FK = TASK_ID")) {
            loStmt.setLong(1, plProjectID);
            try (ResultSet loRes = loStmt.executeQuery()) {
                if (!loRes.next()) {
                    LOG.warn("Projekt {} nicht gefunden", plProjectID);
                    return null;
                }
                if (loProject == null) {
                    loProject = loExt.factoryProject();
                }
                loProject.setID(plProjectID);
                loProject.setParentProcessID(loRes.getLong(1));
            }
        }
        loProject.getvProcesses().clear();

        final Map<Long, JPOGanttProcess> loProcesses = new HashMap<>();
        loProcesses.put(plProjectID, loProject);
        try (PreparedStatement loStmt = moDatabase.prepareStatement(
                "SELECT TASK_ID, PARENT_FK FROM T_TASK WHERE PROJECT_FK = ? AND TASK_ID <> PROJECT_FK ORDER BY TASK_ID")) {
            loStmt.setLong(1, plProjectID);
            try (ResultSet loRes = loStmt.executeQuery()) {
                while (loRes.next()) {
                    final JPOInterfaceProcess loProcess = loExt.factoryProcess();
                    loProcess.setID(loRes.getLong(1));
                    final long llParent = loRes.getLong(2);
                    loProcess.setParentProcessID(loRes.wasNull() ? plProjectID : llParent);
                    loProcess.setProjectRef(loProject);
                    loProject.getvProcesses().add(loProcess);
                    loProcesses.put(loProcess.getID(), loProcess);
                }
            }
        }

        final Map<Long, JPOInterfaceResource> loResources = new HashMap<>();
        try (PreparedStatement loStmt = moDatabase.prepareStatement(
                "SELECT TASK_FK, RES_FK FROM T_TASK_RES WHERE RES_FK IS NOT NULL AND TASK_FK IN (" + SQL_PROJECT_TASKS + ")")) {
            loStmt.setLong(1, plProjectID);
            try (ResultSet loRes = loStmt.executeQuery()) {
                while (loRes.next()) {
                    final JPOGanttProcess loProcess = loProcesses.get(loRes.getLong(1));
                    if (loProcess == null) {
                        continue;
                    }
                    final JPOInterfaceResource loResource = loResources.computeIfAbsent(loRes.getLong(2), llID -> {
                        final JPOInterfaceResource loNew = loExt.factoryResource();
                        loNew.setID(llID);
                        return loNew;
                    });
                    loProcess.addUsedResource(loResource);
                }
            }
        }
        loProject.setDirty(false);
        LOG.debug("Projekt {} mit {} Vorgängen geladen", plProjectID, loProject.getvProcesses().size());
        return loProject;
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
     * Löscht die gespeicherte Ansicht des Projekts (T_VIEW).
     */
    public void deleteProjectView(long plProjectID) throws SQLException {
        executeUpdate("DELETE FROM T_VIEW WHERE PROJECT_FK = ?", plProjectID);
    }

    /**
     * Führt das Statement aus; jedes '?' erhält plID.
     */
    private int executeUpdate(String pstrSQL, long plID) throws SQLException {
        try (PreparedStatement loStmt = moDatabase.prepareStatement(pstrSQL)) {
            final long llParams = pstrSQL.chars().filter(c -> c == '?').count();
            for (int i = 1; i <= llParams; i++) {
                loStmt.setLong(i, plID);
            }
            return loStmt.executeUpdate();
        }
    }
}
