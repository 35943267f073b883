/*
 * Drives planning actions through a live dispatcher and checks the project model after each
 * action, undo and redo. Every test enqueues an action and then calls drain(), which enqueues a
 * latch countdown behind it, so the assertions run only after the dispatcher thread has reached
 * that point. Each test gets a fresh dispatcher polling on its own daemon thread, which is stopped
 * afterwards; the planning calendar is installed once for the class. project() builds the shared
 * fixture of two tasks joined by one relation, and startDaysOf() reduces the result of a periodic
 * copy to the start days of the matching tasks in sort order. The relation test needs a display
 * because it confirms a Swing dialog from the test thread.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import static de.eltevio.planout.common.Visualisierung.POTestPlanningCalendar.ms;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.common.dispatcher.OCDispatcher;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.Visualisierung.Dialog.PODialogCreateRelation;
import de.eltevio.planout.common.Visualisierung.Dialog.PODialogShowMultiprojectLinks;
import de.eltevio.planout.common.util.PODataCache;
import de.eltevio.planout.common.dispatcher.PODispCreateRelation;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.POTestPlanningCalendar;
import de.eltevio.planout.po2.dataObject.PO2Project;
import de.eltevio.planout.po2.dataObject.PO2Relation;
import de.eltevio.planout.po2.dataObject.PO2Task;
import de.eltevio.planout.po2.gui.dialog.PO2DialogCopyTaskPeriodically;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Dispatch-Aktionen der Planung über den Dispatcher mit Undo und Redo: Vorgangsverbindung löschen,
 * Vorgang periodisch kopieren (Testkalender Jan-Mär 2024, Mo-Fr).
 */
class POPlanningDispatchActionsTest {

    /**
     * Replaced in each test by startDispatcher(), so no undo history carries over from one test to
     * the next.
     */
    private OCDispatcher moDispatcher;

    @BeforeAll
    static void setUpCalendar() {
        POTestPlanningCalendar.install();
    }

    @BeforeEach
    void startDispatcher() {
        moDispatcher = new OCDispatcher(null);
        Thread loThread = new Thread(moDispatcher::doPolling, "dispatcher");
        // Marked as daemon so the JVM can exit even while this polling thread is still alive.
        loThread.setDaemon(true);
        loThread.start();
    }

    @AfterEach
    void stopDispatcher() {
        moDispatcher.stop();
    }

    /** wartet, bis der Dispatcher alles davor Eingestellte abgearbeitet hat */
    private void drain() throws InterruptedException {
        CountDownLatch loDone = new CountDownLatch(1);
        moDispatcher.addTodoAction(loDone::countDown);
        // The test fails if the countdown is not reached within 10 seconds, for example when an
        // earlier action blocks the dispatcher thread.
        assertTrue(loDone.await(10, TimeUnit.SECONDS));
    }

    /** Projekt 1 mit den Vorgängen A, B (IDs 11, 12) am Montag 08.01.2024, A -> B. */
    static PO2Project project() {
        PO2Project loProject = new PO2Project();
        loProject.setID(1);
        loProject.setShortName("P");
        PO2Task loPrev = null;
        // Two passes create A (ID 11, sort number 1) and B (ID 12, sort number 2), both from 08:00
        // to 16:00 on the same day.
        for (int i = 0; i < 2; i++) {
            PO2Task loTask = new PO2Task();
            loTask.setID(11 + i);
            loTask.setShortName(String.valueOf((char) ('A' + i)));
            loTask.setParentProcessID(1);
            loTask.setSortNumber(i + 1);
            loTask.setProjectRef(loProject);
            loTask.setStartDate(ms(1, 8, 8));
            loTask.setEndDate(ms(1, 8, 16));
            loTask.setDuration(480);
            loProject.getvProcesses().add(loTask);
            // Only the second pass has a predecessor, so exactly one relation, ID 21, links A to
            // B.
            if (loPrev != null) {
                PO2Relation loRel = new PO2Relation();
                loRel.setID(21);
                loRel.setPredObject(loPrev);
                loRel.setSuccObject(loTask);
                loRel.setProjectRef(loProject);
                loProject.addRelation(loRel);
            }
            loPrev = loTask;
        }
        return loProject;
    }

    private static List<LocalDate> startDaysOf(PO2Project poProject, String pstrName) {
        List<LocalDate> loDays = new ArrayList<>();
        // Sorts a copy, so the result follows the sort numbers that the copy action rewrites
        // rather than list order, and the project's own list is left untouched.
        List<JPOGanttProcess> loSorted = new ArrayList<>(poProject.getvProcesses());
        loSorted.sort((o1, o2) -> Integer.compare(o1.getSortNumber(), o2.getSortNumber()));
        for (JPOGanttProcess loProc : loSorted) {
            if (pstrName.equals(loProc.getName())) {
                // Start times are epoch milliseconds and are read as UTC days; the daily-copy test
                // restores UTC as the default zone after its run.
                loDays.add(Instant.ofEpochMilli(loProc.getStartDate()).atZone(ZoneOffset.UTC).toLocalDate());
            }
        }
        return loDays;
    }

    @Test
    void deleteRelationUndoRedo() throws Exception {
        PO2Project loProject = project();
        PO2Relation loRel = (PO2Relation) loProject.getRelations().get(0);
        PODispDeleteRelation loDisp = new PODispDeleteRelation(loRel);
        moDispatcher.addTodoAction(loDisp);
        drain();
        // Deleting moves the relation from the live list into the deleted list and flags it,
        // rather than dropping it.
        assertTrue(loProject.getRelations().isEmpty());
        assertEquals(List.of(loRel), loProject.getDeletedRelations());
        assertTrue(loRel.isDeleted());

        // undo() and redo() also go through the queue, so each is followed by drain() before the
        // assertions.
        moDispatcher.undo();
        drain();
        assertEquals(List.of(loRel), loProject.getRelations());
        assertTrue(loProject.getDeletedRelations().isEmpty());
        assertTrue(loDisp.isUndo());

        moDispatcher.redo();
        drain();
        assertTrue(loProject.getRelations().isEmpty());
        // Redo must clear the undo flag that the undo above set.
        assertFalse(loDisp.isUndo());
    }

    @Test
    void copyTaskWeeklyUndoRedo() throws Exception {
        PO2Project loProject = project();
        PO2Task loA = (PO2Task) loProject.getvProcesses().get(0);
        // Runs from January 8 00:00 to February 5 00:00, yet a copy on February 5 is expected, so
        // the end day itself counts even though that copy starts at 08:00, after the end instant.
        moDispatcher.addTodoAction(new JPODispCopyTaskPeriodically(loA, new Date(ms(1, 8, 0)), new Date(ms(2, 5, 0)),
                PO2DialogCopyTaskPeriodically.CopyType.WEEEK));
        drain();
        // das Original, dann je Woche eine Kopie am Montag, in zeitlicher Folge dahinter; B danach
        assertEquals(List.of(LocalDate.of(2024, 1, 8), LocalDate.of(2024, 1, 15), LocalDate.of(2024, 1, 22),
                LocalDate.of(2024, 1, 29), LocalDate.of(2024, 2, 5)), startDaysOf(loProject, "A"));
        // The original keeps sort number 1 and the four copies take 2 to 5, which pushes B from 2
        // to 6.
        assertEquals(1, loA.getSortNumber());
        assertEquals(6, loProject.getvProcesses().get(1).getSortNumber());

        moDispatcher.undo();
        drain();
        // One undo removes all four copies, and B falls back to sort number 2.
        assertEquals(List.of(LocalDate.of(2024, 1, 8)), startDaysOf(loProject, "A"));
        assertEquals(2, loProject.getvProcesses().size());
        assertEquals(2, loProject.getvProcesses().get(1).getSortNumber());

        moDispatcher.redo();
        drain();
        assertEquals(5, startDaysOf(loProject, "A").size());
    }

    @Test
    void copyTaskDailyFromLocalMidnightEastOfUtc() throws Exception {
        PO2Project loProject = project();
        // Changes the JVM-wide default zone; the finally block restores UTC even when the action
        // or drain() fails, so later tests are not shifted.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // Mo 08.01. bis Do 11.01., je 00:00 Ortszeit
            moDispatcher.addTodoAction(new JPODispCopyTaskPeriodically((PO2Task) loProject.getvProcesses().get(0),
                    new Date(ms(1, 7, 23)), new Date(ms(1, 10, 23)), PO2DialogCopyTaskPeriodically.CopyType.DAY));
            // 23:00 UTC is midnight in Berlin in January (UTC+1), so each bound lies on the
            // previous day in UTC; the expected dates below show that days are taken in the
            // default zone.
            drain();
        } finally {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        }
        // Kopie am Dienstag, nicht am Vortag; Mi 10.01. ist arbeitsfrei
        assertEquals(List.of(LocalDate.of(2024, 1, 8), LocalDate.of(2024, 1, 9)), startDaysOf(loProject, "A"));
    }

    /** Wartet auf den Dialog zum Anlegen einer Verbindung und bestätigt ihn mit OK. */
    private static void confirmCreateRelationDialog() throws Exception {
        // Polls up to 100 times with 100 ms pauses, about 10 seconds, because the dialog is opened
        // from the dispatcher thread at an unknown moment.
        for (int i = 0; i < 100; i++) {
            for (Window loWindow : Window.getWindows()) {
                if (loWindow instanceof PODialogCreateRelation && loWindow.isShowing()) {
                    // Clicks the root pane's default button on the event dispatch thread and waits
                    // for the click to finish before returning.
                    SwingUtilities.invokeAndWait(() -> ((JButton) ((PODialogCreateRelation) loWindow).getRootPane().getDefaultButton()).doClick());
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("kein Dialog zum Anlegen einer Verbindung");
    }

    @Test
    void createRelationRefusedToItselfThenCreated() throws Exception {
        // The test is skipped rather than failed without a display, since the action opens a real
        // dialog.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige");
        PO2Project loProject = project();
        PO2Task loA = (PO2Task) loProject.getvProcesses().get(0);
        PO2Task loB = (PO2Task) loProject.getvProcesses().get(1);
        // A copy-on-write list, because listeners fire from the running action while the test
        // thread reads the list.
        List<OCFailEvent> loFails = new CopyOnWriteArrayList<>();

        PODispCreateRelation loSelf = new PODispCreateRelation(loProject);
        loSelf.setSourcePreSelection(loA);
        loSelf.setTargetPreSelection(loA);
        loSelf.addFailListener(loFails::add);
        moDispatcher.addTodoAction(loSelf);
        // The dialog is confirmed first and only then is the countdown queued, so the check sees
        // the finished action.
        confirmCreateRelationDialog();
        drain();
        assertEquals(1, loFails.size());
        // A relation from A to itself is refused with fail code 122, and the relation list keeps
        // only A -> B.
        assertEquals(122, loFails.get(0).getErrorCode());
        assertEquals(1, loProject.getRelations().size());

        // B -> A gibt es noch nicht (nur A -> B)
        PODispCreateRelation loCreate = new PODispCreateRelation(loProject);
        loCreate.setSourcePreSelection(loB);
        loCreate.setTargetPreSelection(loA);
        loCreate.addFailListener(loFails::add);
        moDispatcher.addTodoAction(loCreate);
        confirmCreateRelationDialog();
        drain();
        // Still one failure: the reverse direction is accepted, the new relation has B as its
        // predecessor, and A, its successor, is marked changed.
        assertEquals(1, loFails.size());
        assertEquals(2, loProject.getRelations().size());
        assertEquals(loB, loCreate.getNewRelation().getPredObject());
        assertTrue(loA.isChanged());

        moDispatcher.undo();
        drain();
        // Only the action's undo flag is checked after this undo.
        assertTrue(loCreate.isUndo());

        // projektübergreifend: X (Projekt 2) -> A; die Verbindung gehört zum Projekt von A
        PO2Project loOther = new PO2Project();
        loOther.setID(2);
        PO2Task loX = new PO2Task();
        loX.setID(31);
        loX.setShortName("X");
        loX.setParentProcessID(2);
        loX.setProjectRef(loOther);
        loOther.getvProcesses().add(loX);
        // The action is built on project 1 while the source task belongs to project 2.
        PODispCreateRelation loCross = new PODispCreateRelation(loProject);
        loCross.setSourcePreSelection(loX);
        loCross.setTargetPreSelection(loA);
        loCross.addFailListener(loFails::add);
        moDispatcher.addTodoAction(loCross);
        confirmCreateRelationDialog();
        drain();
        assertEquals(1, loFails.size());
        // A cross-project relation is flagged as a link and stored both in the target's project
        // and in the global data cache, and it is the only relation findLinks reports for project
        // 1.
        assertTrue(loCross.getNewRelation().isMultiProjectLink());
        assertTrue(loProject.getRelations().contains(loCross.getNewRelation()));
        assertTrue(PODataCache.getInstance().getLinks().contains(loCross.getNewRelation()));
        assertEquals(List.of(loCross.getNewRelation()), PODialogShowMultiprojectLinks.findLinks(loProject, null));
    }
}
