package de.eltevio.planout.common.DB;

import de.eltevio.common.db.MDatabase;
import de.eltevio.common.util.OCSWVersion;
import de.eltevio.planout.common.POApplicationExtension;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.dataObject.POSingleUser;
import de.eltevio.planout.common.util.POAppProperty;
import de.eltevio.planout.common.util.POApplicationProperties;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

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
     * Alle Ressourcen aus T_RES, je ID ein neues Objekt der Anwendungserweiterung.
     */
    public Map<Long, JPOInterfaceResource> readAllResourcesUnsorted() throws SQLException {
        final Map<Long, JPOInterfaceResource> loResult = new HashMap<>();
        final POApplicationExtension loExt = JPOInterface.getAppExt();
        try (PreparedStatement loStmt = moDatabase.prepareStatement("SELECT RES_ID FROM T_RES");
                ResultSet loRes = loStmt.executeQuery()) {
            while (loRes.next()) {
                final JPOInterfaceResource loResource = loExt.factoryResource();
                loResource.setID(loRes.getLong(1));
                loResult.put(loResource.getID(), loResource);
            }
        }
        return loResult;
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
