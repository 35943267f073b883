/*
 * Schedules a three-task chain through PO2Project.move and checks the resulting dates against the
 * in-memory test calendar that setUp installs. chain builds a fresh project for each test, task
 * finds a task by name, and params builds the scheduling options with a chosen direction. move
 * writes start dates back into the tasks and records conflicts in the options object, which the
 * tests read afterwards. Every date comes from ms, which gives UTC epoch milliseconds in 2024.
 */
package de.eltevio.planout.common.Visualisierung;

import static de.eltevio.planout.common.Visualisierung.POTestPlanningCalendar.ms;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.common.dataObject.POScheduleParameter;
import de.eltevio.planout.common.exception.POExcSchedule;
import de.eltevio.planout.po2.dataObject.PO2Project;
import de.eltevio.planout.po2.dataObject.PO2Relation;
import de.eltevio.planout.po2.dataObject.PO2Task;



import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Terminierung eines Projekts A -> B -> C (Ende -> Start, je 2 Arbeitstage) im Testkalender
 * (Mo-Fr, Mittwoch 10.01.2024 frei).
 */
class POSchedulingTest {

    @BeforeAll
    static void setUp() {
        // install replaces the global application instance, so every scheduling call here uses the
        // calendar with the free Wednesday 10 January.
        POTestPlanningCalendar.install();
    }

    /** Projekt 1 mit den Vorgängen A, B, C (IDs 11-13), alle am 01.02. für 2 Arbeitstage. */
    static PO2Project chain() {
        // Each call builds new objects, so one test's moves never affect another.
        PO2Project loProject = new PO2Project();
        loProject.setID(1);
        loProject.setShortName("P");
        PO2Task loPrev = null;
        for (int i = 0; i < 3; i++) {
            PO2Task loTask = new PO2Task();
            loTask.setID(11 + i);
            loTask.setShortName(String.valueOf((char) ('A' + i)));
            loTask.setParentProcessID(1);
            loTask.setSortNumber(i);
            loTask.setProjectRef(loProject);
            loTask.setStartDate(ms(2, 1, 0));
            // 2880 minutes is 2 × 1440, the two working days the class header describes.
            loTask.setDuration(2880);
            loProject.getvProcesses().add(loTask);
            if (loPrev != null) {
                PO2Relation loRel = new PO2Relation();
                // Relation type 0 is the end-to-start link of the header. Each task is linked only
                // from the task created just before it, so A has no predecessor and C no
                // successor.
                loRel.setBeziehung(0);
                loRel.setPredObject(loPrev);
                loRel.setSuccObject(loTask);
                loRel.setProjectRef(loProject);
                loProject.addRelation(loRel);
            }
            loPrev = loTask;
        }
        return loProject;
    }

    static PO2Task task(PO2Project poProject, String pstrName) {
        // Matches on getName, which the tests call with the short names "A", "B" and "C" set in
        // chain. An unknown name throws IllegalArgumentException instead of returning null.
        for (JPOGanttProcess loProc : poProject.getvProcesses()) {
            if (loProc.getName().equals(pstrName)) {
                return (PO2Task) loProc;
            }
        }
        throw new IllegalArgumentException(pstrName);
    }

    static POScheduleParameter params(boolean pbFwd) {
        POScheduleParameter loParams = new POScheduleParameter(true, true, true, true);
        // Only the direction varies between tests: true treats the date given to move as a start
        // and schedules forward, false treats it as an end and schedules backward.
        loParams.mbMoveDirectionFwd = pbFwd;
        return loParams;
    }

    @Test
    void forwardFromMonday() throws Exception {
        PO2Project loProject = chain();
        POScheduleParameter loParams = params(true);
        // ms(1, 8, 0) is Monday 8 January 00:00. A keeps this exact time, while its successors are
        // expected at the 08:00 start of a work day.
        loProject.move(ms(1, 8, 0), loParams);
        assertFalse(loParams.errorOccurred());
        // A Mo-Di, (Mi frei) B ab Do 08:00, C ab Mo 08:00 (Nachfolger beginnen mit der Arbeitszeit)
        assertEquals(ms(1, 8, 0), task(loProject, "A").getStartDate());
        // A takes Monday and Tuesday and Wednesday 10 is free, so B starts Thursday 11 at 08:00. B
        // takes Thursday and Friday, so C starts Monday 15 at 08:00.
        assertEquals(ms(1, 11, 8), task(loProject, "B").getStartDate());
        assertEquals(ms(1, 15, 8), task(loProject, "C").getStartDate());
        assertEquals(ms(1, 8, 0), loProject.getStartDate());
        assertEquals(task(loProject, "C").getEndDate(), loProject.getEndDate());
    }

    @Test
    void backwardToFriday() throws Exception {
        PO2Project loProject = chain();
        POScheduleParameter loParams = params(false);
        // Ende Sa 20.01. 00:00: C Do-Fr, B Di-Mi, A Fr-Mo
        loProject.move(ms(1, 20, 0), loParams);
        assertFalse(loParams.errorOccurred());
        // Counting back from Saturday 20 00:00, C takes Friday 19 and Thursday 18, B takes
        // Wednesday 17 and Tuesday 16, and A takes Monday 15 and Friday 12. Each start lands at
        // midnight, not at 08:00.
        assertEquals(ms(1, 18, 0), task(loProject, "C").getStartDate());
        assertEquals(ms(1, 16, 0), task(loProject, "B").getStartDate());
        assertEquals(ms(1, 12, 0), task(loProject, "A").getStartDate());
        assertEquals(ms(1, 12, 0), loProject.getStartDate());
        assertEquals(ms(1, 20, 0), loProject.getEndDate());
    }

    @Test
    void movingATaskPushesItsSuccessors() throws Exception {
        PO2Project loProject = chain();
        loProject.move(ms(1, 8, 0), params(true));
        // Moving only B to Monday 22 pushes C two days later to Wednesday 24, while the
        // predecessor A keeps its date.
        task(loProject, "B").move(ms(1, 22, 0), params(true));
        assertEquals(ms(1, 22, 0), task(loProject, "B").getStartDate());
        assertEquals(ms(1, 24, 0), task(loProject, "C").getStartDate());
        assertEquals(ms(1, 8, 0), task(loProject, "A").getStartDate());
    }

    @Test
    void fixedSuccessorIsAConflict() throws Exception {
        PO2Project loProject = chain();
        // C is pinned to Tuesday 9, before B could end, so the forward pass cannot satisfy the
        // link B -> C.
        task(loProject, "C").setStartDate(ms(1, 9, 0));
        task(loProject, "C").setFixed(true);
        POScheduleParameter loParams = params(true);
        loProject.move(ms(1, 8, 0), loParams);
        // The conflict is collected in the parameter object instead of being thrown. Its first
        // entry is a POExcSchedule, and the fixed task keeps its date.
        assertTrue(loParams.errorOccurred());
        assertTrue(loParams.getErrorList().get(0) instanceof POExcSchedule);
        assertEquals(ms(1, 9, 0), task(loProject, "C").getStartDate());
    }

    @Test
    void cycleIsAConflict() throws Exception {
        PO2Project loProject = chain();
        // The extra link C -> A closes the loop A -> B -> C -> A. It sets no relation type and no
        // project reference, and the test only expects that some error is recorded.
        PO2Relation loBack = new PO2Relation();
        loBack.setPredObject(task(loProject, "C"));
        loBack.setSuccObject(task(loProject, "A"));
        loProject.addRelation(loBack);
        POScheduleParameter loParams = params(true);
        loProject.move(ms(1, 8, 0), loParams);
        assertTrue(loParams.errorOccurred());
    }
}
