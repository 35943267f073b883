/*
 * Loads and saves the to-dos of Gantt tasks, plus the document objects they point to, in the
 * T_TODO and T_OBJECT tables. Reading runs in two passes that must go in order: fillTaskToDos
 * builds POToDo instances and attaches them to tasks looked up by TASK_FK. fillTaskToDoObjects
 * then finds those same to-dos by ID and attaches their objects. Writing goes through
 * writeTaskToDos, which first deletes rows no longer held by the task, then inserts or updates
 * each object and to-do. The SQL text for this comes from writeToDoObjects and writeToDos.
 */
package de.eltevio.planout.common.DB;

import de.eltevio.common.util.ArrayToString;
import de.eltevio.common.util.Printf;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.IPOObject;
import de.eltevio.planout.common.dataObject.IPOToDo;
import de.eltevio.planout.common.dataObject.POObject;
import de.eltevio.planout.common.dataObject.POToDo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PODBToDo extends PODBDelegate {
    private static final Logger LOG = LoggerFactory.getLogger(PODBToDo.class);

    public PODBToDo(PODBNativeCommon pDatabase) {
        super(pDatabase);
    }

    /**
     * Loads all to-dos of one task. A null statement makes the method open its own and close it
     * afterwards; a statement passed in is left open for the caller.
     */
    public void fillTaskToDos(JPOGanttProcess pTask, Statement poStmt) throws SQLException {

        String lstrSQL = "SELECT T_TODO.* FROM T_TODO WHERE T_TODO.TASK_FK = " + pTask.getID();
        boolean lbCloseStmt = false;
        if (poStmt == null) {
            poStmt = getDatabase().createNewStatement();
            lbCloseStmt = true;
        }

        try (ResultSet loRS = poStmt.executeQuery(lstrSQL)) {
            HashMap loTasks = new HashMap();
            // The map is keyed by the task's long ID because the row loop looks tasks up with a long
            // key; an Integer key would never match.
            loTasks.put(pTask.getID(), pTask);
            fillTaskToDos(loTasks, loRS);
        } finally {
            if (lbCloseStmt) {
                poStmt.close();
            }
        }
    }

    /**
     * Every TASK_FK in the result set must be a key in pTasks, boxed as a Long. A missing task
     * leaves lTask null, and addToDo then throws NullPointerException. The result set must carry
     * every column read by getToDos.
     */
    public void fillTaskToDos(HashMap pTasks, ResultSet pRS) throws SQLException {

        IPOToDo lToDo = null;
        JPOGanttProcess lTask = null;
        int lTaskFK = 0;

        while (pRS.next()) {
            lToDo = getToDos(pRS);
            lTaskFK = lToDo.getTaskFK();
            // The int FK is cast to long so that autoboxing produces a Long and matches the map
            // keys. For example, TASK_FK 12 looks up Long 12.
            lTask = (JPOGanttProcess) pTasks.get((long) lTaskFK);
            lTask.addToDo(lToDo);
        }
    }

    /**
     * Must run after fillTaskToDos for the same task, because each row finds its to-do through
     * getToDo. The inner join returns only to-dos that have an object row, so to-dos without one
     * keep no object data.
     */
    public void fillTaskToDoObjects(JPOGanttProcess pTask, Statement poStmt) throws SQLException {

        String lstrSQL =
                "SELECT T_TODO.TODO_ID, T_TODO.TASK_FK, T_OBJECT.* FROM T_TODO, T_OBJECT "
                        + "WHERE T_TODO.TASK_FK = "
                        + pTask.getID()
                        + " AND T_OBJECT.OBJECT_ID = T_TODO.OBJECT_FK";
        boolean lbCloseStmt = false;
        if (poStmt == null) {
            poStmt = getDatabase().createNewStatement();
            lbCloseStmt = true;
        }
        try (ResultSet loRS = poStmt.executeQuery(lstrSQL)) {
            HashMap loTasks = new HashMap();
            loTasks.put(pTask.getID(), pTask);
            fillTaskToDoObjects(loTasks, loRS);
        } finally {
            if (lbCloseStmt) {
                poStmt.close();
            }
        }
    }

    public void fillTaskToDoObjects(HashMap pTasks, ResultSet pRS) throws SQLException {
        IPOToDo lToDo = null;
        JPOGanttProcess lTask = null;
        int lTaskFK = 0;
        int lToDoID = 0;

        while (pRS.next()) {
            lToDoID = pRS.getInt("TODO_ID");
            lTaskFK = pRS.getInt("TASK_FK");
            lTask = (JPOGanttProcess) pTasks.get((long) lTaskFK);
            // The to-do must already be attached to the task under this ID; otherwise lToDo is
            // null and the next call fails.
            lToDo = lTask.getToDo(lToDoID);
            lToDo.setObjectData(getToDoObjects(pRS));
        }
    }

    protected void deleteUntransferredToDos(Hashtable poToDos, JPOGanttProcess pTask)
            throws SQLException {

        Object[] loKeys;
        String lstrKeys;
        String lstrSQL;

        // An empty or null table still needs a non-empty NOT IN list to form valid SQL.
        // Integer.MIN_VALUE fills that list, so every to-do of the task is deleted.
        if ((null == poToDos) || (poToDos.size() <= 0)) {
            loKeys = new Object[] {Integer.MIN_VALUE};
        } else {
            loKeys = poToDos.keySet().toArray();
        }

        lstrKeys = ArrayToString.get(loKeys, "(", ")", ",", "");
        lstrSQL =
                String.format(
                        "DELETE FROM T_TODO WHERE TASK_FK = %s AND TODO_ID NOT IN %s",
                        pTask.getID(), lstrKeys);
        getDatabase().executeStatement(lstrSQL);
    }

    /**
     * Saves the task's current to-do set. It deletes rows that are no longer present, then inserts
     * or updates each remaining to-do and its object. Finally it replaces the task's table with
     * one keyed by the final to-do IDs.
     */
    public void writeTaskToDos(JPOGanttProcess pTask) throws SQLException, Exception {

        // --- Task-ToDos speichern ---
        // checken, ob es noch einen Task gibt.
        if (pTask == null) {
            return;
        }

        // Hashtable der ToDos abrufen, die ins Projekt geschrieben werden.
        Hashtable lToDos = pTask.getToDos();

        // Wenn der Task ToDos besitzt, die nicht ausgetragen werden,
        // Löschung dieser ungewollten ToDos vollziehen...
        deleteUntransferredToDos(lToDos, pTask);

        // This return comes after the delete, so a task with no to-do table loses all of its
        // T_TODO rows.
        if (lToDos == null) {
            return;
        }

        // erstelle neue ToDo HashTable, da die ToDo-IDs vergeben werden
        // und sich somit der HashTable Key ändert.
        Hashtable lNewToDos = new Hashtable();

        IPOToDo lToDo = null; // ToDo
        IPOObject lObject = null; // Dokument
        String lstrSQL = null; // SQL Statement String
        boolean lbInsert = false; // Flag für einfuegen/aktualisieren

        // iteriere durch ToDos
        Iterator it = lToDos.values().iterator();
        while (it.hasNext()) {
            // lies ToDo
            lToDo = (IPOToDo) it.next();
            // lies Dokument des ToDos
            lObject = lToDo.getObjectData();

            // setze TaskFK im ToDo
            lToDo.setTaskFK(Long.valueOf(pTask.getID()).intValue());

            // falls Dokument existiert...
            if (lObject != null) {
                // wenn Objekt schon eine ID besitzt, wurde es schon gesetzt
                if (lObject.getObjectID() > 0) {
                    lbInsert = false;
                } else { // ID wird vergeben:
                    // setze die Objekt-ID
                    lObject.setObjectID(Long.valueOf(getIDForTable("T_OBJECT")).intValue());
                    // setze die Objekt-FK des ToDos
                    lToDo.setObjectFK(lObject.getObjectID());
                    // erzeuge Einfuegestatement
                    lbInsert = true;
                }
                // erzeuge Einfuege-/Update Statement für T_Object
                lstrSQL = writeToDoObjects(lObject, lbInsert);
                // führe Statement aus
                getDatabase().executeStatement(lstrSQL);
            }

            // falls das ToDo schon eine ID besitzt, wurde es schon gesetzt
            if (lToDo.getToDoID() >= 0) {
                lbInsert = false;
            } else { // ID wird vergeben:
                // setze die ToDo-ID
                lToDo.setToDoID(Long.valueOf(getIDForTable("T_TODO")).intValue());
                // erzeuge Einfuegestatement
                lbInsert = true;
            }
            // fuege ToDo in neue ToDo-HashTable
            lNewToDos.put(lToDo.getToDoID(), lToDo);
            // erzeuge Einfuege-/Update Statement für T_ToDo
            lstrSQL = writeToDos(lToDo, lbInsert);
            // führe Statement aus
            getDatabase().executeStatement(lstrSQL);
        }
        // setze die neue ToDo-HashTable
        pTask.setToDos(lNewToDos);
    }

    /**
     * Deletes every to-do of one task, whatever the to-do IDs are.
     */
    public void deleteToDos(long pID) throws SQLException {

        String lstrSQL = "DELETE FROM T_TODO WHERE TASK_FK = " + pID;

        getDatabase().executeStatement(lstrSQL);
    }

    public void deleteToDos(Object[] pTaskIDs) throws SQLException {

        // Returning early avoids building "IN (  )" with no IDs, which is invalid SQL.
        if ((pTaskIDs == null) || (pTaskIDs.length == 0)) {
            return;
        }

        // The IDs are joined with commas, so task IDs 3 and 4 give "DELETE FROM T_TODO WHERE
        // TASK_FK IN ( 3,4 )".
        String lstrIDs = ArrayToString.get(pTaskIDs, "", "", ",", "");

        String lstrSQL = "DELETE FROM T_TODO WHERE TASK_FK IN ( " + lstrIDs + " )";

        getDatabase().executeStatement(lstrSQL);
    }

    /**
     * Maps one T_TODO row to a new POToDo. The shared columns are read by readCommonDataProps on
     * the database object.
     */
    protected IPOToDo getToDos(ResultSet poRS) throws SQLException {

        IPOToDo lToDo = new POToDo();

        lToDo.setToDoID(poRS.getInt("TODO_ID"));
        lToDo.setIDNo(poRS.getString("ID_NO"));
        lToDo.setShortName(poRS.getString("SHORT_NAME"));
        lToDo.setLongName(poRS.getString("LONG_NAME"));
        lToDo.setTaskFK(poRS.getInt("TASK_FK"));
        lToDo.setToDoType(poRS.getString("TODO_TYPE"));
        lToDo.setWeighting(poRS.getInt("WEIGHTING"));
        lToDo.setUserComment(poRS.getString("USER_COMMENT"));
        lToDo.setControlStatus(poRS.getInt("CONTROL_STATUS"));
        lToDo.setObjectFK(poRS.getInt("OBJECT_FK"));
        lToDo.setSortNr(poRS.getInt("SORT_NR"));
        lToDo.setExternalID(poRS.getString("EXTERNAL_ID"));
        lToDo.setExtTimestamp(poRS.getString("EXT_TIMESTAMP"));

        mDatabase.readCommonDataProps(lToDo, poRS);

        return lToDo;
    }

    /**
     * Maps the T_OBJECT columns of the current row to a new POObject. It relies on the joined
     * query in fillTaskToDoObjects, where ID_NO and the name columns belong to T_OBJECT.
     */
    protected IPOObject getToDoObjects(ResultSet poRS) throws SQLException {

        IPOObject lObject = new POObject();

        lObject.setObjectID(poRS.getInt("OBJECT_ID"));
        lObject.setIDNo(poRS.getString("ID_NO"));
        lObject.setShortName(poRS.getString("SHORT_NAME"));
        lObject.setLongName(poRS.getString("LONG_NAME"));
        lObject.setObjectType(poRS.getString("OBJECT_TYPE"));
        lObject.setUserComment(poRS.getString("USER_COMMENT"));
        lObject.setControlStatus(poRS.getInt("CONTROL_STATUS"));
        lObject.setAppPath(poRS.getString("APP_PATH"));
        lObject.setDocPath(poRS.getString("DOC_PATH"));
        lObject.setParentFK(poRS.getInt("PARENT_FK"));

        mDatabase.readCommonDataProps(lObject, poRS);

        return lObject;
    }

    /**
     * Builds the text of an INSERT or UPDATE for one to-do. Both the user and the timestamp are
     * read once, so the created and updated values in an insert are identical.
     */
    protected String writeToDos(IPOToDo poToDo, boolean insertFlag) {

        String lstrDate = mDatabase.convertToSQLString(mDatabase.getTimeStamp());
        String lstrUser = JPOInterface.getInstance().getActUserName();
        String lstrSQL = "";

        // The indices are 0 for the ID, 1–12 for the to-do fields, 13–14 for the created user and
        // date, and 15–16 for the updated user and date.
        String[] data =
                new String[] {
                    Integer.toString(poToDo.getToDoID()),
                    mDatabase.convertToSQLString(poToDo.getIDNo()),
                    mDatabase.convertToSQLString(poToDo.getShortName()),
                    mDatabase.convertToSQLString(poToDo.getLongName()),
                    Integer.toString(poToDo.getTaskFK()),
                    mDatabase.convertToSQLString(poToDo.getToDoType()),
                    Integer.toString(poToDo.getWeighting()),
                    mDatabase.convertToSQLString(poToDo.getUserComment()),
                    Integer.toString(poToDo.getControlStatus()),
                    (poToDo.getObjectFK() == 0)
                            ? mDatabase.convertToSQLString((String) null)
                            : Integer.toString(poToDo.getObjectFK()),
                    Integer.toString(poToDo.getSortNr()),
                    mDatabase.convertToSQLString(poToDo.getExternalID()),
                    mDatabase.convertToSQLString(poToDo.getExtTimestamp()),
                    mDatabase.convertToSQLString(lstrUser),
                    lstrDate,
                    mDatabase.convertToSQLString(lstrUser),
                    lstrDate
                };

        if (insertFlag) {
            lstrSQL =
                    "INSERT INTO T_TODO (TODO_ID, ID_NO, SHORT_NAME, LONG_NAME, TASK_FK, TODO_TYPE, WEIGHTING, USER_COMMENT, CONTROL_STATUS, OBJECT_FK, SORT_NR, EXTERNAL_ID, EXT_TIMESTAMP, CREATEDBY, CREATEDON, UPDATEDBY, UPDATEDON, "
                            + mDatabase.writeCommonDataProps(poToDo, false)
                            + ") VALUES ("
                            + Printf.format(
                                    "%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s , %s, %s, ",
                                    data)
                            + mDatabase.writeCommonDataProps(poToDo, true)
                            + ")";
        } else {
            // The UPDATE skips data[0] because the ID goes into the WHERE clause. For UPDATEDBY
            // and UPDATEDON it uses data[13] and data[14], which hold the same user and date as
            // data[15] and data[16].
            lstrSQL =
                    "UPDATE T_TODO SET "
                            + Printf.format(
                                    "ID_NO=%s, SHORT_NAME=%s, LONG_NAME=%s, TASK_FK=%s, TODO_TYPE=%s, WEIGHTING=%s, USER_COMMENT=%s, CONTROL_STATUS=%s, OBJECT_FK=%s, SORT_NR=%s, EXTERNAL_ID=%s, EXT_TIMESTAMP=%s, UPDATEDBY=%s, UPDATEDON=%s, ",
                                    new String[] {
                                        data[1], data[2], data[3], data[4], data[5], data[6],
                                        data[7], data[8], data[9], data[10], data[11], data[12],
                                        data[13], data[14]
                                    })
                            + mDatabase.writeCommonDataProps(poToDo)
                            + " WHERE TODO_ID="
                            + poToDo.getToDoID();
        }
        return lstrSQL;
    }

    /**
     * Builds the text of an INSERT or UPDATE for one object row in the same way as writeToDos. A
     * PARENT_FK of 0 is written as the SQL null form.
     */
    protected String writeToDoObjects(IPOObject poObject, boolean insertFlag) {

        String lstrDate = mDatabase.convertToSQLString(mDatabase.getTimeStamp());
        String lstrUser = JPOInterface.getInstance().getActUserName();
        String lstrSQL = "";

        String[] data =
                new String[] {
                    Integer.toString(poObject.getObjectID()),
                    mDatabase.convertToSQLString(poObject.getIDNo()),
                    mDatabase.convertToSQLString(poObject.getShortName()),
                    mDatabase.convertToSQLString(poObject.getLongName()),
                    mDatabase.convertToSQLString(poObject.getObjectType()),
                    mDatabase.convertToSQLString(poObject.getUserComment()),
                    Integer.toString(poObject.getControlStatus()),
                    mDatabase.convertToSQLString(poObject.getAppPath()),
                    mDatabase.convertToSQLString(poObject.getDocPath()),
                    (poObject.getParentFK() == 0)
                            ? mDatabase.convertToSQLString((String) null)
                            : Integer.toString(poObject.getParentFK()),
                    mDatabase.convertToSQLString(lstrUser),
                    lstrDate,
                    mDatabase.convertToSQLString(lstrUser),
                    lstrDate
                };

        if (insertFlag) {
            lstrSQL =
                    "INSERT INTO T_OBJECT (OBJECT_ID, ID_NO, SHORT_NAME, LONG_NAME, OBJECT_TYPE, USER_COMMENT, CONTROL_STATUS, APP_PATH, DOC_PATH, PARENT_FK, CREATEDBY, CREATEDON, UPDATEDBY, UPDATEDON, "
                            + mDatabase.writeCommonDataProps(poObject, false)
                            + ") VALUES ("
                            + Printf.format(
                                    "%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, ",
                                    data)
                            + mDatabase.writeCommonDataProps(poObject, true)
                            + ")";
        } else {
            // data[0] is left out because it goes into the WHERE clause. data[10] and data[11]
            // supply UPDATEDBY and UPDATEDON with the same user and date as the insert's last two
            // values.
            lstrSQL =
                    "UPDATE T_OBJECT SET "
                            + Printf.format(
                                    "ID_NO=%s, SHORT_NAME=%s, LONG_NAME=%s, OBJECT_TYPE=%s, USER_COMMENT=%s, CONTROL_STATUS=%s, APP_PATH=%s, DOC_PATH=%s, PARENT_FK=%s, UPDATEDBY=%s, UPDATEDON=%s, ",
                                    new String[] {
                                        data[1], data[2], data[3], data[4], data[5], data[6],
                                        data[7], data[8], data[9], data[10], data[11]
                                    })
                            + mDatabase.writeCommonDataProps(poObject)
                            + " WHERE OBJECT_ID="
                            + poObject.getObjectID();
        }
        return lstrSQL;
    }
}
