/*
 * Exercises the project manager bean against a Derby database. Projects are built with the
 * context's project and task helpers and saved through save, then read back by id, by date range,
 * by external id and as a template list. The context and manager are static and shared, so every
 * test also sees projects saved by the others; the tests therefore check membership of their own
 * ids rather than counts. Two tests cover refused saves: one with an outdated updated-on stamp and
 * one with a lock held by another client.
 */
package de.eltevio.server.projectmanager;

import static de.eltevio.server.projectmanager.POProjectTestContext.project;
import static de.eltevio.server.projectmanager.POProjectTestContext.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.common.dataObject.POProjectShortInfo;
import de.eltevio.planout.po2.dataObject.PO2Project2;
import de.eltevio.server.common.POBaseService;
import de.eltevio.server.lockmanager.IPOLockmanager;
import de.eltevio.server.lockmanager.POLockAlreadySetException;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import javax.persistence.NoResultException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Laden und Speichern über den Projektmanager auf Derby.
 */
class POProjectManagerTest {

    @TempDir
    static Path moDir;

    private static POProjectTestContext moCtx;
    private static IPOProjectManager moManager;

    @BeforeAll
    static void start() throws Exception {
        moCtx = new POProjectTestContext(moDir);
        moManager = moCtx.bean(IPOProjectManager.class);
    }

    @AfterAll
    static void stop() {
        moCtx.close();
    }

    private static PO2Project2 save(PO2Project2 poProject) throws Exception {
        // Saves one project as a singleton set under the dummy client id. It returns the single
        // element of the result, which carries the id assigned on save.
        return moManager.saveProjects(POBaseService.DUMMY_CLIENT_ID, Collections.singleton(poProject)).iterator().next();
    }

    @Test
    void projectIsSavedAndLoadedWithItsTasks() throws Exception {
        // Days 100 to 120 after the epoch; tasks A and B split this span between them.
        PO2Project2 loNew = project("Laden", 100, 120);
        task(loNew, "A", 100, 110);
        task(loNew, "B", 110, 120);
        long llID = save(loNew).getID();

        PO2Project2 loLoaded = moManager.getProject(llID);
        assertEquals("Laden", loLoaded.getShortName());
        assertEquals(2, loLoaded.getTasks().size());
        assertEquals(llID, loLoaded.getLoadStatus().getID());
        assertNotNull(loLoaded.getCommonDataProps().getUpdatedOn());
        // An id 1000 above a fresh one is expected not to exist, so the call gives null rather
        // than throwing.
        assertNull(moManager.getProject(llID + 1000));
        assertTrue(moManager.loadAllProjects().stream().anyMatch(p -> p.getID() == llID));
    }

    @Test
    void projectsInRangeByTheirTasks() throws Exception {
        // Both projects have the same dates, so only their tasks decide the range query. The task
        // running from day 990 to day 1005 overlaps the range 1000 to 1010. The other project's
        // only task starts at day 1050, after that range.
        PO2Project2 loIn = project("Im Bereich", 1000, 1100);
        task(loIn, "endet drin", 990, 1005);
        PO2Project2 loOut = project("Außerhalb", 1000, 1100);
        task(loOut, "später", 1050, 1060);
        long llIn = save(loIn).getID();
        long llOut = save(loOut).getID();

        Set<Long> loInRange = moManager.getProjectsInRange(1000, 1010);
        assertTrue(loInRange.contains(llIn));
        assertFalse(loInRange.contains(llOut));
    }

    @Test
    void projectSpanningTheRangeIsInRange() throws Exception {
        PO2Project2 loSpan = project("Überspannt", 2000, 2100);
        // The task runs from day 1990 to day 2050, so it covers the whole range 2000 to 2010
        // without either end lying inside it.
        task(loSpan, "lang", 1990, 2050);
        long llID = save(loSpan).getID();
        assertTrue(moManager.getProjectsInRange(2000, 2010).contains(llID));
    }

    @Test
    void templatesAreKeptApart() throws Exception {
        PO2Project2 loTemplate = project("Vorlage", 1, 2);
        loTemplate.setTemplate(true);
        long llID = save(loTemplate).getID();

        Set<POProjectShortInfo> loTemplates = moManager.getAllProjectTemplates();
        assertTrue(loTemplates.stream().anyMatch(t -> t.getID() == llID && "Vorlage".equals(t.getShortName())));
        // The template shows up in the short-info list but never in loadAllProjects.
        assertTrue(moManager.loadAllProjects().stream().noneMatch(p -> p.getID() == llID));
    }

    @Test
    void projectByExternalID() throws Exception {
        PO2Project2 loProject = project("Extern", 1, 2);
        loProject.setExternalID("EXT-4711");
        long llID = save(loProject).getID();

        assertEquals(Long.valueOf(llID), moManager.getProjectIDByExternalID("EXT-4711"));
        // An external id that no project has gives null.
        assertNull(moManager.getProjectIDByExternalID("EXT-0"));
    }

    @Test
    void concurrentSaveIsRefusedByUpdatedOn() throws Exception {
        long llID = save(project("Parallel", 1, 2)).getID();
        // Two independent copies of the same stored state, both carrying the same updated-on
        // value.
        PO2Project2 loFirst = moManager.getProject(llID);
        PO2Project2 loSecond = moManager.getProject(llID);

        // The pause makes the following save happen at a later millisecond than the load, so the
        // stamp written by the save differs from the one both copies hold.
        Thread.sleep(5);
        loFirst.setShortName("erster");
        PO2Project2 loSaved = save(loFirst);
        loSecond.setShortName("zweiter");
        // loSecond still carries the old stamp, so its save is refused with NoResultException and
        // the stored name stays "erster".
        assertThrows(NoResultException.class, () -> save(loSecond));
        assertEquals("erster", moManager.getProject(llID).getShortName());

        // mit dem zurückgegebenen Stand geht es weiter
        Thread.sleep(5);
        // The object returned by save carries the new stamp, so it can be changed and saved again
        // without a reload.
        loSaved.setShortName("dritter");
        save(loSaved);
        assertEquals("dritter", moManager.getProject(llID).getShortName());
    }

    @Test
    void projectLockedByAnotherClientIsNotSaved() throws Exception {
        long llID = save(project("Gesperrt", 1, 2)).getID();
        IPOLockmanager loLocks = moCtx.bean(IPOLockmanager.class);
        // Client 7 holds the project lock; clients 8 and the dummy client do not.
        loLocks.setLock(7, IPOProjectManager.LOCK_TYPE_PROJECT, llID, null);
        try {
            PO2Project2 loProject = moManager.getProject(llID);
            loProject.setShortName("fremd");
            // Both the save for client 8 and the overload without a client id fail while client 7
            // holds the lock, and the stored name stays unchanged.
            assertThrows(POLockAlreadySetException.class, () -> moManager.saveProjects(8, Collections.singleton(loProject)));
            assertThrows(POLockAlreadySetException.class, () -> moManager.saveProjects(Collections.singleton(loProject)));
            assertEquals("Gesperrt", moManager.getProject(llID).getShortName());

            // der Server selbst speichert für den sperrenden Client
            moManager.saveProject(loProject);
            // saveProject wrote the name although client 7 still holds the lock.
            assertEquals("fremd", moManager.getProject(llID).getShortName());
        } finally {
            // The lock is released in finally so it cannot leak into other tests that share the
            // static context.
            loLocks.unlock(7, IPOProjectManager.LOCK_TYPE_PROJECT, llID);
        }
    }
}
