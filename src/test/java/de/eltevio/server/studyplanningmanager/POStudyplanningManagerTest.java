/*
 * Checks that study-plan projects are saved through the study-planning manager, using a project
 * context built in a JUnit temporary directory. One context is built before all tests and closed
 * after them. Both managers come from that context, so the tests share one store. Each test first
 * creates its own project through the project manager. One test expects a save to keep the changed
 * name, set the user comment and move the update time forward. The other expects a save from an
 * outdated copy to fail and leave the stored name unchanged.
 */
package de.eltevio.server.studyplanningmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.po2.dataObject.PO2Project2;
import de.eltevio.server.common.POBaseService;
import de.eltevio.server.projectmanager.IPOProjectManager;
import de.eltevio.server.projectmanager.POProjectTestContext;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Studienplan-Projekte speichern; das Test-Skript OCStudyplanningBeforeSave1.py (Testressourcen)
 * zeigt, dass der User-Exit vor dem Speichern läuft.
 */
class POStudyplanningManagerTest {

    @TempDir
    static Path moDir;

    private static POProjectTestContext moCtx;
    private static IPOStudyplanningManager moStudy;
    private static IPOProjectManager moProjects;

    @BeforeAll
    static void start() throws Exception {
        moCtx = new POProjectTestContext(moDir);
        moStudy = moCtx.bean(IPOStudyplanningManager.class);
        moProjects = moCtx.bean(IPOProjectManager.class);
    }

    @AfterAll
    static void stop() {
        moCtx.close();
    }

    /**
     * Saves a new project for the dummy client and returns the ID of the single project in the
     * returned set, so each test starts with its own stored row.
     */
    private static long newProject(String pstrName) throws Exception {
        PO2Project2 loProject = POProjectTestContext.project(pstrName, 1, 5);
        return moProjects.saveProjects(POBaseService.DUMMY_CLIENT_ID, Collections.singleton(loProject)).iterator().next().getID();
    }

    @Test
    void studyPlanIsSavedWithItsExits() throws Exception {
        long llID = newProject("Studie");
        PO2Project2 loProject = moProjects.getProject(llID);
        loProject.setShortName("Studie 2");
        // The pause lets the save's update time differ from the load time at millisecond
        // resolution, which the final assertion compares with a strict greater-than.
        Thread.sleep(5);

        Set<PO2Project2> loSaved = moStudy.saveProjects(Collections.singleton(loProject), true, true);
        assertEquals(1, loSaved.size());
        PO2Project2 loStored = moProjects.getProject(llID);
        assertEquals("Studie 2", loStored.getShortName());
        // The test never sets a user comment, so this value can only have been written during the
        // save.
        assertEquals("StudyplanningBeforeSave", loStored.getUserComment());
        // Compares the stored update time with the one recorded in the load status of the copy
        // that was passed in, so the save must have advanced it.
        assertTrue(loStored.getCommonDataProps().getUpdatedOn().getTime() > loProject.getLoadStatus().getCommonDataProps().getUpdatedOn().getTime());
    }

    @Test
    void outdatedStudyPlanIsRefused() throws Exception {
        long llID = newProject("Parallel");
        PO2Project2 loFirst = moProjects.getProject(llID);
        PO2Project2 loSecond = moProjects.getProject(llID);
        // After the pause the first copy is saved, so the second copy, loaded at the same moment,
        // now lags behind the stored state.
        Thread.sleep(5);
        moStudy.saveProjects(Collections.singleton(loFirst), false, false);

        loSecond.setShortName("zu spät");
        // Saving the stale second copy must fail with this lock message, and the stored short name
        // stays the one given at creation.
        Exception loEx = assertThrows(Exception.class, () -> moStudy.saveProjects(Collections.singleton(loSecond), false, false));
        assertEquals("Lock Already Set", loEx.getMessage());
        assertEquals("Parallel", moProjects.getProject(llID).getShortName());
    }
}
