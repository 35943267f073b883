/*
 * Checks the manager for actual data and progress, using a project context in a JUnit temporary
 * directory that all tests share. Projects are created through the project manager. They are then
 * loaded by date through the manager under test, changed and saved back through it. Each change is
 * read back through the project manager again. The test expects progress, status, actual start,
 * billable demand and actual-data entries to be taken into the stored task, while a renamed short
 * name is not. It also expects the update check to report the loaded copy as outdated after that
 * save, and actual-data entries to be removable again.
 */
package de.eltevio.server.timanager;

import static de.eltevio.server.projectmanager.POProjectTestContext.project;
import static de.eltevio.server.projectmanager.POProjectTestContext.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.common.dataObject.POTIData2;
import de.eltevio.planout.po2.dataObject.PO2Project2;
import de.eltevio.planout.po2.dataObject.PO2Task2;
import de.eltevio.server.common.POBaseService;
import de.eltevio.server.projectmanager.IPOProjectManager;
import de.eltevio.server.projectmanager.POProjectTestContext;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Projekte an einem Tag laden, Ist-Daten und Fortschritt in die gespeicherten Projekte übernehmen.
 */
class POTIManagerTest {

    @TempDir
    static Path moDir;

    private static POProjectTestContext moCtx;
    private static IPOTIManager moTI;
    private static IPOProjectManager moProjects;

    @BeforeAll
    static void start() throws Exception {
        moCtx = new POProjectTestContext(moDir);
        moTI = moCtx.bean(IPOTIManager.class);
        moProjects = moCtx.bean(IPOProjectManager.class);
    }

    @AfterAll
    static void stop() {
        moCtx.close();
    }

    /**
     * Saves a single project for the dummy client and returns the ID of the one project in the
     * returned set.
     */
    private static long save(PO2Project2 poProject) throws Exception {
        return moProjects.saveProjects(POBaseService.DUMMY_CLIENT_ID, Collections.singleton(poProject)).iterator().next().getID();
    }

    /**
     * Returns the first task from the project's task collection; the projects here have exactly
     * one top-level task, so the choice is fixed.
     */
    private static PO2Task2 theTask(PO2Project2 poProject) {
        return poProject.getTasks().iterator().next();
    }

    @Test
    void tiDataAndProgressAreMergedIntoTheStoredProject() throws Exception {
        PO2Project2 loNew = project("TI", 200, 220);
        task(loNew, "läuft", 200, 210);
        long llID = save(loNew);
        PO2Project2 loOther = project("später", 300, 310);
        task(loOther, "später", 300, 310);
        long llOther = save(loOther);

        // Day 205 plus one hour falls inside the 200 to 220 span of the first project and well
        // before day 300, so only the first project is expected.
        Set<PO2Project2> loAtDate = moTI.loadProjectsAtDate(new Date(205 * POProjectTestContext.DAY + 3600000L));
        assertTrue(loAtDate.stream().anyMatch(p -> p.getID() == llID));
        assertTrue(loAtDate.stream().noneMatch(p -> p.getID() == llOther));
        PO2Project2 loProject = loAtDate.stream().filter(p -> p.getID() == llID).findFirst().get();
        // Straight after loading, the copy matches the stored state, so no update is reported.
        assertFalse(moTI.checkForUpdate(Collections.singleton(loProject)));

        PO2Task2 loTask = theTask(loProject);
        // The rename is made alongside the progress fields so the read-back can show it is not
        // taken over.
        loTask.setShortName("nicht übernommen");
        loTask.setDegreeOfCompletion(0.5f);
        loTask.setControlStatus(2);
        loTask.setStartDateActual(new Date(201 * POProjectTestContext.DAY));
        loTask.setBillableDemand(12L);
        // One new, empty actual-data entry is added; the read-back expects exactly one stored
        // entry.
        loTask.getTIData().add(new POTIData2());
        // One project was passed in, so the returned set must hold exactly that one.
        assertEquals(1, moTI.saveProjects(Collections.singleton(loProject)).size());

        PO2Task2 loStored = theTask(moProjects.getProject(llID));
        assertEquals("läuft", loStored.getShortName());
        assertEquals(0.5f, loStored.getDegreeOfCompletion());
        assertEquals(2, loStored.getControlStatus());
        // The actual start was set to exactly day 201 in milliseconds and must come back
        // unchanged.
        assertEquals(201 * POProjectTestContext.DAY, loStored.getStartDateActual().getTime());
        assertEquals(Long.valueOf(12), loStored.getBillableDemand());
        assertEquals(1, loStored.getTIData().size());
        // The save changed the stored project, so the copy loaded earlier is now reported as
        // outdated.
        assertTrue(moTI.checkForUpdate(Collections.singleton(loProject)));

        // Deletes the entries read from the stored task, after which a fresh load must show none
        // left.
        moTI.deleteTiData(loStored.getTIData());
        assertTrue(theTask(moProjects.getProject(llID)).getTIData().isEmpty());
    }
}
