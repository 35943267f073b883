/*
 * Schedules in-memory projects through dispatcher actions and checks the dates, success and fail
 * events, critical path and dialog handling. The projects are built by POSchedulingTest.chain(), a
 * chain A, B, C under project 1, on the test calendar. Outcome records the events of an action and
 * must be attached before executeAction runs. Dialogs that would block are suppressed with
 * setShowTermDialog(false) or answered by POTestDialogs on a helper thread. The whole class is
 * skipped without a display.
 */
package de.eltevio.planout.common.Visualisierung;

import static de.eltevio.planout.common.Visualisierung.POSchedulingTest.chain;
import static de.eltevio.planout.common.Visualisierung.POSchedulingTest.task;
import static de.eltevio.planout.common.Visualisierung.POTestPlanningCalendar.ms;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.Visualisierung.Actions.ActionShowCPM;
import de.eltevio.planout.common.Visualisierung.DispatchAction.JPODispTermProject;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispTermSubProject;
import de.eltevio.planout.common.dataObject.JPOTermOptions;
import de.eltevio.planout.common.exception.POExcSchedule;
import de.eltevio.planout.po2.dataObject.PO2Project;
import de.eltevio.planout.po2.dataObject.PO2Relation;
import de.eltevio.planout.po2.dataObject.PO2Task;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Terminierung über die Dispatcher-Aktionen: Projekt (vorwärts, rückwärts, Mitte), Teilprojekt,
 * Vorlagen-Regeln, Terminkonflikt und Ablehnung eines schreibgeschützten Projekts.
 */
class POSchedulingActionsTest {

    @BeforeAll
    static void setUp() {
        // An assumption failing in @BeforeAll skips every test of the class.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige (Terminierungsdialog)");
        POTestPlanningCalendar.install();
        JOCErrorHandler.mbDeactivateMessages = true;
    }

    /** Ergebnisse einer Dispatcher-Aktion: Erfolge und Fehlerereignisse. */
    static final class Outcome {
        int miSuccess;
        final List<OCFailEvent> moFails = new ArrayList<>();

        /**
         * Listeners are registered here, so an Outcome built after executeAction would see
         * nothing.
         */
        Outcome(de.eltevio.common.dispatcher.OCDispatchActionBase poDisp) {
            poDisp.addSuccessListener((EventObject e) -> miSuccess++);
            poDisp.addFailListener(moFails::add);
        }
    }

    /** Terminiert über JPODispTermProject ohne Dialog mit der Art und den Terminen des Projekts. */
    static Outcome term(PO2Project poProject, long plArt) {
        JPODispTermProject loDisp = new JPODispTermProject(poProject);
        // Without this, executeAction would open the scheduling dialog and wait.
        loDisp.setShowTermDialog(false);
        loDisp.initTerminateArt(plArt);
        Outcome loOutcome = new Outcome(loDisp);
        loDisp.executeAction();
        return loOutcome;
    }

    @Test
    void termProjectForwardBackwardAndMidpoint() {
        PO2Project loProject = chain();
        loProject.setStartDate(ms(1, 8, 0));
        // Forward from Monday the 8th, the chain puts C's start at ms(1, 15, 8).
        assertEquals(1, term(loProject, JPOTermOptions.TERM_FORWARD).miSuccess);
        assertEquals(ms(1, 15, 8), task(loProject, "C").getStartDate());

        loProject.setEndDate(ms(1, 20, 0));
        // Backward from the end on the 20th, the chain pulls A back to start on the 12th.
        assertEquals(1, term(loProject, JPOTermOptions.TERM_BACKWARD).miSuccess);
        assertEquals(ms(1, 12, 0), task(loProject, "A").getStartDate());

        // Mitte: der erste Vorgang (A) rückt an den Projektbeginn (B, C folgen), dann an das Projektende
        long llEnd = loProject.getEndDate();
        assertEquals(1, term(loProject, JPOTermOptions.TERM_MIDPOINT).miSuccess);
        assertEquals(llEnd, task(loProject, "A").getEndDate());
        assertEquals(ms(1, 16, 0), task(loProject, "B").getStartDate());
    }

    @Test
    void criticalPathIsTheChainToTheProjectEnd() throws Exception {
        PO2Project loProject = chain();
        PO2Task loD = new PO2Task();
        loD.setID(14);
        loD.setShortName("D");
        loD.setParentProcessID(1);
        loD.setProjectRef(loProject);
        loD.setDuration(1440);
        loProject.getvProcesses().add(loD);
        // D has no relation, so the critical path is expected to be the chain A, B, C to the
        // project end, in that order, without D.
        loProject.move(ms(1, 8, 0), POSchedulingTest.params(true));
        List<JPOGanttProcess> loPath = ActionShowCPM.getCriticalPath(loProject);
        assertEquals(List.of(task(loProject, "A"), task(loProject, "B"), task(loProject, "C")), loPath);
    }

    @Test
    void termProjectReportsConflictAndRefusesReadOnly() {
        PO2Project loProject = chain();
        loProject.setStartDate(ms(1, 8, 0));
        task(loProject, "C").setStartDate(ms(1, 9, 0));
        // C is fixed on the 9th, before A and B can finish, so the forward run fails with a
        // message containing "Terminkonflikt" and fires no success.
        task(loProject, "C").setFixed(true);
        Outcome loOutcome = term(loProject, JPOTermOptions.TERM_FORWARD);
        assertEquals(0, loOutcome.miSuccess);
        assertTrue(loOutcome.moFails.get(0).getMessage().contains("Terminkonflikt"));

        PO2Project loLocked = chain();
        // A read-only project is refused silently: neither event fires, and A keeps its start at
        // ms(2, 1, 0).
        loLocked.setReadOnly(true);
        loOutcome = term(loLocked, JPOTermOptions.TERM_FORWARD);
        assertEquals(0, loOutcome.miSuccess);
        assertTrue(loOutcome.moFails.isEmpty());
        assertEquals(ms(2, 1, 0), task(loLocked, "A").getStartDate());
    }

    @Test
    void subProjectIsScheduledAlone() {
        PO2Project loProject = subProject(false);
        // Scheduling from S's diagram moves only S's children: D starts when S does, E the day
        // after, and A stays put.
        PODispTermSubProject loDisp = new PODispTermSubProject(new JPODjtDataDiagram(task(loProject, "S"), null));
        Outcome loOutcome = new Outcome(loDisp);
        loDisp.executeAction();
        assertEquals(1, loOutcome.miSuccess);
        // D ab dem Beginn von S (Mo 22.01.), E danach; A bleibt, wo es ist
        assertEquals(ms(1, 22, 0), task(loProject, "D").getStartDate());
        assertEquals(ms(1, 23, 0), task(loProject, "E").getStartDate());
        assertEquals(ms(2, 1, 0), task(loProject, "A").getStartDate());
        assertTrue(loDisp.getAffectedTasks().contains(task(loProject, "E")));

        // fixiertes E zu früh: Quelle des Fehlerereignisses ist der Terminkonflikt
        loProject = subProject(true);
        loDisp = new PODispTermSubProject(new JPODjtDataDiagram(task(loProject, "S"), null));
        loOutcome = new Outcome(loDisp);
        loDisp.executeAction();
        assertEquals(0, loOutcome.miSuccess);
        assertTrue(loOutcome.moFails.get(0).getSource() instanceof POExcSchedule);
    }

    /** Das Projekt chain() mit dem Sammelvorgang S (ab 22.01.) über D -> E (je 1 Arbeitstag). */
    private static PO2Project subProject(boolean pbFixE) {
        PO2Project loProject = chain();
        PO2Task loS = new PO2Task();
        loS.setID(20);
        loS.setShortName("S");
        loS.setParentProcessID(1);
        loS.setProjectRef(loProject);
        loS.setStartDate(ms(1, 22, 0));
        loProject.getvProcesses().add(loS);
        PO2Task loPrev = null;
        for (String lstrName : new String[] { "D", "E" }) {
            PO2Task loTask = new PO2Task();
            // D gets ID 21 and E gets ID 22; both have parent S (20) and start on the 8th until
            // scheduled.
            loTask.setID(loPrev == null ? 21 : 22);
            loTask.setShortName(lstrName);
            loTask.setParentProcessID(20);
            loTask.setProjectRef(loProject);
            loTask.setStartDate(ms(1, 8, 0));
            loTask.setDuration(1440);
            loProject.getvProcesses().add(loTask);
            if (loPrev != null) {
                PO2Relation loRel = new PO2Relation();
                loRel.setPredObject(loPrev);
                loRel.setSuccObject(loTask);
                loProject.addRelation(loRel);
                // Only E reaches this branch, so pbFixE fixes E alone; D stays movable.
                loTask.setFixed(pbFixE);
            }
            loPrev = loTask;
        }
        return loProject;
    }

    @Test
    void templateRulesScheduleTheTasks() throws Exception {
        PO2Project loProject = chain();
        loProject.setUseTemplateScheduling(true);
        task(loProject, "A").setTemplateSchedulingRules("START 15.01.2024");
        task(loProject, "C").setTemplateSchedulingRules("ENDE 01.02.2024");
        // B's rule ends in a second, meaningless part; the helper thread answers the dialogs with
        // "Ja|Yes" and then "OK".
        task(loProject, "B").setTemplateSchedulingRules("ZWISCHEN ENDE A UND START C; unsinn");
        Thread loPresser = new Thread(() -> POTestDialogs.pressInDialog("Ja|Yes", "OK"));
        loPresser.start();
        Outcome loOutcome = term(loProject, JPOTermOptions.TERM_FORWARD);
        loPresser.join();
        assertEquals(1, loOutcome.miSuccess);
        assertEquals(ms(1, 15, 0), task(loProject, "A").getStartDate());
        assertEquals(ms(2, 1, 0), task(loProject, "C").getEndDate());
        PO2Task loB = task(loProject, "B");
        // B only has to lie between the end of A and the start of C, allowing 8 hours of slack
        // past C's start.
        assertTrue(loB.getStartDate() >= task(loProject, "A").getEndDate() && loB.getEndDate() <= task(loProject, "C").getStartDate() + 8 * 3600000L);
    }
}
