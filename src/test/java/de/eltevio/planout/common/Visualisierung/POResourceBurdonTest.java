/*
 * Builds a one-task project in memory on resource R1, schedules it from Monday the 8th, and checks
 * each day's burden through getBurdons. The tests cover turning capacity use off and on,
 * rebuilding the burden structure, dispatching and undispatching tasks and projects, refusing a
 * read-only project, and swapping resources in a dialog. The static fields moR1 and moR2 are
 * shared with POTestResources, which hands them out as the application's resource list. They are
 * replaced before each test so burdens do not carry over. POProjectDispatchTest also uses
 * POTestResources.
 */
package de.eltevio.planout.common.Visualisierung;

import static de.eltevio.planout.common.Visualisierung.POTestPlanningCalendar.ms;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispChangeResources;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispDiscardBurdonStructure;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispDispatchProject;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispDispatchTask;
import de.eltevio.planout.common.dataObject.POScheduleParameter;
import de.eltevio.planout.common.util.clientbuffer.IPOInterfaceBufferDelegate;
import de.eltevio.planout.po2.PO2AppExtension;
import de.eltevio.planout.po2.dataObject.PO2Project;
import de.eltevio.planout.po2.dataObject.PO2Resource;
import de.eltevio.planout.po2.dataObject.PO2Task;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Belastungen der Ressourcen durch die Terminierung: je Arbeitstag die Arbeitszeit des Vorgangs
 * (8 h = 480 min im Testkalender), beim Tausch der Ressourcen und beim Neuaufbau.
 */
class POResourceBurdonTest {

    /**
     * Read by POTestResources at call time and reassigned by freshResources before each test.
     */
    static PO2Resource moR1;
    static PO2Resource moR2;

    /** Test-Anwendung mit dem Kalender von POTestPlanningCalendar und den Ressourcen R1, R2. */
    static class POTestResources extends JPOInterface {
        /**
         * The application returned by POTestPlanningCalendar.install(); only its buffer delegate
         * is passed through.
         */
        private final JPOInterface moCalendar;

        POTestResources(JPOInterface poCalendar) {
            super(new PO2AppExtension());
            moCalendar = poCalendar;
        }

        @Override
        public long getClientID() {
            return 0;
        }

        @Override
        public IPOInterfaceBufferDelegate getBufferDelegate() {
            return moCalendar.getBufferDelegate();
        }

        @Override
        public List<JPOInterfaceResource> getResourceList() {
            // Built from the static fields on every call, so the list always holds the resources
            // of the current test.
            return Arrays.asList(moR1, moR2);
        }

        @Override
        public JPOInterfaceResource getResource(long plID) {
            // ID 1 gives R1 and ID 2 gives R2; any other ID gives null.
            return plID == 1 ? moR1 : plID == 2 ? moR2 : null;
        }

        /** Ein Kontext mit den Beans des Tests (z.B. einem Kalendermanager); null ohne. */
        ClassPathXmlApplicationContext moContext;

        @Override
        public ClassPathXmlApplicationContext getApplicationContext() {
            // Null unless a test assigns moContext; this class never does, POProjectDispatchTest
            // does.
            return moContext;
        }
    }

    @BeforeAll
    static void setUp() {
        JPOInterface.mJPOInterface = new POTestResources(POTestPlanningCalendar.install());
        // Switches off JOCErrorHandler messages for the whole run.
        JOCErrorHandler.mbDeactivateMessages = true;
    }

    @BeforeEach
    void freshResources() {
        moR1 = resource(1, "R1");
        moR2 = resource(2, "R2");
    }

    static PO2Resource resource(long plID, String pstrName) {
        PO2Resource loRes = new PO2Resource();
        loRes.setID(plID);
        loRes.setShortName(pstrName);
        return loRes;
    }

    /** Projekt mit dem Vorgang A (2 Arbeitstage ab Mo 08.01.) auf R1. */
    static PO2Task scheduledTask() throws Exception {
        // Task ID 11; the overload lets tests pick another ID.
        return scheduledTask(11);
    }

    /** Wie {@link #scheduledTask()} mit der Vorgangs-ID. */
    static PO2Task scheduledTask(long plID) throws Exception {
        PO2Project loProject = new PO2Project();
        loProject.setID(1);
        PO2Task loTask = new PO2Task();
        loTask.setID(plID);
        loTask.setShortName("A");
        // Parent ID 1 equals the project's ID, so A sits directly under the project.
        loTask.setParentProcessID(1);
        loTask.setProjectRef(loProject);
        // The assertions expect this duration to give two working days, Mon 8th and Tue 9th, each
        // burdening R1 with 480.
        loTask.setDuration(2880);
        loTask.addUsedResource(moR1);
        loProject.getvProcesses().add(loTask);
        // The task must already be in the project's process list, or this move would not schedule
        // or burden it.
        loProject.move(ms(1, 8, 0), new POScheduleParameter(true, true, true, true));
        return loTask;
    }

    static long burdon(JPOInterfaceResource poRes, int piDay) {
        // Turns midnight of piDay into the day index that getBurdons takes, by integer division by
        // 86400000.
        return poRes.getBurdons(ms(1, piDay, 0) / 86400000L, false).getBurdon();
    }

    @Test
    void schedulingBurdensTheResources() throws Exception {
        PO2Task loTask = scheduledTask();
        assertEquals(480, burdon(moR1, 8));
        assertEquals(480, burdon(moR1, 9));
        assertEquals(0, burdon(moR1, 10));

        // ohne Kapazitätsnutzung belastet der Vorgang nichts
        loTask.setUseCapacity(false);
        // Turning the flag off does not change the burdens by itself; moving the task to its own
        // start date reschedules it and removes them.
        loTask.move(loTask.getStartDate(), new POScheduleParameter(false, true, false, true));
        assertEquals(0, burdon(moR1, 8));

        // verworfene Belastungsstruktur wird neu aufgebaut
        loTask.setUseCapacity(true);
        // The flag is turned back on first, so rebuilding the burden structure counts A again.
        new PODispDiscardBurdonStructure(Collections.singletonList(loTask.getProjectRef())).executeAction();
        assertEquals(480, burdon(moR1, 9));
    }

    @Test
    void capacityUseSwitchesOffAndOnForTasksAndProjects() throws Exception {
        PO2Task loTask = scheduledTask();
        // UNDISPATCH clears the task's capacity use and its burdens; DISPATCH restores both.
        new PODispDispatchTask(new Vector<>(List.of(loTask)), PODispDispatchTask.PODispatchType.UNDISPATCH).executeAction();
        assertFalse(loTask.getUseCapacity());
        assertEquals(0, burdon(moR1, 8));
        new PODispDispatchTask(new Vector<>(List.of(loTask)), PODispDispatchTask.PODispatchType.DISPATCH).executeAction();
        assertEquals(480, burdon(moR1, 8));

        JPOGanttProject loProject = loTask.getProjectRef();
        // A one-element array serves as a counter the lambda can change.
        int[] liSuccess = { 0 };
        // The flag false switches capacity use off for the whole project and fires one success
        // event.
        PODispDispatchProject loDisp = new PODispDispatchProject(new JPODjtGanttSheet(), (PO2Project) loProject, false);
        loDisp.addSuccessListener(e -> liSuccess[0]++);
        loDisp.executeAction();
        assertEquals(1, liSuccess[0]);
        assertFalse(loProject.getUseCapacity());
        assertEquals(0, burdon(moR1, 9));

        // schreibgeschütztes Projekt: abgelehnt, nichts ändert sich
        loProject.setReadOnly(true);
        // Asking to switch capacity back on for a read-only project fires no success event and
        // leaves the task and the flag unchanged.
        loDisp = new PODispDispatchProject(new JPODjtGanttSheet(), (PO2Project) loProject, true);
        loDisp.addSuccessListener(e -> liSuccess[0]++);
        loDisp.executeAction();
        assertEquals(1, liSuccess[0]);
        assertFalse(loTask.getUseCapacity());
        assertTrue(loProject.isReadOnly());
    }

    @Test
    void changingResourcesMovesTheBurdens() throws Exception {
        // The resource dialog needs a display, so the test is skipped when headless.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige");
        PO2Task loTask = scheduledTask();
        PODispChangeResources loDisp = new PODispChangeResources(loTask, null);
        // executeAction blocks while the dialog is open, so a second thread plays the user: it
        // waits for the list, selects index 1 and presses OK.
        Thread loUser = new Thread(() -> {
            try {
                JList<?> loList = POTestDialogs.waitFor(JList.class);
                SwingUtilities.invokeAndWait(() -> loList.setSelectedIndex(1));
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
            POTestDialogs.pressInDialog("OK");
        });
        loUser.start();
        loDisp.executeAction();
        // After the join, the dialog is closed and the change applied; the test expects R2 to
        // replace R1 and take over the 480 on the 8th.
        loUser.join();
        assertEquals(Collections.singleton(moR2), loTask.getUsedResources(false));
        assertEquals(0, burdon(moR1, 8));
        assertEquals(480, burdon(moR2, 8));
    }
}
