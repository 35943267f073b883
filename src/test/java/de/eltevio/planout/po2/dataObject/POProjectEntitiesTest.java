/*
 * Persists a project through POEntityTestDatabase.inTransaction with two top-level tasks, a
 * subtask that carries a completion degree and a resource link, and a relation between the
 * top-level tasks. Everything is then read back in separate transactions. The checks cover the
 * task tree, the project foreign keys that project and tasks share in T_TASK, the relation, and a
 * JPQL date-range query that finds projects by task dates. Each inTransaction call returns the
 * callback's result, which carries the IDs from the first transaction into the later checks.
 */
package de.eltevio.planout.po2.dataObject;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.eltevio.server.POEntityTestDatabase;

import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Ein Projekt mit Vorgängen, Unter-Vorgang, Ressourcen-Zuordnung und Verknüpfung wird gespeichert
 * und wieder geladen; Projekt und Vorgänge teilen sich T_TASK.
 */
class POProjectEntitiesTest {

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

    private static PO2Task2 task(PO2Project2 poProject, String pstrName) {
        PO2Task2 loTask = new PO2Task2();
        loTask.setProject(poProject);
        loTask.setShortName(pstrName);
        // Dates are whole days since the epoch, 86400000 ms each, so every task runs from day
        // 20000 to day 20005.
        loTask.setStartDate(new Date(86400000L * 20000));
        loTask.setEndDate(new Date(86400000L * 20005));
        return loTask;
    }

    @Test
    void projectWithTasksAndRelationsIsStoredAndLoaded() {
        long[] llIDs = moDb.inTransaction(loEm -> {
            PO2Project2 loProject = new PO2Project2();
            loProject.setShortName("Neubau");
            PO2Task2 loPlan = task(loProject, "Planung");
            PO2Task2 loBuild = task(loProject, "Bau");
            PO2Task2 loWalls = task(loProject, "Mauern");
            loWalls.setDegreeOfCompletion(0.5f);
            PO2TaskResource loRes = new PO2TaskResource();
            loRes.setResourceFK(3L);
            loWalls.getTaskResources().add(loRes);
            loBuild.getTasks().add(loWalls);
            loProject.getTasks().add(loPlan);
            loProject.getTasks().add(loBuild);
            // Persisting the project is expected to store the tasks, the subtask and the resource
            // link with it and assign their IDs, which the relation needs next.
            loEm.persist(loProject);

            PO2Relation2 loRel = new PO2Relation2();
            loRel.setFromTask(loPlan.getID());
            loRel.setToTask(loBuild.getID());
            loEm.persist(loRel);
            return new long[] {loProject.getID(), loPlan.getID(), loBuild.getID()};
        });

        // Only non-template projects are returned, and this project is the only one in the
        // database.
        List<?> loProjects = moDb.inTransaction(loEm -> loEm.createQuery("from PO2Project2 where template = false").getResultList());
        assertEquals(1, loProjects.size());
        PO2Project2 loProject = (PO2Project2) loProjects.get(0);
        assertEquals(llIDs[0], loProject.getID());
        // The project's own foreign key points at itself.
        assertEquals(llIDs[0], loProject.getProjectFK());
        // Only Planung and Bau are direct tasks; Mauern sits under Bau.
        assertEquals(2, loProject.getTasks().size());
        PO2Task2 loBuild = loProject.getTasks().stream().filter(t -> t.getID() == llIDs[2]).findFirst().get();
        PO2Task2 loWalls = loBuild.getTasks().iterator().next();
        assertEquals("Mauern", loWalls.getShortName());
        // The subtask carries the project's key and reference even though it was added under Bau,
        // not under the project.
        assertEquals(llIDs[0], loWalls.getProjectFK().longValue());
        assertEquals("Neubau", loWalls.getProject().getShortName());
        assertEquals(0.5f, loWalls.getDegreeOfCompletion());
        assertEquals(3L, loWalls.getTaskResources().iterator().next().getResourceFK().longValue());

        PO2Relation2 loRel = (PO2Relation2) moDb.inTransaction(loEm -> loEm.createQuery("from PO2Relation2").getSingleResult());
        assertEquals(llIDs[1], loRel.getFromTask());
        assertEquals(llIDs[2], loRel.getToTask());

        List<?> loInRange = moDb.inTransaction(loEm -> loEm.createQuery(
                "select distinct task.projectFK from PO2Task2 as task left join task.project as proj where proj.template = false and (task.startDate between :from and :until or task.endDate between :from and :until)")
                .setParameter("from", new Date(86400000L * 20004)).setParameter("until", new Date(86400000L * 20010)).getResultList());
        // The range is day 20004 to day 20010. Start day 20000 lies outside and end day 20005
        // inside, so all three tasks match, and distinct reduces them to the single project key.
        assertEquals(List.of(llIDs[0]), loInRange);
    }
}
