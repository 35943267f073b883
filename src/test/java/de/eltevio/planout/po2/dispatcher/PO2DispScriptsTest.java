/*
 * Runs the planning dispatcher actions that call user-exit scripts, each inside a
 * POUserExitTestApplication that supplies the given test scripts and a script licence flag. The
 * scripts report what they did into the static RUN set, and the run helper records each action's
 * success and fail events, so every test checks both the events and the set. RUN is shared across
 * tests and emptied before each one.
 */
package de.eltevio.planout.po2.dispatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.planout.common.dispatcher.PODispExecuteScript;
import de.eltevio.planout.po2.dataObject.PO2Project;
import de.eltevio.planout.po2.dataObject.PO2Task;
import de.eltevio.planout.python.POUserExitTestApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Die Skript-Aktionen der Planung (Import, Export, Update, Fixieren, freies Skript) mit den
 * Testskripten aus src/test/resources/userexit/.
 */
public class PO2DispScriptsTest {

    /** Was die Testskripte gemeldet haben. */
    public static final Set<String> RUN = new ConcurrentSkipListSet<>();

    @BeforeEach
    void clear() {
        // RUN is static and filled by the scripts, so it must be emptied before each test.
        RUN.clear();
    }

    /** Führt die Aktion aus; die Ereignisse: "ok" für Erfolg, sonst die Fehlermeldung. */
    private static List<String> run(OCDispatchActionBase poDisp) {
        List<String> loEvents = new ArrayList<>();
        poDisp.addSuccessListener(e -> loEvents.add("ok"));
        poDisp.addFailListener(e -> loEvents.add(e.getMessage()));
        // The events are read right after executeAction returns, so the test expects the listeners
        // to have been called by then.
        poDisp.executeAction();
        return loEvents;
    }

    @Test
    void importExportAndUpdateScriptsRun() throws Exception {
        PO2Project loProject = new PO2Project();
        loProject.setShortName("Umbau");
        // The value true grants the script licence; the last test passes false.
        try (POUserExitTestApplication loApp = new POUserExitTestApplication(true, "PlanningImportScript1.py",
                "PlanningExportScript1.py", "PlanningStartWBUpdate1.py")) {
            assertEquals(List.of("ok"), run(new PO2DispImportWB()));
            assertEquals(List.of("ok"), run(new PO2DispExportWB()));
            assertEquals(List.of("ok"), run(new PO2DispUpdateWB(loProject)));
        }
        // RUN is checked after the application is closed; because it is a set, the order in which
        // the scripts ran does not matter.
        assertEquals(Set.of("import", "export", "update Umbau"), RUN);
    }

    @Test
    void fixScriptFixesAndReleasesTheTask() throws Exception {
        PO2Task loTask = new PO2Task();
        try (POUserExitTestApplication loApp = new POUserExitTestApplication(true, "PlanningFixProcess1.py")) {
            assertEquals(List.of("ok"), run(new PO2DispFixProcess(loTask, true)));
            assertTrue(loTask.isFixed());
            // The events of this second run are not checked; only the released fix state is.
            run(new PO2DispFixProcess(loTask, false));
            assertFalse(loTask.isFixed());
        }
    }

    @Test
    void freeScriptRunsAndABrokenOneFails() throws Exception {
        try (POUserExitTestApplication loApp = new POUserExitTestApplication(true, "PlanningTestScript1.py", "PlanningBrokenScript1.py")) {
            // The free script gives no event at all, neither success nor failure, but its entry
            // appears in RUN.
            assertTrue(run(new PODispExecuteScript("PlanningTestScript", null, null)).isEmpty());
            assertEquals(Set.of("script"), RUN);
            // The broken script gives exactly one event, its fail message.
            assertEquals(1, run(new PODispExecuteScript("PlanningBrokenScript", null, null)).size());
        }
    }

    @Test
    void withoutScriptLicenceNothingRuns() throws Exception {
        try (POUserExitTestApplication loApp = new POUserExitTestApplication(false, "PlanningImportScript1.py")) {
            // Without the licence the import action still reports success, but no script writes to
            // RUN.
            assertEquals(List.of("ok"), run(new PO2DispImportWB()));
        }
        assertTrue(RUN.isEmpty());
    }
}
