/*
 * Lists and restores deleted projects from the history tables. Listing goes through the JPA entity
 * manager. Restoring uses a raw JDBC statement to find the transaction ID of the project's delete
 * entry. It then builds INSERT ... SELECT statements that copy the tasks, their resource
 * assignments and their links back. These run in a single commit together with the deletion of
 * that transaction's history rows.
 */
package de.eltevio.server.historymanager;

import de.eltevio.common.util.ArrayToString;
import de.eltevio.planout.common.DB.JPODBInterfaceZ;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.server.POAbstractServerDAO;
import de.eltevio.server.historymanager.dataobject.POHistoryTask;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.persistence.NoResultException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class POHistoryManagerDAO extends POAbstractServerDAO implements IPOHistorymanagerDAO {

    private static final Logger LOG = LoggerFactory.getLogger(POHistoryManagerDAO.class);

    public POHistoryManagerDAO() {
        LOG.debug(JPOMessages.getString("POHistoryManagerDAO.POHM_DAO_erzeugt"));
    }

    @Override
    @Transactional
    public List<POHistoryTask> getAllDeletedProjects() {
        try {
            // A root project row is one whose task ID equals its project foreign key, so this
            // returns one entry per deleted project rather than one per deleted task.
            List<?> loResult = this.moEntityManager.createQuery("from POHistoryTask where taskID = projectFK and logAction = 'D'").getResultList();
            List<POHistoryTask> loReturn = new Vector<POHistoryTask>();
            for (Object loOneRes : loResult) {
                loReturn.add((POHistoryTask) loOneRes);
            }
            return loReturn;
        } catch (NoResultException ex) {
            return new Vector<POHistoryTask>();
        }
    }

    @Override
    public void restoreProject(long plProjectID) throws Exception {
        Statement loStmt = ((JPODBInterfaceZ) JPOGetDBInterface.getDBInstance()).createNewStatement();
        try {
        ResultSet loRes = loStmt.executeQuery(String.format("SELECT LOG_XID FROM T_TASK_HISTORY WHERE TASK_ID = %s AND LOG_ACTION = 'D'", plProjectID));
        // Stays 0 when the project has no delete entry, so the later queries look up LOG_XID 0.
        long llTransactionID = 0;
        if (loRes.next()) {
            llTransactionID = loRes.getLong(1);
        }

        // Liste aller Ressourcen holen, damit wir nicht versuchen, gelöschte ResIDs
        // wiederherzustellen
        Set<Long> loResIDs = new HashSet<Long>();
        // Assignments whose resource no longer exists in T_RES are skipped below, so none pointing
        // at a removed resource is copied back.
        loRes = loStmt.executeQuery(String.format("SELECT RES_ID FROM T_RES"));
        while (loRes.next()) {
            loResIDs.add(loRes.getLong(1));
        }

        // Spaltennamen bestimmen
        String allColumnsTask = this.getAllColumns("T_TASK", loStmt);
        String allColumnsTaskLink = this.getAllColumns("T_TASK_LINK", loStmt);
        String allColumnsTaskRes = this.getAllColumns("T_TASK_RES", loStmt);
        // Tasks ermitteln
        String lstrTaskIDsSQL = String.format("SELECT TASK_ID FROM T_TASK_HISTORY WHERE PROJECT_FK = %s AND LOG_XID = %s", plProjectID, llTransactionID);
        // All task IDs are read into a list before any further query, because executing another
        // query on the same Statement closes this ResultSet.
        loRes = loStmt.executeQuery(lstrTaskIDsSQL);
        List<String> lstrAllSQLs = new Vector<String>();
        List<Long> llTaskIDs = new Vector<Long>();
        while (loRes.next()) {
            long llOneTaskID = loRes.getLong(1);
            llTaskIDs.add(llOneTaskID);
            // The same column list serves as both the insert target and the select list, so the
            // history table must hold columns of the same names. Example: task 42 in transaction 7
            // gives INSERT INTO T_TASK (cols) SELECT cols FROM T_TASK_HISTORY WHERE TASK_ID = 42
            // AND LOG_XID = 7.
            String lstrInsertTaskSQL = String.format(
                    "INSERT INTO T_TASK (%s) SELECT %s FROM T_TASK_HISTORY WHERE TASK_ID = %s  AND LOG_XID = %s", allColumnsTask, allColumnsTask, llOneTaskID, llTransactionID);

            lstrAllSQLs.add(lstrInsertTaskSQL);
        }

        for (Long llOne : llTaskIDs) {
            // TaskRes ermitteln und speichern...
            String lstrSelectTaskResID = String.format("SELECT TASK_RES_ID, RES_FK FROM T_TASK_RES_HISTORY WHERE TASK_FK = %s AND LOG_XID = %s", llOne, llTransactionID);
            loRes = loStmt.executeQuery(lstrSelectTaskResID);
            while (loRes.next()) {
                long llOneID = loRes.getLong(1);
                if (loResIDs.contains(loRes.getLong(2))) {
                    String lstrInsertTaskRes = String.format("INSERT INTO T_TASK_RES (%s) SELECT %s " + "\tFROM T_TASK_RES_HISTORY WHERE TASK_RES_ID = %s AND LOG_XID = %s", allColumnsTaskRes,
                            allColumnsTaskRes, llOneID, llTransactionID);

                    lstrAllSQLs.add(lstrInsertTaskRes);
                } else {
                    LOG.debug("Task Ressource wurde übersprungen, da die zugehörige Ressource nicht mehr vorhanden ist");
                }

            }
            // Links ermitteln und speichern ...
            String lstrSelectLinks = String.format("SELECT TASK_LINK_ID FROM T_TASK_LINK_HISTORY WHERE FROM_TASK_FK = %s AND LOG_XID = %s", llOne, llTransactionID);
            loRes = loStmt.executeQuery(lstrSelectLinks);
            while (loRes.next()) {
                long llOneTaskLinkID = loRes.getLong(1);
                String lstrInsertTaskLink = String.format("INSERT INTO T_TASK_LINK (%s) SELECT %s FROM T_TASK_LINK_HISTORY WHERE TASK_LINK_ID = %s AND LOG_XID = %s", allColumnsTaskLink,
                        allColumnsTaskLink, llOneTaskLinkID, llTransactionID);

                lstrAllSQLs.add(lstrInsertTaskLink);
            }

        }
        // The statements are only collected above and executed here: task inserts first, then each
        // task's assignments and links. With autocommit off, the inserts and the history deletions
        // below commit as one unit. Autocommit is switched back on afterwards.
        loStmt.getConnection().setAutoCommit(false);
        try {
            for (String pstrStr : lstrAllSQLs) {
                loStmt.execute(pstrStr);
            }
            // Jetzt die gespeicherten Daten aus den History-Tabellen löschen
            loStmt.execute("DELETE FROM T_TASK_HISTORY WHERE LOG_XID = " + llTransactionID);
            loStmt.execute("DELETE FROM T_TASK_RES_HISTORY WHERE LOG_XID = " + llTransactionID);
            loStmt.execute("DELETE FROM T_TASK_LINK_HISTORY WHERE LOG_XID = " + llTransactionID);
            loStmt.getConnection().commit();
        } catch (Exception ex) {
            loStmt.getConnection().rollback();
            throw ex;
        } finally {
            loStmt.getConnection().setAutoCommit(true);
        }
        } finally {
            loStmt.close();
        }
    }

    @Override
    @Transactional
    public void writeProjectToHistory(long plProjectID, String pstrAction) throws Exception {
    }

    /**
     * Reads the table's column names from the JDBC metadata, in the schema named after the
     * upper-cased database user. ArrayToString then joins them into the comma-separated list used
     * by the inserts. A table not found there yields no column names.
     */
    private String getAllColumns(String pstrTable, Statement poStmt) throws Exception {
        ResultSet loRes = poStmt.getConnection().getMetaData().getColumns(null, JPOInterface.getInstance().getDBData().getUsername().toUpperCase(), pstrTable, null);
        List<String> loColumsTask = new Vector<String>();
        try {
            while (loRes.next()) {
                loColumsTask.add(loRes.getString("COLUMN_NAME"));
            }
        } finally {
            loRes.close();
        }
        String allColumns = "";
        allColumns = ArrayToString.get(loColumsTask.toArray(), "", "", ",", "\"");
        return allColumns;
    }
}
