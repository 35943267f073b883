package de.eltevio.planout.common.Visualisierung.DispatchAction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.DB.PODBInterfaceNativeCommon;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.dispatcher.PODispSaveProject;
import de.eltevio.planout.po2.dataObject.PO2Project;
import de.eltevio.planout.po2.dataObject.PO2Relation;
import de.eltevio.planout.po2.dataObject.PO2Task;
import de.eltevio.planout.python.PyMethods;
import de.eltevio.server.POEntityTestDatabase;

import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Ein neues Projekt mit zwei Vorgängen und einer Verbindung wird über PODispSaveProject in Derby
 * gespeichert, wieder geladen, geändert (Vorgang und Verbindung entfernt) und erneut gespeichert.
 */
class POSaveProjectTest {

    @TempDir
    static Path moDir;

    private static POEntityTestDatabase moDb;

    @BeforeAll
    static void setUp() throws Exception {
        moDb = new POEntityTestDatabase(moDir);
    }

    @AfterAll
    static void tearDown() {
        moDb.close();
    }

    private static long count(String pstrSQL) throws Exception {
        try (Statement loStmt = PyMethods.getDBStatement(); ResultSet loRes = loStmt.executeQuery(pstrSQL)) {
            loRes.next();
            return loRes.getLong(1);
        }
    }

    @Test
    void saveNewProjectThenDeleteATask() throws Exception {
        PO2Project loProject = new PO2Project();
        loProject.setNew(true);
        loProject.setShortName("Neubau");
        loProject.setStartDate(1_700_000_000_000L);
        loProject.setEndDate(1_700_500_000_000L);
        PO2Task[] loTasks = new PO2Task[2];
        for (int i = 0; i < 2; i++) {
            loTasks[i] = new PO2Task();
            loTasks[i].setID(JPOInterfaceProcess.nextTemporaryID());
            loTasks[i].setNew(true);
            loTasks[i].setShortName(i == 0 ? "Planung" : "Bau");
            loTasks[i].setProjectRef(loProject);
            loTasks[i].setStartDate(1_700_000_000_000L);
            loTasks[i].setEndDate(1_700_100_000_000L);
            loProject.getvProcesses().add(loTasks[i]);
        }
        PO2Relation loRel = new PO2Relation();
        loRel.setNew(true);
        loRel.setPredObject(loTasks[0]);
        loRel.setSuccObject(loTasks[1]);
        loProject.addRelation(loRel);

        PODispSaveProject loSave = new PODispSaveProject(loProject);
        loSave.executeAction();
        assertTrue(loSave.actionSucceeded());
        assertTrue(loProject.getID() > 0);
        assertFalse(loProject.isDirty() || loTasks[0].isNew() || loRel.isNew());
        assertEquals(loProject.getID(), loTasks[1].getParentProcessID());

        PODBInterfaceNativeCommon loDB = (PODBInterfaceNativeCommon) JPOGetDBInterface.getDBInstance();
        POProjectAdapter loRead = loDB.loadProjectComplete(loProject.getID(), null);
        assertEquals("Neubau", loRead.getName());
        assertEquals(2, loRead.getvProcesses().size());
        assertEquals("Planung", loRead.getProcess(loTasks[0].getID()).getName());
        assertEquals(1, count("SELECT COUNT(*) FROM T_TASK_LINK WHERE FROM_TASK_FK = " + loTasks[0].getID()));

        loProject.removeRelation(loRel);
        loProject.deleteProcessPermanent(loTasks[1]);
        loTasks[0].setShortName("Entwurf");
        new PODispSaveProject(loProject).executeAction();
        loRead = loDB.loadProjectComplete(loProject.getID(), null);
        assertEquals(1, loRead.getvProcesses().size());
        assertEquals("Entwurf", loRead.getvProcesses().get(0).getName());
        assertEquals(0, count("SELECT COUNT(*) FROM T_TASK_LINK WHERE FROM_TASK_FK = " + loTasks[0].getID()));
    }
}
