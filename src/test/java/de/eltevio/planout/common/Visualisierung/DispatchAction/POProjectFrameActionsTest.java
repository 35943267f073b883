/*
 * Drives project and task actions inside a real planning frame and sheet. The dispatcher polls on
 * a daemon thread, and all Swing work runs on the event dispatch thread through invokeAndWait.
 * Each test builds a fresh frame and sheet, loads or creates a project, picks diagrams either by
 * selection or as a vector, enqueues actions and waits with drain(), which queues a latch
 * countdown behind them. Actions that open a properties dialog are confirmed by polling the open
 * windows and clicking the default button. The last tests call view actions directly on the event
 * thread and trigger a popup menu item on a separately polled interface dispatcher, so that result
 * is awaited by polling.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import static de.eltevio.planout.common.Visualisierung.POTestPlanningCalendar.ms;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCDispatcher;
import de.eltevio.planout.common.Visualisierung.Actions.JPODjtAction;
import de.eltevio.planout.common.Visualisierung.Actions.POActionAnnotation;
import de.eltevio.planout.common.Visualisierung.Actions.POActionChangeFrameLabel;
import de.eltevio.planout.common.Visualisierung.Actions.POActionPassThroughIDNumber;
import de.eltevio.planout.common.Visualisierung.Actions.POActionShowCompletion;
import de.eltevio.planout.common.Visualisierung.Dialog.PODialogProjekt;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POTestPlanningCalendar;
import de.eltevio.planout.common.Visualisierung.POUniSheet;
import de.eltevio.planout.po2.dataObject.PO2Project;
import de.eltevio.planout.po2.dataObject.PO2Relation;
import de.eltevio.planout.po2.dataObject.PO2Task;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Projekte und Vorgänge im Planungsfenster über den Dispatcher: Projekt anlegen (mit
 * Eigenschaften-Dialog), Vorgang anfügen und einfügen, Projekt kopieren, Vorgang löschen und
 * ausschneiden, jeweils mit Undo/Redo; ein schreibgeschütztes Projekt wird nicht gelöscht.
 */
class POProjectFrameActionsTest {

    private OCDispatcher moDispatcher;

    private JPODjtFrame moFrame;

    private POUniSheet moSheet;

    @BeforeAll
    static void setUpCalendar() {
        // The whole class is skipped without a display, because every test needs a frame.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige");
        POTestPlanningCalendar.install();
        // This static flag is not reset in this class, so it stays set for later tests in the same
        // JVM.
        JOCErrorHandler.mbDeactivateMessages = true;
    }

    @BeforeEach
    void setUp() throws Exception {
        moDispatcher = new OCDispatcher(null);
        Thread loThread = new Thread(moDispatcher::doPolling, "dispatcher");
        loThread.setDaemon(true);
        loThread.start();
        // The frame and its sheet are built on the event thread; invokeAndWait holds the test
        // until both fields are assigned.
        SwingUtilities.invokeAndWait(() -> {
            moFrame = new JPODjtFrame();
            moSheet = moFrame.createNewUniSheet("Test");
        });
    }

    @AfterEach
    void tearDown() throws Exception {
        // Stops the polling loop first, then disposes the frame on the event thread.
        moDispatcher.stop();
        SwingUtilities.invokeAndWait(moFrame::dispose);
    }

    private void run(Runnable poQueue) throws InterruptedException {
        // Runs the given code on the test thread, usually to enqueue an action or an undo/redo,
        // then waits for the queue.
        poQueue.run();
        drain();
    }

    private void drain() throws InterruptedException {
        CountDownLatch loDone = new CountDownLatch(1);
        moDispatcher.addTodoAction(loDone::countDown);
        // The test fails if the countdown is not reached within 20 seconds.
        assertTrue(loDone.await(20, TimeUnit.SECONDS));
    }

    /** Wartet auf den Eigenschaften-Dialog eines Projekts und bestätigt ihn. */
    private static void confirmProjectDialog() throws Exception {
        // Polls up to 150 times at 100 ms, about 15 seconds, for the dialog the dispatcher opens.
        for (int i = 0; i < 150; i++) {
            for (Window loWindow : Window.getWindows()) {
                if (loWindow instanceof PODialogProjekt && loWindow.isShowing()) {
                    SwingUtilities.invokeAndWait(() -> ((JButton) ((PODialogProjekt) loWindow).getRootPane().getDefaultButton()).doClick());
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("kein Eigenschaften-Dialog");
    }

    private void select(Object poData) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Deselects every diagram first, so the diagram for poData is the only one selected.
            for (JPODjtDataDiagram loDiag : moSheet.getDiagrams()) {
                loDiag.deselect();
            }
            moSheet.getDiagram(poData).select();
        });
    }

    /** Projekt 1 mit A (11), B (12), A -> B, im Puffer und auf dem Blatt. */
    private PO2Project loadedProject() throws Exception {
        PO2Project loProject = new PO2Project();
        loProject.setID(1);
        loProject.setShortName("P");
        loProject.setStartDate(ms(1, 8, 8));
        loProject.setEndDate(ms(1, 12, 16));
        for (int i = 0; i < 2; i++) {
            PO2Task loTask = new PO2Task();
            loTask.setID(11 + i);
            loTask.setShortName(i == 0 ? "A" : "B");
            loTask.setParentProcessID(1);
            loTask.setSortNumber(i + 1);
            loTask.setProjectRef(loProject);
            // A runs from January 8, 08:00, to January 9, 16:00, and B from January 10, 08:00, to
            // January 11, 16:00, since i = 1 adds two days.
            loTask.setStartDate(ms(1, 8 + 2 * i, 8));
            loTask.setEndDate(ms(1, 9 + 2 * i, 16));
            loTask.setDuration(960);
            loProject.getvProcesses().add(loTask);
        }
        // The relation gets no ID and is the only one in the project.
        PO2Relation loRel = new PO2Relation();
        loRel.setPredObject(loProject.getvProcesses().get(0));
        loRel.setSuccObject(loProject.getvProcesses().get(1));
        loRel.setProjectRef(loProject);
        loProject.addRelation(loRel);
        // The project is registered with the interface before it is added to the sheet on the
        // event thread.
        JPOInterface.getInstance().addProject(loProject);
        SwingUtilities.invokeAndWait(() -> moSheet.addProject(loProject));
        return loProject;
    }

    @Test
    void createProjectThenAppendAndInsertTasksUndoRedo() throws Exception {
        // The action opens the properties dialog, which is confirmed before the queue is drained.
        moDispatcher.addTodoAction(new JPODispCreateProject(moFrame));
        confirmProjectDialog();
        drain();
        assertEquals(1, moSheet.getProjects().size());
        JPOGanttProject loProject = moSheet.getProjects().get(0);
        assertEquals("Neues Projekt", loProject.getName());
        // The new project gets the default name, is marked new and has a negative ID.
        assertTrue(loProject.isNew() && loProject.getID() < 0);

        select(loProject);
        // With the project selected and true passed, the new task is appended as a child of the
        // project.
        run(() -> moDispatcher.addTodoAction(new JPODispCreateProc(moSheet, true)));
        assertEquals(1, loProject.getvProcesses().size());
        JPOGanttProcess loFirst = loProject.getvProcesses().get(0);
        assertEquals(loProject.getID(), loFirst.getParentProcessID());

        select(loFirst);
        // With the task selected and false passed, the new task is inserted before it: it takes
        // sort number 1 and the first task moves to 2.
        run(() -> moDispatcher.addTodoAction(new JPODispCreateProc(moSheet, false)));
        assertEquals(2, loProject.getvProcesses().size());
        JPOGanttProcess loInserted = loProject.getvProcesses().get(1);
        assertEquals(1, loInserted.getSortNumber());
        assertEquals(2, loFirst.getSortNumber());

        // Undo removes only the inserted task, and redo adds it back, giving two tasks again.
        run(moDispatcher::undo);
        assertFalse(loProject.getvProcesses().contains(loInserted));
        run(moDispatcher::redo);
        assertTrue(loProject.getvProcesses().contains(loInserted));
        assertEquals(2, loProject.getvProcesses().size());
    }

    @Test
    void copyProjectThenDeleteAndCutTasksUndo() throws Exception {
        PO2Project loProject = loadedProject();
        JPODispCopyProject loCopy = new JPODispCopyProject(moFrame, loProject);
        loCopy.setNewName("Kopie von P");
        run(() -> moDispatcher.addTodoAction(loCopy));
        // The copy is read from the action's public field once the queue has run.
        PO2Project loNew = (PO2Project) loCopy.newProject;
        assertNotNull(loNew);
        assertNotSame(loProject, loNew);
        assertEquals("Kopie von P", loNew.getName());
        assertEquals(2, loNew.getvProcesses().size());
        assertEquals(1, loNew.getRelations().size());
        // The copy and its tasks are new objects with a negative project ID, and the copy appears
        // on the same sheet.
        assertTrue(loNew.getID() < 0 && loNew.getvProcesses().get(0).isNew());
        assertTrue(moSheet.getProjects().contains(loNew));

        PO2Task loA = (PO2Task) loProject.getvProcesses().get(0);
        Vector<JPODjtDataDiagram> loDiags = new Vector<>();
        loDiags.add(moSheet.getDiagram(loA));
        // Deleting A also removes the A -> B relation and moves A to the deleted list; undo
        // restores the task, the relation and the diagram.
        run(() -> moDispatcher.addTodoAction(new JPODispDelProc(loDiags)));
        assertFalse(loProject.getvProcesses().contains(loA));
        assertTrue(loProject.getRelations().isEmpty());
        assertTrue(loProject.getvDeletedProcesses().contains(loA));
        run(moDispatcher::undo);
        assertTrue(loProject.getvProcesses().contains(loA));
        assertEquals(1, loProject.getRelations().size());
        assertNotNull(moSheet.getDiagram(loA));

        PO2Task loB = (PO2Task) loProject.getvProcesses().get(1);
        Vector<JPODjtDataDiagram> loCut = new Vector<>();
        loCut.add(moSheet.getDiagram(loB));
        // Cutting puts B into the static clipboard and removes it from the project; undo puts it
        // back and empties the clipboard.
        run(() -> moDispatcher.addTodoAction(new PODispCutClipboard(loCut)));
        assertEquals(java.util.List.of(loB), PODispCutClipboard.getClipboardContent());
        assertFalse(loProject.getvProcesses().contains(loB));
        run(moDispatcher::undo);
        assertTrue(loProject.getvProcesses().contains(loB));
        assertTrue(PODispCutClipboard.getClipboardContent().isEmpty());
    }

    @Test
    void readOnlyProjectIsNeitherDeletedNorItsTasks() throws Exception {
        PO2Project loProject = loadedProject();
        loProject.setReadOnly(true);
        Vector<JPODjtDataDiagram> loDiags = new Vector<>();
        loDiags.add(moSheet.getDiagram(loProject));
        run(() -> moDispatcher.addTodoAction(new JPODispDeleteProject(loDiags, moFrame)));
        // The read-only project stays on the sheet after the delete action.
        assertTrue(moSheet.getProjects().contains(loProject));

        Vector<JPODjtDataDiagram> loTask = new Vector<>();
        loTask.add(moSheet.getDiagram(loProject.getvProcesses().get(0)));
        run(() -> moDispatcher.addTodoAction(new JPODispDelProc(loTask)));
        assertEquals(2, loProject.getvProcesses().size());
        // Neither refused delete leaves an entry on the undo stack.
        assertNull(moDispatcher.getUndoRedoStack().getUndoActionName());
    }

    @Test
    void barLabelsCompletionAndAnnotationsOfTheView() throws Exception {
        loadedProject();
        // These view actions are called directly rather than through the dispatcher, so they run
        // on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            new POActionChangeFrameLabel(moFrame, (short) 3, "Nummer").actionPerformed(null);
            assertEquals(3, moFrame.getFrameLabelType());

            JCheckBoxMenuItem loItem = new JCheckBoxMenuItem("Fortschritt", true);
            // The event's source is a selected check box item, and the expected result is
            // completion display switched on.
            new POActionShowCompletion(moFrame).actionPerformed(new ActionEvent(loItem, ActionEvent.ACTION_PERFORMED, null));
            assertTrue(moSheet.getViewShortInfo().mbShowCompletion);

            // Compared with the state before, so the check holds whichever way annotations start.
            boolean lbShowing = moSheet.getDiagramPanel().isShowingAnnotations();
            new POActionAnnotation(moFrame).actionPerformed(null);
            assertEquals(!lbShowing, moSheet.getDiagramPanel().isShowingAnnotations());
        });
    }

    /** Der Menüeintrag mit einer Aktion der Klasse, auch in Untermenüs. */
    private static JMenuItem findItem(java.awt.Component[] poItems, Class<?> poAction) {
        // Searches the menu tree depth-first and returns the first match, or null.
        for (java.awt.Component loComp : poItems) {
            // JMenu is itself a JMenuItem, so submenus are checked first and searched instead of
            // being matched by their own action.
            if (loComp instanceof JMenu) {
                JMenuItem loFound = findItem(((JMenu) loComp).getMenuComponents(), poAction);
                if (loFound != null) {
                    return loFound;
                }
            } else if (loComp instanceof JMenuItem && poAction.isInstance(((JMenuItem) loComp).getAction())) {
                return (JMenuItem) loComp;
            }
        }
        return null;
    }

    @Test
    void passIdNumberFromTheProjectPopupMenu() throws Exception {
        // Loads an action configuration from one in-memory line before the popup is built.
        JPODjtAction.loadActionConfig(4, new ByteArrayInputStream("Projektplanung.Aktionen.Durchreichen.Nummer=4".getBytes()));
        PO2Project loProject = loadedProject();
        loProject.setIDNo("P-7");
        // The interface's dispatcher gets its own polling thread here; drain() covers only the
        // test's dispatcher, so the result is awaited by polling below.
        Thread loPolling = new Thread(JPOInterface.getInstance()::doPolling, "interface-dispatcher");
        loPolling.setDaemon(true);
        loPolling.start();
        SwingUtilities.invokeAndWait(() -> {
            JPODjtDataDiagram loDiag = moSheet.getDiagram(loProject);
            JPopupMenu loPopup = loDiag.getPopupMenu();
            // Sets the diagram as invoker, as showing the popup on it would.
            loPopup.setInvoker(loDiag);
            JMenuItem loItem = findItem(loPopup.getComponents(), POActionPassThroughIDNumber.class);
            assertNotNull(loItem);
            loItem.doClick();
        });
        // Waits up to about 10 seconds for the second task to receive the project's number.
        for (int i = 0; i < 100 && !"P-7".equals(loProject.getvProcesses().get(1).getIDNo()); i++) {
            Thread.sleep(100);
        }
        // The project's number P-7 must reach both tasks.
        assertEquals("P-7", loProject.getvProcesses().get(0).getIDNo());
        assertEquals("P-7", loProject.getvProcesses().get(1).getIDNo());
    }
}
