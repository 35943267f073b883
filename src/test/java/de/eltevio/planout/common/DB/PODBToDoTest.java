package de.eltevio.planout.common.DB;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.common.dataObject.IPOToDo;
import de.eltevio.planout.common.dataObject.POObject;
import de.eltevio.planout.common.dataObject.POToDo;
import de.eltevio.planout.po2.dataObject.PO2Task;
import de.eltevio.server.POEntityTestDatabase;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Die ToDos eines Vorgangs samt Dokument werden über PODBToDo geschrieben, gelesen und, wenn der
 * Vorgang sie nicht mehr hält, gelöscht.
 */
class PODBToDoTest {

    @TempDir
    static Path moDir;

    private static POEntityTestDatabase moDb;

    @BeforeAll
    static void setUp() throws Exception {
        // Shared by both tests and closed once in tearDown, so rows written by one test stay
        // visible to the other.
        moDb = new POEntityTestDatabase(moDir);
    }

    @AfterAll
    static void tearDown() {
        moDb.close();
    }

    private static PO2Task task(long plID) {
        PO2Task loTask = new PO2Task();
        loTask.setID(plID);
        return loTask;
    }

    @Test
    void toDosOfATaskAreWrittenReadAndDeleted() throws Exception {
        JPODBInterfaceZ loDB = (JPODBInterfaceZ) JPOGetDBInterface.getDBInstance();
        PODBToDo loToDoDB = new PODBToDo(new PODBNativeCommon(loDB.getDataBase(), (PODBInterfaceNativeCommon) loDB));

        PO2Task loTask = task(5);
        POToDo loToDo = new POToDo();
        loToDo.setShortName("Angebot prüfen");
        loToDo.setWeighting(3);
        loToDo.getCommonDataProps().setFree1Cat("A");
        POObject loDoc = new POObject();
        loDoc.setShortName("Angebot");
        loDoc.setDocPath("/docs/angebot.pdf");
        loToDo.setObjectData(loDoc);
        loTask.addToDo(loToDo);
        loToDoDB.writeTaskToDos(loTask);
        assertTrue(loToDo.getToDoID() > 0);
        assertEquals(loToDo, loTask.getToDo(loToDo.getToDoID()));

        PO2Task loRead = task(5);
        loRead.setToDos(new Hashtable<>());
        loToDoDB.fillTaskToDos(loRead, null);
        loToDoDB.fillTaskToDoObjects(loRead, null);
        IPOToDo loReadToDo = loRead.getToDo(loToDo.getToDoID());
        assertEquals("Angebot prüfen", loReadToDo.getShortName());
        assertEquals(3, loReadToDo.getWeighting());
        assertEquals(5, loReadToDo.getTaskFK());
        assertEquals("A", loReadToDo.getCommonDataProps().getFree1Cat());
        assertEquals("/docs/angebot.pdf", loReadToDo.getObjectData().getDocPath());

        loRead.getToDos().clear();
        loToDoDB.writeTaskToDos(loRead);
        PO2Task loEmpty = task(5);
        loToDoDB.fillTaskToDos(loEmpty, null);
        assertNull(loEmpty.getToDo(loToDo.getToDoID()));
    }

    @Test
    void scriptStatementEndsAtSemicolonBeforeLineComment() throws Exception {
        JPODBInterfaceZ loDB = (JPODBInterfaceZ) JPOGetDBInterface.getDBInstance();
        // This passes only if both statements run: the semicolon must end CREATE even though the
        // line comment follows it, and DROP must then find the table.
        loDB.executeSQLScript(new ByteArrayInputStream(
                "CREATE TABLE T_SCRIPT (A INT); -- Tabelle\nDROP TABLE T_SCRIPT;\n".getBytes(StandardCharsets.UTF_8)));
    }
}
