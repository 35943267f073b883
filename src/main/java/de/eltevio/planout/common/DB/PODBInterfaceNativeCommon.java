/*
 * Carries out the application's database reads and writes on a JDBC connection. Nearly every
 * operation is delegated to the helper that createSpecificDB builds on the connection, and
 * subclasses change the SQL by installing their own helper. Operations that must be atomic wrap
 * the helper call in openTransaction, commit and rollback, which turn auto-commit off and back on.
 * The project write and delete methods expect the caller to open and commit the transaction around
 * them.
 */
package de.eltevio.planout.common.DB;

import de.eltevio.common.util.OCSWVersion;
import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProject;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.dataObject.JPOProjectShortInfo;
import de.eltevio.planout.common.dataObject.POCharacteristicBar;
import de.eltevio.planout.common.dataObject.POSingleUser;
import de.eltevio.planout.common.exception.POUnexpectedException;
import de.eltevio.planout.common.rmi.dataObject.PDProjectSearch;
import de.eltevio.planout.common.util.POAppProperty;
import de.eltevio.common.util.OCListElement;
import de.eltevio.planout.po2.dataObject.PO2CapacityChangeDay;
import de.eltevio.planout.po2.dataObject.PO2CharacteristicAttributeDef;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Datenbank-Interface in Standard-SQL über JDBC. Die DBMS-spezifischen Interfaces leiten davon ab
 * und setzen in {@link #createSpecificDB()} ihr eigenes Hilfsobjekt in {@link #moPO2DB}.
 */
public class PODBInterfaceNativeCommon extends JPODBInterfaceZ {
    private static final Logger LOG = LoggerFactory.getLogger(PODBInterfaceNativeCommon.class);

    /**
     * Freie Kategorien der Benutzer und Rollen für {@link #getExistentValues(String[])}: {Tabelle, Spalte}.
     */
    public static final String[] T_USER_FREE1_CAT = {"T_USER", "FREE1_CAT"};
    public static final String[] T_USER_FREE2_CAT = {"T_USER", "FREE2_CAT"};
    public static final String[] T_USER_FREE3_CAT = {"T_USER", "FREE3_CAT"};
    public static final String[] T_USER_FREE4_CAT = {"T_USER", "FREE4_CAT"};
    public static final String[] T_USER_FREE5_CAT = {"T_USER", "FREE5_CAT"};
    public static final String[] T_ROLE_FREE1_CAT = {"T_ROLE", "FREE1_CAT"};
    public static final String[] T_ROLE_FREE2_CAT = {"T_ROLE", "FREE2_CAT"};
    public static final String[] T_ROLE_FREE3_CAT = {"T_ROLE", "FREE3_CAT"};
    public static final String[] T_ROLE_FREE4_CAT = {"T_ROLE", "FREE4_CAT"};
    public static final String[] T_ROLE_FREE5_CAT = {"T_ROLE", "FREE5_CAT"};

    /**
     * DB-spezifisches Hilfsobjekt der aktuellen Verbindung.
     */
    protected PODBNativeCommon moPO2DB = null;

    @Override
    protected IPOProgramDataFunctions createSpecificDB() {
        // Each call replaces the helper with one bound to the current m_db. It must run before the
        // delegating methods, which use moPO2DB without a null check.
        moPO2DB = new PODBNativeCommon(m_db, this);
        return moPO2DB;
    }

    @Override
    public boolean isConnectionAlive() {
        // Without a database object there is nothing to validate, so this reports false instead of
        // throwing.
        if (m_db == null) {
            return false;
        }
        try {
            final Connection loCon = m_db.getConnection();
            // isValid waits at most two seconds for the driver's check. A null or closed
            // connection returns false before that check runs.
            return loCon != null && !loCon.isClosed() && loCon.isValid(2);
        } catch (SQLException ex) {
            // A failed check is logged at debug level only and counts as a dead connection.
            LOG.debug("DB connection validation failed", ex);
            return false;
        }
    }

    @Override
    public OCSWVersion getDBVersion() throws POException {
        // Unlike the other delegating methods, this checks for a missing helper and reports it as
        // an application exception.
        if (moPO2DB == null) {
            throw new POUnexpectedException(0l, "Keine Datenbankverbindung");
        }
        try {
            return moPO2DB.getDBVersion();
        } catch (SQLException ex) {
            // The DBMS-specific data object turns the SQL error into the exception this method
            // declares.
            throw getDBData().convertSQLException(ex);
        }
    }

    @Override
    public void readApplicationProperties() throws SQLException {
        moPO2DB.readApplicationProperties(JPOInterface.getPropertyInstance());
    }

    @Override
    public Map<Long, JPOInterfaceResource> readAllResourcesUnsorted() throws SQLException {
        return moPO2DB.readAllResourcesUnsorted();
    }

    @Override
    public void writeResourceNoTransaction(JPOInterfaceResource poResource, String pstrUserName) throws SQLException {
        moPO2DB.writeResourceNoTransaction(poResource, pstrUserName);
    }

    /**
     * Schreibt die Kapazitätsänderungen der Tage innerhalb der Transaktion des Aufrufers.
     */
    public void wirteCapacityChanges(Set<PO2CapacityChangeDay> poDays) throws SQLException {
        moPO2DB.writeCapacityChanges(poDays);
    }

    @Override
    public void deleteResource(JPOInterfaceResource poResource) throws SQLException {
        moPO2DB.deleteResource(poResource.getID());
    }

    @Override
    public void deleteResources(List<JPOInterfaceResource> poResources) throws SQLException {
        // Each deletion is a separate helper call, and no transaction is opened here. If one
        // fails, the earlier ones stay deleted unless the caller wraps the loop in its own
        // transaction.
        for (JPOInterfaceResource loResource : poResources) {
            moPO2DB.deleteResource(loResource.getID());
        }
    }

    @Override
    public POSingleUser readUser(long plUserID) throws SQLException {
        return moPO2DB.readUser(plUserID);
    }

    @Override
    public POSingleUser readUser(String pstrLoginName) throws SQLException {
        return moPO2DB.readUser(pstrLoginName);
    }

    @Override
    public Vector<String> getExistentValues(String[] poTableColumn) throws SQLException {
        return moPO2DB.getExistentValues(poTableColumn);
    }

    @Override
    public HashMap<Long, POAppProperty> readApplicationProperties(long plUserID) throws SQLException {
        return moPO2DB.readApplicationProperties(plUserID);
    }

    @Override
    public void writeApplicationProperties(List<POAppProperty> poProperties, long plUserID) throws SQLException {
        moPO2DB.writeApplicationProperties(poProperties, plUserID);
    }

    @Override
    public void writeApplicationProperties() throws SQLException {
        // Auto-commit goes off first, so all properties are stored together. On failure, rollback
        // discards the partial writes and re-enables auto-commit before the exception propagates.
        openTransaction();
        try {
            moPO2DB.writeApplicationProperties(JPOInterface.getPropertyInstance());
            commit();
        } catch (SQLException | RuntimeException ex) {
            rollback();
            throw ex;
        }
    }

    @Override
    public Map<Integer, OCListElement> readResponsibleMap() throws SQLException {
        return moPO2DB.readResponsibleMap();
    }

    /**
     * Freie Kategorien der Vorgänge und Projekte (beide in T_TASK) für {@link #getExistentValues(String[])}.
     */
    private static final String[][] T_TASK_FREE_CATS = { { "T_TASK", "FREE1_CAT" }, { "T_TASK", "FREE2_CAT" },
            { "T_TASK", "FREE3_CAT" }, { "T_TASK", "FREE4_CAT" }, { "T_TASK", "FREE5_CAT" } };

    public String[][] getFreeCatColumnsTask() {
        // Both getters return this same array object, so a caller that changes an element changes
        // it for the other getter as well.
        return T_TASK_FREE_CATS;
    }

    public String[][] getFreeCatColumnsProject() {
        return T_TASK_FREE_CATS;
    }

    @Override
    public long checkDBUser(String pstrUser) throws SQLException {
        return moPO2DB.checkDBUser(pstrUser);
    }

    @Override
    public boolean checkDBUserPwd(String pstrPwd) throws SQLException {
        return moPO2DB.checkDBUserPwd(pstrPwd);
    }

    @Override
    public ResultSet getIniValueForUser(long plUserID) throws SQLException {
        return moPO2DB.getIniValueForUser(plUserID);
    }

    @Override
    public String setIniValueForUser(long plUserID, String pstrUser, Dictionary<?, ?> poIniMap) throws SQLException {
        return moPO2DB.setIniValueForUser(plUserID, poIniMap);
    }

    @Override
    public Vector<JPOProjectShortInfo> getProjectList(PDProjectSearch poSearch, int piSelectType) throws SQLException {
        return moPO2DB.getProjectList(poSearch, piSelectType);
    }

    @Override
    public JPOProjectShortInfo getProjectForTask(Integer piTaskID) throws SQLException {
        // piTaskID must not be null, because longValue is called on it before the helper sees it.
        return moPO2DB.getProjectForTask(piTaskID.longValue());
    }

    @Override
    public de.eltevio.planout.common.dataObject.POViewShortInfo readProjectView(long plProjectID) throws SQLException {
        return moPO2DB.readProjectView(plProjectID);
    }

    @Override
    public Vector<de.eltevio.planout.common.dataObject.POViewShortInfo> readMultiProjectList() throws SQLException {
        return moPO2DB.readMultiProjectList();
    }

    @Override
    public Vector<Long> readViewProjects(String pstrViewID) throws SQLException {
        return moPO2DB.readViewProjects(pstrViewID);
    }

    @Override
    public String writeView(String pstrViewID, long plUserID, java.util.Collection<Long> poProjectIDs) throws SQLException {
        openTransaction();
        try {
            // The ID from the helper is handed back only after the commit succeeded.
            String lstrViewID = moPO2DB.writeView(pstrViewID, plUserID, poProjectIDs);
            commit();
            return lstrViewID;
        } catch (SQLException | RuntimeException ex) {
            rollback();
            throw ex;
        }
    }

    @Override
    public long getProjectForExternalID(String pstrExternalID) throws SQLException {
        return moPO2DB.getProjectForExternalID(pstrExternalID);
    }

    @Override
    public Vector<Integer> readProcessForResource(long plFromDay, long plToDay, long plResID) throws SQLException {
        return moPO2DB.readProcessForResource(plFromDay, plToDay, plResID);
    }

    /**
     * Lädt das Projekt vollständig, in poInto oder (bei null) in ein neues Projekt.
     * 
     * @return das Projekt; null, wenn es das Projekt nicht gibt
     */
    public POProjectAdapter loadProjectComplete(long plProjectID, POProjectAdapter poInto) throws SQLException {
        return moPO2DB.loadProjectComplete(plProjectID, poInto);
    }

    /**
     * Löscht das Projekt mit seinen Vorgängen; innerhalb von openTransaction/commit aufrufen.
     */
    public void deleteProjectComplete(JPOInterfaceProject poProject) throws SQLException {
        moPO2DB.deleteProjectComplete(poProject.getID());
    }

    /**
     * Schreibt das Projekt mit Vorgängen und Beziehungen; innerhalb von openTransaction/commit
     * aufrufen.
     */
    public void writeProjectComplete(JPOInterfaceProject poProject) throws SQLException {
        moPO2DB.writeProjectComplete(poProject);
    }

    /**
     * Löscht die gespeicherte Ansicht des Projekts.
     */
    public void deleteProjectView(long plProjectID) throws SQLException {
        moPO2DB.deleteProjectView(plProjectID);
    }

    @Override
    public Hashtable<Long, POCharacteristicBar> readCharacteristicBarDef() throws SQLException {
        return moPO2DB.readCharacteristicBarDefs();
    }

    /**
     * Schreibt Balken und Merkmale in einer Transaktion; bei einem Fehler bleiben Datenbank und
     * IDs (neue wieder 0), wie sie waren.
     */
    @Override
    public void writeCharacteristicBarDef(POCharacteristicBar poCB) throws SQLException {
        // The bar's ID and the attributes still at ID 0 are captured before writing, so that a
        // failure can reset them. For example, a bar with ID 0 and attributes with IDs 5 and 0:
        // after a failed write the bar is 0 again, the second attribute is 0 again, and attribute
        // 5 keeps its ID.
        final long llID = poCB.getCBDefID();
        final List<PO2CharacteristicAttributeDef> loNewAtts = new Vector<>();
        for (PO2CharacteristicAttributeDef loAtt : poCB.getAttributeDefs()) {
            // Only unsaved attributes are remembered, because a rollback leaves the IDs of stored
            // ones valid.
            if (0 == loAtt.getID()) {
                loNewAtts.add(loAtt);
            }
        }
        openTransaction();
        try {
            moPO2DB.writeCharacteristicBarDef(poCB);
            commit();
        } catch (SQLException | RuntimeException ex) {
            rollback();
            // Resetting the IDs after the rollback matches the objects to the database again, so a
            // retry inserts them anew instead of addressing rows that were never committed.
            poCB.setCBDefID(llID);
            loNewAtts.forEach(loAtt -> loAtt.setID(0));
            throw ex;
        }
    }

    @Override
    public void deleteCharacteristicBarDef(POCharacteristicBar poCB) throws SQLException {
        openTransaction();
        try {
            // Inside the transaction, everything the helper deletes is committed together or not
            // at all.
            moPO2DB.deleteCharacteristicBarDef(poCB.getCBDefID());
            commit();
        } catch (SQLException | RuntimeException ex) {
            rollback();
            throw ex;
        }
    }

    @Override
    public void openTransaction() throws SQLException {
        // Turning auto-commit off makes every statement up to the next commit or rollback one
        // transaction. A second call without commit adds nothing, so one commit ends all work
        // since the first call.
        getConnection().setAutoCommit(false);
    }

    @Override
    public void commit() throws SQLException {
        final Connection loCon = getConnection();
        // Has no effect under auto-commit, so calling it without openTransaction changes nothing.
        // Otherwise it commits and turns auto-commit back on for later statements.
        if (!loCon.getAutoCommit()) {
            loCon.commit();
            loCon.setAutoCommit(true);
        }
    }

    @Override
    public void rollback() throws SQLException {
        final Connection loCon = getConnection();
        // Like commit, it acts only inside an open transaction and restores auto-commit
        // afterwards, so the error paths above can call it unconditionally.
        if (!loCon.getAutoCommit()) {
            loCon.rollback();
            loCon.setAutoCommit(true);
        }
    }
}
