/*
 * Exercises the user-exit classes against scripts copied in by POUserExitTestApplication. Each
 * test works inside try-with-resources, so the installed scripts are deleted and the previous
 * application is restored when the block ends. Two tests run the same script once without and once
 * with the script licence. This shows that the licence decides whether the script takes effect.
 */
package de.eltevio.planout.python;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.common.exception.POAbortProjectDeleteException;
import de.eltevio.planout.po2.dataObject.PO2Project2;
import de.eltevio.planout.python.exception.POScriptException;
import de.eltevio.planout.python.userexit.AppInit;
import de.eltevio.planout.python.userexit.ServerBeforeProjectDelete;
import de.eltevio.planout.python.userexit.ServerCreateCustomLicenseProperties;
import de.eltevio.planout.python.userexit.ServerDefaultScript;
import de.eltevio.planout.python.userexit.ServerDefaultScript2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.python.core.PyObject;

/**
 * User Exits mit Skripten aus src/test/resources/userexit/: einmalige (POUserExit), dauerhafte
 * (POUserExitPermanent) und Groovy-Skripte; die Benutzerskripte laufen nur mit Skript-Lizenz.
 */
class POUserExitTest {

    @Test
    void oneShotScriptRunsOnlyWithScriptLicence() throws Exception {
        // One set is shared by both blocks, so the final assertion sees only what the licensed run
        // added.
        Set<String> loProps = new HashSet<>();
        try (POUserExitTestApplication loApp = new POUserExitTestApplication(false, "ServerCreateCustomLicenseProperties1.py")) {
            new ServerCreateCustomLicenseProperties(loProps).execute();
        }
        // Without the licence the set stays empty.
        assertTrue(loProps.isEmpty());

        try (POUserExitTestApplication loApp = new POUserExitTestApplication(true, "ServerCreateCustomLicenseProperties1.py")) {
            new ServerCreateCustomLicenseProperties(loProps).execute();
        }
        assertEquals(Set.of("KUNDENMODUL"), loProps);
    }

    @Test
    void beforeDeleteScriptAbortsTheDelete() throws Exception {
        PO2Project2 loProject = new PO2Project2();
        try (POUserExitTestApplication loApp = new POUserExitTestApplication(true, "ServerBeforeProjectDelete1.py")) {
            // Three project IDs lead to three outcomes: 7 aborts with a message naming the
            // project, 9 ends in a script error, and 8 lets the delete go ahead.
            loProject.setID(7);
            POAbortProjectDeleteException loEx = assertThrows(POAbortProjectDeleteException.class,
                    () -> new ServerBeforeProjectDelete(loProject).execute());
            assertEquals("Projekt 7 ist gesperrt", loEx.getMessage());

            loProject.setID(9);
            // The expected type is POScriptException rather than the abort exception, which keeps
            // a failing script apart from a deliberate abort.
            assertThrows(POScriptException.class, () -> new ServerBeforeProjectDelete(loProject).execute());

            loProject.setID(8);
            // No exception is expected here, meaning the delete may proceed.
            new ServerBeforeProjectDelete(loProject).execute();
        }
    }

    @Test
    void failingScriptFreesItsInterpreter() throws Exception {
        PO2Project2 loProject = new PO2Project2();
        loProject.setID(9);
        try (POUserExitTestApplication loApp = new POUserExitTestApplication(true, "ServerBeforeProjectDelete1.py")) {
            ServerBeforeProjectDelete loExit = new ServerBeforeProjectDelete(loProject);
            // checkInterpreter is called first so that moInterpreter is set and can be captured
            // before execute fails.
            loExit.checkInterpreter();
            POPythonInterpreter loInterpreter = loExit.moInterpreter;
            assertThrows(POScriptException.class, loExit::execute);
            // Once the script error has been thrown, the captured interpreter must no longer be
            // running.
            assertFalse(loInterpreter.isRunning());
        }
    }

    @Test
    void defaultScriptStartsUp() throws Exception {
        try (POUserExitTestApplication loApp = new POUserExitTestApplication(false)) {
            // No script files are installed and no licence is set; the test passes as long as
            // execute throws nothing.
            new ServerDefaultScript().execute();
        }
    }

    @Test
    void permanentServerScriptReturnsItsResultOnlyWithScriptLicence() throws Exception {
        Map<String, Serializable> loParams = new HashMap<>();
        // The int 21 is autoboxed to Integer, which satisfies the Serializable value type.
        loParams.put("userValue", 21);
        try (POUserExitTestApplication loApp = new POUserExitTestApplication(false, "ServerDefaultScript21.py")) {
            // Without the licence, runMethod returns null instead of a result.
            assertNull(new ServerDefaultScript2().runMethod("multiply()", loParams));
        }
        try (POUserExitTestApplication loApp = new POUserExitTestApplication(true, "ServerDefaultScript21.py")) {
            Object loResult = new ServerDefaultScript2().runMethod("multiply()", loParams);
            // The licensed result is a Jython PyObject; __tojava__ converts it to an Integer so it
            // can be compared with 42.
            assertEquals(42, ((PyObject) loResult).__tojava__(Integer.class));
        }
    }

    @Test
    void groovyScriptOfAppInitGetsTheStatusMappings() throws Exception {
        try (POUserExitTestApplication loApp = new POUserExitTestApplication(false, "AppInit.groovy")) {
            // Runs with pbScriptsLicensed false, yet the assertion expects the status mapping that
            // AppInit.groovy provides.
            new AppInit().initApplication("PO2");
            assertEquals("geprueft", loApp.getAppExtension().getStatusMapping().getStausText(400L));
        }
    }
}
