/*
 * Tests that a project deleted through the client's database layer shows up in the history and
 * comes back only when the licence contains HISTORY. The helpers build a project with two tasks,
 * one task-resource assignment and one relation. They delete it in one native transaction and
 * count relations over the whole database. The second test blocks the project's key before
 * restoring, to check that a failed restore leaves autocommit switched on. Both tests share one
 * POProjectTestContext, and each sets the licence it needs before restoring.
 */
package de.eltevio.server.historymanager;

import static de.eltevio.server.projectmanager.POProjectTestContext.project;
import static de.eltevio.server.projectmanager.POProjectTestContext.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.common.DB.JPODBInterfaceZ;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.DB.PODBInterfaceNativeCommon;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProject;
import de.eltevio.planout.po2.dataObject.PO2Project2;
import de.eltevio.planout.po2.dataObject.PO2Relation2;
import de.eltevio.planout.po2.dataObject.PO2Resource2;
import de.eltevio.planout.po2.dataObject.PO2Task2;
import de.eltevio.planout.po2.dataObject.PO2TaskResource;
import de.eltevio.server.common.POBaseService;
import de.eltevio.server.licensemanager.POLicensemanager;
import de.eltevio.server.licensemanager.POTestLicense;
import de.eltevio.server.projectmanager.IPOProjectManager;
import de.eltevio.server.projectmanager.POProjectTestContext;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Ein Projekt wird wie vom Client gelöscht (Datenbankschicht, eine Transaktion); die Trigger
 * schreiben es in die History, von wo es nur mit der Lizenz für HISTORY wiederhergestellt wird.
 */
class POHistoryManagerTest {

    @TempDir
    static Path moDir;

    /**
     * Shared by both tests, so counts taken from the database include rows from the other test and
     * have to be compared as differences.
     */
    private static POProjectTestContext moCtx;
    private static IPOHistoryManager moHistory;
    private static IPOProjectManager moProjects;

    @BeforeAll
    static void start() throws Exception {
        moCtx = new POProjectTestContext(moDir);
        moHistory = moCtx.bean(IPOHistoryManager.class);
        moProjects = moCtx.bean(IPOProjectManager.class);
    }

    @AfterAll
    static void stop() {
        moCtx.close();
    }

    private static void licenceHistory(boolean pbHistory) {
        Properties loProps = new Properties();
        if (pbHistory) {
            loProps.setProperty("HISTORY", "1");
        }
        // Replaces the whole licence. With pbHistory false the properties are empty, so there is
        // no HISTORY key at all rather than a zero value.
        POTestLicense.set(moCtx.bean(POLicensemanager.class), loProps);
    }

    /** Projekt mit zwei Vorgängen, einer Ressourcen-Zuordnung und einer Verknüpfung */
    private static long newProject(String pstrName) throws Exception {
        // The resource is persisted in its own transaction first, so its generated ID exists
        // before the task-resource refers to it by foreign key.
        long llResID = moCtx.getDb().inTransaction(loEm -> {
            PO2Resource2 loRes = new PO2Resource2();
            loRes.setShortName("R-" + pstrName);
            loEm.persist(loRes);
            return loRes.getID();
        });
        PO2Project2 loProject = project(pstrName, 1, 10);
        task(loProject, "A", 1, 5);
        // Only B gets the resource, so the restored project must hold exactly one assignment in
        // total.
        PO2Task2 loB = task(loProject, "B", 5, 10);
        PO2TaskResource loTaskRes = new PO2TaskResource();
        loTaskRes.setResourceFK(llResID);
        loB.getTaskResources().add(loTaskRes);
        // The result holds the saved copy with generated IDs. With a single project,
        // iterator().next() picks it.
        PO2Project2 loSaved = moProjects.saveProjects(POBaseService.DUMMY_CLIENT_ID, Collections.singleton(loProject)).iterator().next();
        // Sorting gives a fixed direction for the relation, lower task ID to higher, whatever
        // order getTasks returns.
        long[] llTasks = loSaved.getTasks().stream().mapToLong(PO2Task2::getID).sorted().toArray();
        // The relation is added after the save, because it needs both generated task IDs.
        moCtx.getDb().inTransaction(loEm -> {
            PO2Relation2 loRel = new PO2Relation2();
            loRel.setFromTask(llTasks[0]);
            loRel.setToTask(llTasks[1]);
            loEm.persist(loRel);
            return null;
        });
        return loSaved.getID();
    }

    /** Löschen wie PO2Project.deletePermanent: Datenbankschicht in einer Transaktion */
    private static void deleteLikeTheClient(long plProjectID) throws Exception {
        // The cast gives access to the transaction calls. The project is loaded complete, with a
        // null second argument, and deleted through the same instance.
        PODBInterfaceNativeCommon loDB = (PODBInterfaceNativeCommon) JPOGetDBInterface.getDBInstance();
        loDB.openTransaction();
        loDB.deleteProjectComplete((JPOInterfaceProject) loDB.loadProjectComplete(plProjectID, null));
        // All deletes are committed together in a single transaction.
        loDB.commit();
    }

    private static long links() {
        // Counts the relations of all projects. Example: if N relations exist before
        // newProject("Weg") and newProject("Bleibt") run, llLinks is N + 2, and the delete must
        // leave N + 1.
        return moCtx.getDb().inTransaction(loEm -> (Long) loEm.createQuery("select count(*) from PO2Relation2").getSingleResult());
    }

    @Test
    void deletedProjectIsListedAndRestoredOnlyWithLicence() throws Exception {
        long llID = newProject("Weg");
        long llOther = newProject("Bleibt");
        long llLinks = links();
        deleteLikeTheClient(llID);
        assertNull(moProjects.getProject(llID));
        // Only the deleted project's relation is gone; the relation of "Bleibt" stays.
        assertEquals(llLinks - 1, links());
        // The deleted project is listed under its ID as task ID, with log action "D".
        assertTrue(moHistory.getAllDeletedProjects().stream().anyMatch(h -> h.getTaskID() == llID && "D".equals(h.getLogAction())));

        licenceHistory(false);
        // Without the licence, the restore ends without an exception, and the next line shows that
        // nothing was restored.
        moHistory.restoreProject(llID);
        assertNull(moProjects.getProject(llID));

        licenceHistory(true);
        moHistory.restoreProject(llID);
        PO2Project2 loBack = moProjects.getProject(llID);
        assertEquals("Weg", loBack.getShortName());
        assertEquals(2, loBack.getTasks().size());
        assertEquals(1, loBack.getTasks().stream().mapToInt(t -> t.getTaskResources().size()).sum());
        // The relation comes back too, so the count returns to the value from before the delete.
        assertEquals(llLinks, links());
        // After the restore, the history no longer lists the project as deleted.
        assertTrue(moHistory.getAllDeletedProjects().stream().noneMatch(h -> h.getTaskID() == llID));
        // The other project was not touched by either the delete or the restore.
        assertEquals("Bleibt", moProjects.getProject(llOther).getShortName());
    }

    @Test
    void failedRestoreTurnsAutocommitBackOn() throws Exception {
        long llID = newProject("Belegt");
        deleteLikeTheClient(llID);
        // die Projekt-ID ist inzwischen wieder vergeben: das Wiederherstellen scheitert am Schlüssel
        moCtx.getDb().inTransaction(loEm -> loEm.createNativeQuery("INSERT INTO T_TASK (TASK_ID) VALUES (?)").setParameter(1, llID).executeUpdate());
        licenceHistory(true);
        assertThrows(Exception.class, () -> moHistory.restoreProject(llID));
        // Checked on the shared connection, so a failed restore cannot leave later database work
        // in an open transaction.
        assertTrue(((JPODBInterfaceZ) JPOGetDBInterface.getDBInstance()).getConnection().getAutoCommit());
    }
}
