/*
 * Runs project and task editing actions through a dispatcher that polls on its own daemon thread,
 * and checks the model after each action, undo and redo. run() registers the shared failure list
 * as a listener, enqueues the action and drains, so a refused action shows up as an entry in
 * moFails instead of an exception. drain() enqueues a latch countdown behind the pending work and
 * waits up to 10 seconds for it. Each test rebuilds the same four-task project, whose tasks carry
 * the ID number "N" plus their ID, so any number passed down is visible.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import static de.eltevio.planout.common.Visualisierung.POTestPlanningCalendar.ms;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.common.dispatcher.OCDispatcher;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.Visualisierung.Actions.POActionEditUsercomment;
import de.eltevio.planout.common.Visualisierung.Actions.POActionFixProject;
import de.eltevio.planout.common.Visualisierung.Actions.POActionPassThroughIDNumber;
import de.eltevio.planout.common.Visualisierung.Actions.POActionReleaseProject;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttRelation;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POTestPlanningCalendar;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.po2.dataObject.PO2Project;
import de.eltevio.planout.po2.dataObject.PO2Task;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Projekt und Vorgänge bearbeiten über den Dispatcher, mit Undo und Redo: Werte durchreichen,
 * freigeben, fixieren, Bemerkung, Vorgang splitten; ein schreibgeschütztes Projekt wird abgewiesen.
 */
class POProjectEditActionsTest {

    private OCDispatcher moDispatcher;

    /**
     * Collects fail events from every action started through run(); JUnit creates a new test
     * instance per method by default, so the list starts empty in each test.
     */
    private final List<OCFailEvent> moFails = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void setUpCalendar() {
        POTestPlanningCalendar.install();
        // Status values are initialised once for the class, next to the calendar, before any
        // release action runs.
        JPOInterface.getAppExt().initStatusValues();
    }

    @BeforeEach
    void startDispatcher() {
        moDispatcher = new OCDispatcher(null);
        Thread loThread = new Thread(moDispatcher::doPolling, "dispatcher");
        loThread.setDaemon(true);
        loThread.start();
    }

    @AfterEach
    void stopDispatcher() {
        moDispatcher.stop();
    }

    private void run(PODispDefaultUndoAction poAction) throws InterruptedException {
        poAction.addFailListener(moFails::add);
        moDispatcher.addTodoAction(poAction);
        // Draining right after enqueuing makes every run() call synchronous for the test.
        drain();
    }

    private void drain() throws InterruptedException {
        CountDownLatch loDone = new CountDownLatch(1);
        moDispatcher.addTodoAction(loDone::countDown);
        assertTrue(loDone.await(10, TimeUnit.SECONDS));
    }

    private static PO2Task task(PO2Project poProject, long plID, long plParent, String pstrName, int piSort) {
        PO2Task loTask = new PO2Task();
        loTask.setID(plID);
        loTask.setShortName(pstrName);
        // Gives each task its own ID number, so a value passed down from a parent can be told
        // apart from the child's own.
        loTask.setIDNo("N" + plID);
        loTask.setParentProcessID(plParent);
        loTask.setSortNumber(piSort);
        loTask.setProjectRef(poProject);
        // All tasks span January 8, 08:00, to January 12, 16:00, and the split test divides
        // exactly this range.
        loTask.setStartDate(ms(1, 8, 8));
        loTask.setEndDate(ms(1, 12, 16));
        poProject.getvProcesses().add(loTask);
        return loTask;
    }

    /** Projekt 1: A (11) mit A1 (12) und A2 (13), dazu B (14). */
    private static PO2Project project() {
        PO2Project loProject = new PO2Project();
        loProject.setID(1);
        loProject.setShortName("P");
        task(loProject, 11, 1, "A", 1);
        task(loProject, 12, 11, "A1", 1);
        task(loProject, 13, 11, "A2", 2);
        task(loProject, 14, 1, "B", 2);
        return loProject;
    }

    private static JPOGanttProcess byName(PO2Project poProject, String pstrName) {
        // Returns the first process whose name matches, or null when none does.
        return poProject.getvProcesses().stream().filter(p -> pstrName.equals(p.getName())).findFirst().orElse(null);
    }

    @Test
    void passReleaseFixCommentUndoRedo() throws Exception {
        PO2Project loProject = project();
        JPOGanttProcess loA = byName(loProject, "A");

        // Passing the number through from A copies N11 to its children A1 and A2 only; B, a
        // sibling under the project, keeps N14.
        run(new POActionPassThroughIDNumber(null, null).createDispatchAction(loA));
        assertEquals("N11", byName(loProject, "A1").getIDNo());
        assertEquals("N11", byName(loProject, "A2").getIDNo());
        assertEquals("N14", byName(loProject, "B").getIDNo());
        moDispatcher.undo();
        drain();
        // Undo gives each child its own number back.
        assertEquals("N12", byName(loProject, "A1").getIDNo());
        moDispatcher.redo();
        drain();
        assertEquals("N11", byName(loProject, "A1").getIDNo());

        run(POActionReleaseProject.createDispatchAction(loProject));
        for (JPOGanttProcess loProc : loProject.getvProcesses()) {
            // Release sets control status 1 and status 100 on every task, children included; the
            // task name serves as the failure message.
            assertEquals(1L, ((PO2Task) loProc).getControlStatus(), loProc.getName());
            assertEquals(100L, ((PO2Task) loProc).getStatus());
        }

        run(POActionFixProject.createDispatchAction(loProject, true));
        // Fixing the project also fixes the nested task A2, and one undo clears both.
        assertTrue(loProject.isFixed() && byName(loProject, "A2").isFixed());
        moDispatcher.undo();
        drain();
        assertFalse(loProject.isFixed() || byName(loProject, "A2").isFixed());

        run(POActionEditUsercomment.createDispatchAction(byName(loProject, "B"), "mit Kran"));
        assertEquals("mit Kran", byName(loProject, "B").getComment());
        // Only the chosen task receives the comment.
        assertNull(byName(loProject, "A").getComment());
        moDispatcher.undo();
        drain();
        assertNull(byName(loProject, "B").getComment());
        // None of the actions above may have reported a failure.
        assertTrue(moFails.isEmpty());
    }

    @Test
    void readOnlyProjectIsRefused() throws Exception {
        PO2Project loProject = project();
        loProject.setReadOnly(true);
        run(POActionEditUsercomment.createDispatchAction(byName(loProject, "B"), "x"));
        assertNull(byName(loProject, "B").getComment());
        // The edit is refused with exactly one failure whose message contains the localised
        // read-only text, and the comment stays unset.
        assertEquals(1, moFails.size());
        assertTrue(moFails.get(0).getMessage().contains(JPOMessages.getString("mb_projekt_read_only")));
        // nichts auf dem Undo-Stapel
        assertNull(moDispatcher.getUndoRedoStack().getUndoActionName());

        // ohne Sperrmanager (kein Server) bleibt das Projekt schreibgeschützt
        PODispLockProject loLock = new PODispLockProject(loProject, true);
        loLock.addFailListener(moFails::add);
        moDispatcher.addTodoAction(loLock);
        drain();
        // The lock attempt adds a second failure instead of clearing the read-only flag.
        assertEquals(2, moFails.size());
        assertTrue(loProject.isReadOnly());
    }

    @Test
    void splitTaskAtDateLinkedThenByPercentIntoSumUndo() throws Exception {
        PO2Project loProject = project();
        PO2Task loB = (PO2Task) byName(loProject, "B");

        // Splits B at January 10, 08:00, with flags that, going by the assertions, add a relation
        // between the parts.
        PODispSplitProcess loSplit = new PODispSplitProcess(loB, new Date(ms(1, 10, 8)), true, false);
        run(loSplit);
        assertEquals(2, loSplit.getParts().size());
        JPOGanttProcess loFirst = loSplit.getParts().get(0);
        assertEquals(ms(1, 8, 8), loFirst.getStartDate());
        assertEquals(ms(1, 10, 8), loFirst.getEndDate());
        // B itself becomes the later part and is shortened at the front; the new first part takes
        // the sort number just before B and a numbered name.
        assertEquals(ms(1, 10, 8), loB.getStartDate());
        assertEquals("B (1)", loFirst.getName());
        assertEquals(loB.getSortNumber() - 1, loFirst.getSortNumber());
        // Index 0 works because the fixture has no relations before the split.
        JPOGanttRelation loLink = loProject.getRelations().get(0);
        assertEquals(loFirst, loLink.getPredObject());
        assertEquals(loB, loLink.getSuccObject());
        moDispatcher.undo();
        drain();
        // Undo removes the inserted part, restores B's name and start, and drops the link.
        assertEquals(4, loProject.getvProcesses().size());
        assertEquals("B", loB.getName());
        assertEquals(ms(1, 8, 8), loB.getStartDate());
        assertTrue(loProject.getRelations().isEmpty());

        // Splits the restored B by percentages into sub-tasks of B rather than siblings.
        PODispSplitProcess loPercent = new PODispSplitProcess(loB, new double[] {25, 75}, false, true);
        run(loPercent);
        assertEquals(List.of(loB, loB), List.of(loPercent.getParts().get(0).getParentProcess(), loPercent.getParts().get(1).getParentProcess()));
        // A quarter of B's wall-clock span: January 8, 08:00, to January 12, 16:00, is 104 hours,
        // so the first part ends 26 hours after the start, on January 9 at 10:00.
        long llQuarter = (ms(1, 12, 16) - ms(1, 8, 8)) / 4;
        assertEquals(ms(1, 8, 8) + llQuarter, loPercent.getParts().get(0).getEndDate());
        assertEquals(2, loB.getChildren().size());
        assertTrue(moFails.isEmpty());
    }
}
