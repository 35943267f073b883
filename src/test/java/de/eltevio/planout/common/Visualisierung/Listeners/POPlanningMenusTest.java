/*
 * Drives the planning window PO2Frame the way a user would: through the menu bar and the context
 * menus of its rows, against a test database that is created fresh for each test. inWindow builds
 * everything a check needs in order: the database and test project, the test calendar with its
 * resources, an action configuration that enables the clicked actions, a polling dispatcher
 * thread, and the frame with the project opened on the Swing thread. It then runs the check and
 * afterwards stops the dispatcher, disposes the frame and removes the calendar. click selects an
 * item on the Swing thread and then waits until the dispatcher has processed a marker action
 * queued behind it, so assertions see finished work. Modal dialogs are answered by onDialog
 * threads that are started before the click that opens them and joined after it; count reads the
 * database through its own JDBC connection.
 */
package de.eltevio.planout.common.Visualisierung.Listeners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.Visualisierung.Actions.JPODjtAction;
import de.eltevio.planout.common.Visualisierung.Actions.POActionShowPredSuccRelations;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispOpenProject;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttRelation;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POPlanningTestData;
import de.eltevio.planout.common.Visualisierung.POTestPlanningCalendar;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.po2.gui.PO2Frame;
import de.eltevio.planout.poClient.POSwingTestSupport;
import de.eltevio.server.POEntityTestDatabase;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import de.eltevio.planout.common.Visualisierung.Dialog.PODialogShowPredSucc;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.po2.gui.dialog.PO2DialogCopyTaskPeriodically;
import de.eltevio.planout.po2.gui.dialog.PO2DialogSplitProcess;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.function.Consumer;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

import de.eltevio.common.util.OCApplicationOptions;
import de.eltevio.planout.common.Visualisierung.Dialog.JPODialogTableSelectDetails;
import de.eltevio.planout.common.Visualisierung.Dialog.PODialogProjekt;
import de.eltevio.planout.license.POLicenseData;
import de.eltevio.planout.po2.dispatcher.PO2DispScriptsTest;
import de.eltevio.planout.python.POUserExitTestApplication;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Set;
import javax.swing.JTable;

import de.eltevio.planout.common.Visualisierung.Actions.POActionChangeFrameLabel;
import de.eltevio.planout.common.Visualisierung.Dialog.PODialogShowMultiprojectLinks;
import java.util.Arrays;

import com.dlsc.djt.gantt.DjtRelation;
import de.eltevio.planout.common.Visualisierung.Dialog.PODialogCreateRelation;
import de.eltevio.planout.common.Visualisierung.JPODjtResourceDiagram;
import java.util.ArrayList;
import java.util.HashSet;
import javax.swing.UIManager;
import de.eltevio.common.dispatcher.OCUndoRedoStack;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.Visualisierung.JPODjtResourceSheet;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.dataObject.POWorkCalendar;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Das Planungsfenster (PO2Frame) wie ein Benutzer: ein Vorgang wird über sein Kontextmenü gelöscht
 * und über Bearbeiten > Rückgängig zurückgeholt, nach "Projekt terminieren" zeigen die Balken die
 * neuen Termine, die Ansicht wird über Ansicht > Ansicht speichern
 * unter... in T_VIEW gespeichert; ein umsortiertes Projekt kommt nach Speichern (Kontextmenü) und
 * Neu laden in der gespeicherten Reihenfolge zurück.
 */
class POPlanningMenusTest {

    /**
     * An instance field, so each test gets its own directory and therefore its own database.
     */
    @TempDir
    Path moDir;

    /** Die geklickten Aktionen (Kennung bzw. Klassenname) für das Planungsmodul (4) freischalten. */
    private static final String[] ACTIONS = { "Vorgang löschen", "Terminieren", "Projekt speichern", "Vorgang splitten",
            "Ausschneiden", "Vorgang periodisch kopieren", POActionShowPredSuccRelations.class.getName(), "Ist-Termine erfassen",
            "Projektdaten aktualisieren", POActionChangeFrameLabel.class.getName(), "Fortschrittsanzeige", "Notizen",
            "Projektübergreifende Verbindungen anzeigen", "Einlasten", "Neues Projekt", "Projekt kopieren", "Skript ausführen",
            "Import", "Ansicht speichern unter", "Belastungen verwerfen", "Vorgangsverbindung anlegen" };

    /** Prüfung im Planungsfenster. */
    private interface POWindowCheck {
        /**
         * Receives the frame after the test project has been opened in it; exceptions fail the
         * test.
         */
        void check(JPODjtFrame poWin) throws Exception;
    }

    /** Öffnet das Testprojekt im Planungsfenster (PO2Frame) und prüft dort mit poCheck. */
    private void inWindow(POWindowCheck poCheck) throws Exception {
        // Every test goes through here, so all of them are skipped without a display.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige");
        JOCErrorHandler.mbDeactivateMessages = true;
        // The database is closed when the check ends, before the calendar is removed in the outer
        // finally.
        try (POEntityTestDatabase loDb = new POEntityTestDatabase(moDir)) {
            // Writes the test project into the database just opened in moDir.
            POPlanningTestData.createProject(moDir);
            // wie der Start des Clients: die Ressourcen in den Puffer der Anwendung
            POTestPlanningCalendar.install().readAllResources();
            StringBuilder loConfig = new StringBuilder();
            for (String lstrAction : ACTIONS) {
                // Entries containing a dot, which are the class names in ACTIONS, are used as full
                // keys. All others become "Projektplanung.Aktionen." plus the name; each is
                // enabled with the value 4.
                loConfig.append(lstrAction.contains(".") ? lstrAction : "Projektplanung.Aktionen." + lstrAction).append("=4\n");
            }
            // In the properties format a space would end the key, so each space becomes
            // backslash-space; "Vorgang löschen" becomes "Vorgang\ löschen". The bytes are written
            // in ISO-8859-1 so that umlauts come through that format's stream encoding.
            JPODjtAction.loadActionConfig(4, new ByteArrayInputStream(loConfig.toString().replace(" ", "\\ ").getBytes(StandardCharsets.ISO_8859_1)));
            // The dispatcher polls on a daemon thread so it cannot keep the JVM alive. click
            // depends on it to process the queued marker action.
            Thread loDispatcher = new Thread(JPOInterface.getInstance()::doPolling, "dispatcher");
            loDispatcher.setDaemon(true);
            loDispatcher.start();
            JPODjtFrame[] loFrame = new JPODjtFrame[1];
            // The frame is built and the project opened synchronously on the Swing thread before
            // the check starts.
            SwingUtilities.invokeAndWait(() -> {
                loFrame[0] = new PO2Frame();
                loFrame[0].createNewUniSheet("");
                new PODispOpenProject(loFrame[0], POPlanningTestData.PROJECT_ID).executeAction();
            });
            try {
                poCheck.check(loFrame[0]);
            } finally {
                // In finally, so a failed check still stops the dispatcher and disposes the frame
                // before the database is closed.
                JPOInterface.getInstance().getDispatcher().stop();
                SwingUtilities.invokeAndWait(loFrame[0]::dispose);
            }
        } finally {
            // Runs even if creating the database or the project fails.
            POTestPlanningCalendar.uninstall();
        }
    }

    @Test
    void popupsAndMenusOfThePlanningWindow() throws Exception {
        inWindow(loWin -> {
            JPopupMenu loPopup = popup(loWin, "Rohbau");
            // The row of a task offers the task popup type.
            assertTrue(loPopup instanceof POProcessPopup);
            click(loPopup, JPOMessages.getString("mb_Loeschen"));
            assertFalse(POPlanningTestData.rows(loWin).contains("Rohbau"));
            click(menu(loWin, "Bearbeiten"), "Rückgängig");
            // After undo all 7 rows are back: the project row and its six tasks.
            assertEquals(7, POPlanningTestData.rows(loWin).size());
            click(menu(loWin, "Bearbeiten"), "Wiederholen");
            assertFalse(POPlanningTestData.rows(loWin).contains("Rohbau"));
            // The last undo brings Rohbau back for the rest of the test.
            click(menu(loWin, "Bearbeiten"), "Rückgängig");

            // Projekt ab 15.01. terminieren (Dialog mit OK): danach zeigen die Balken die neuen Termine
            ((JPOGanttProcess) row(loWin, "Neubau Halle").getDataObject()).setStartDate(POPlanningTestData.day(15).getTime());
            // Started before the click, because the scheduling dialog that the click opens has to
            // be answered from another thread. pressOK keeps polling for up to 20 s.
            Thread loOK = new Thread(POPlanningMenusTest::pressOK);
            loOK.start();
            click(popup(loWin, "Neubau Halle"), JPOMessages.getString("l_Projekt_terminieren"));
            loOK.join(20000);
            JPODjtDataDiagram loGenehmigung = row(loWin, "Genehmigung");
            long llStart = ((JPOGanttProcess) loGenehmigung.getDataObject()).getStartDateS();
            // The new start is after the project start set above, and the bar's start time equals
            // the data's start, so the chart was redrawn.
            assertTrue(llStart > POPlanningTestData.day(15).getTime());
            assertEquals(llStart, loGenehmigung.getEntry().getStartTime().getTimeInMillis());

            click(menu(loWin, "Ansicht"), "Ansicht speichern unter...");
            // The identifier of the view just saved; readViewProjects must return exactly the test
            // project's ID for it.
            String lstrView = loWin.getGanttChart().getSheet().getViewShortInfo().mIdentifier;
            assertEquals(List.of(POPlanningTestData.PROJECT_ID), JPOGetDBInterface.getDBInstance().readViewProjects(lstrView));

            // Bau vor Planung, speichern und neu laden
            ((JPOGanttProcess) row(loWin, "Bau").getDataObject()).setSortNumber(1);
            ((JPOGanttProcess) row(loWin, "Planung").getDataObject()).setSortNumber(2);
            click(popup(loWin, "Neubau Halle"), "Projekt speichern");
            click(menu(loWin, "Ansicht"), "Neu laden");
            assertEquals(List.of("Neubau Halle", "Bau", "Rohbau", "Ausbau", "Planung", "Entwurf", "Genehmigung"),
                    POPlanningTestData.rows(loWin));
        });
    }

    /**
     * Vorgänge über ihr Kontextmenü: Verbindung im Dialog der Vorgangsverbindungen löschen,
     * Teilprojekt terminieren, splitten, periodisch kopieren, ausschneiden; das Blatt zeigt jedes
     * Ergebnis, nach "Projekt speichern" steht es in der Datenbank.
     */
    @Test
    void taskJobsFromTheTaskPopup() throws Exception {
        inWindow(loWin -> {
            // List 1 is the successor list, so the first successor link of Genehmigung is deleted;
            // the project then keeps 2 relations.
            deleteFirstLink(loWin, "Genehmigung", 1);
            JPOGanttProject loProject = ((JPOGanttProcess) row(loWin, "Genehmigung").getDataObject()).getProjectRef();
            assertEquals(2, loProject.getRelations().size());
            // die Linie Genehmigung -> Rohbau ist weg, Rückgängig zeichnet sie wieder, Wiederholen nimmt sie
            JPODjtDataDiagram loGenehmigung = row(loWin, "Genehmigung");
            // Counts the drawn lines at the row's entry, which is separate from the data relations
            // checked above.
            assertEquals(1, loGenehmigung.getEntry().getRelations().size());
            click(menu(loWin, "Bearbeiten"), "Rückgängig");
            assertEquals(2, loGenehmigung.getEntry().getRelations().size());
            click(menu(loWin, "Bearbeiten"), "Wiederholen");
            assertEquals(1, loGenehmigung.getEntry().getRelations().size());

            // Ausbau steht zu spät: das Teilprojekt Bau zieht ihn an den Rohbau heran
            JPODjtDataDiagram loAusbau = row(loWin, "Ausbau");
            ((JPOGanttProcess) loAusbau.getDataObject()).setStartDate(POPlanningTestData.day(31).getTime());
            // The subproject command from the Bau popup must move Ausbau earlier, both in its data
            // and in its bar.
            click(popup(loWin, "Bau"), JPOMessages.getString("l_Teilprojekt"));
            long llStart = ((JPOGanttProcess) loAusbau.getDataObject()).getStartDateS();
            assertTrue(llStart < POPlanningTestData.day(31).getTime());
            assertEquals(llStart, loAusbau.getEntry().getStartTime().getTimeInMillis());

            // The split dialog is confirmed with OK; one more row results, so 8 rows.
            Thread loDialog = onDialog(PO2DialogSplitProcess.class, poDialog -> press(poDialog, "OK"));
            click(popup(loWin, "Entwurf"), JPOMessages.getString("m_Splitten"));
            loDialog.join(20000);
            assertEquals(8, POPlanningTestData.rows(loWin).size());
            click(menu(loWin, "Bearbeiten"), "Rückgängig");
            // After undoing the split the rows are back in their original order.
            assertEquals(List.of("Neubau Halle", "Planung", "Entwurf", "Genehmigung", "Bau", "Rohbau", "Ausbau"),
                    POPlanningTestData.rows(loWin));
            // After undo each link line must start at the predecessor's current entry; an entry
            // left over from before the undo would fail assertSame.
            for (JPOGanttRelation loRel : loProject.getRelations()) {
                assertSame(loRel.getPredObject().getEntry(), loRel.getDjtRelation().getSource());
            }
            click(menu(loWin, "Bearbeiten"), "Wiederholen");
            // Redo splits the task again.
            assertEquals(8, POPlanningTestData.rows(loWin).size());

            // Rohbau wöchentlich bis 05.02.: zwei Kopien
            loDialog = onDialog(PO2DialogCopyTaskPeriodically.class, poDialog -> {
                // The second text field receives the end date and the combo box gets index 1.
                POSwingTestSupport.findAll(poDialog, JTextField.class).get(1).setText("05.02.2024");
                POSwingTestSupport.find(poDialog, JComboBox.class).setSelectedIndex(1);
                press(poDialog, "OK");
            });
            click(popup(loWin, "Rohbau"), "Periodisch kopieren");
            loDialog.join(20000);
            // 8 rows plus the two copies give 10.
            assertEquals(10, POPlanningTestData.rows(loWin).size());

            // Cutting removes the row from the sheet; the save below must remove it from the
            // database as well.
            click(popup(loWin, "Ausbau"), JPOMessages.getString("m_Ausschneiden"));
            assertFalse(POPlanningTestData.rows(loWin).contains("Ausbau"));

            click(popup(loWin, "Neubau Halle"), "Projekt speichern");
            // The saved state has 9 T_TASK rows for project 100, no row with ID 106, and no link
            // from 103 to 105.
            assertEquals(9, count("SELECT COUNT(*) FROM T_TASK WHERE PROJECT_FK = 100"));
            assertEquals(0, count("SELECT COUNT(*) FROM T_TASK WHERE TASK_ID = 106"));
            assertEquals(0, count("SELECT COUNT(*) FROM T_TASK_LINK WHERE FROM_TASK_FK = 103 AND TO_TASK_FK = 105"));
        });
    }

    /**
     * Datei: neues Projekt, Projekt kopieren (Auswahl und Eigenschaften), Skript ausführen, Import
     * und Export; Kontextmenü des Projekts: Ist-Termine erfassen und Projektdaten aktualisieren. Die
     * Projekte stehen im Blatt und nach dem Speichern in der Datenbank, die Skripte laufen.
     */
    @Test
    void projectJobsAndScriptsFromFileMenuAndProjectPopup() throws Exception {
        // Installs the scripts, which the finally block deletes again even if the test fails.
        List<Path> loScripts = POUserExitTestApplication.installScripts("PlanningTestScript1.py", "PlanningImportScript1.py",
                "PlanningExportScript1.py", "PlanningStartWBUpdate1.py");
        // RUN is a static set shared with other tests, so it is cleared before the scripts record
        // their runs.
        PO2DispScriptsTest.RUN.clear();
        try {
            inWindow(loWin -> {
                Properties loLicense = new Properties();
                // Grants the scripts option through a license so that the script commands run.
                loLicense.setProperty(OCApplicationOptions.SCRIPTS.getInternalName(), "1");
                JPOInterface.getInstance().getLicenseManager().readLicenseFromLicenseData(new POLicenseData(loLicense));

                Thread loDialog = onDialog(PODialogProjekt.class, poDialog -> press(poDialog, "OK"));
                click(menu(loWin, "Datei"), "Neues Projekt");
                loDialog.join(20000);
                // Index 7 is the first row after the original project's 7 rows (0 to 6).
                assertEquals("Neues Projekt", POPlanningTestData.rows(loWin).get(7));

                // Copying opens two dialogs in turn, the source selection and then the properties,
                // so both threads are started before the click.
                loDialog = onDialog(JPODialogTableSelectDetails.class, poDialog -> {
                    POSwingTestSupport.find(poDialog, JTable.class).setRowSelectionInterval(0, 0);
                    press(poDialog, JPOMessages.getString("b_OK"));
                });
                Thread loName = onDialog(PODialogProjekt.class, poDialog -> {
                    POSwingTestSupport.find(poDialog, JTextField.class).setText("Neubau Halle 2");
                    press(poDialog, "OK");
                });
                click(menu(loWin, "Datei"), "Projekt kopieren");
                loDialog.join(20000);
                loName.join(20000);
                List<String> loRows = POPlanningTestData.rows(loWin);
                assertEquals("Neubau Halle 2", loRows.get(8));
                // Row 8 is the copy's project row; its tasks at 9 to 14 must have the same names
                // as the original's at 1 to 6, so subList(1, 7) equals subList(9, 15).
                assertEquals(loRows.subList(1, 7), loRows.subList(9, 15));

                // Planung ist ein Bestandteil mit der Layoutphase Entwurf: deren Ist-Ende erfassen
                JPOGanttProcess loEntwurf = (JPOGanttProcess) row(loWin, "Entwurf").getDataObject();
                ((JPOGanttProcess) row(loWin, "Planung").getDataObject()).setProperty("task_type", "Bestandteil");
                loEntwurf.setProperty("task_type", "Layoutphase");
                // A plain JDialog type waits for whichever dialog appears next; cell (0, 1)
                // receives the actual end date.
                loDialog = onDialog(JDialog.class, poDialog -> {
                    POSwingTestSupport.find(poDialog, JTable.class).setValueAt("15.01.2024", 0, 1);
                    press(poDialog, "OK");
                });
                click(popup(loWin, "Neubau Halle"), "Ist-Termine erfassen");
                loDialog.join(20000);
                assertEquals(POPlanningTestData.day(15).getTime(), loEntwurf.getTiEndDate().getTimeInMillis());

                for (String lstrProject : new String[] { "Neubau Halle", "Neues Projekt", "Neubau Halle 2" }) {
                    click(popup(loWin, lstrProject), "Projekt speichern");
                }
                // Three project rows, where TASK_ID equals PROJECT_FK, and 15 rows in all: 7 for
                // the original, 1 for the new project and 7 for the copy.
                assertEquals(3, count("SELECT COUNT(*) FROM T_TASK WHERE TASK_ID = PROJECT_FK"));
                assertEquals(15, count("SELECT COUNT(*) FROM T_TASK"));
                assertEquals(1, count("SELECT COUNT(*) FROM T_TASK WHERE TASK_ID = 102 AND DATEEND_ACTUAL = '2024-01-15 00:00:00'"));
                // After the reload the actual end date comes back from the database, not from
                // memory.
                click(menu(loWin, "Ansicht"), "Neu laden");
                assertEquals(POPlanningTestData.day(15).getTime(),
                        ((JPOGanttProcess) row(loWin, "Entwurf").getDataObject()).getTiEndDate().getTimeInMillis());

                // die im Client angelegten Projekte stehen auch nach zweimal Neu laden je einmal zur Wahl
                click(menu(loWin, "Ansicht"), "Neu laden");
                // Collects every entry of the target combo box so the test can check that nothing
                // is listed twice after two reloads.
                List<JPOGanttProcess> loChoice = new ArrayList<>();
                loDialog = onDialog(PODialogCreateRelation.class, poDialog -> {
                    JComboBox<?> loTarget = POSwingTestSupport.findAll(poDialog, JComboBox.class).get(1);
                    for (int i = 0; i < loTarget.getItemCount(); i++) {
                        loChoice.add((JPOGanttProcess) loTarget.getItemAt(i));
                    }
                    loTarget.setSelectedItem(loChoice.stream().filter(poTask -> "Genehmigung".equals(poTask.getName())
                            && "Neubau Halle 2".equals(poTask.getProjectRef().getName())).findFirst().get());
                    press(poDialog, "OK");
                });
                click(popup(loWin, "Entwurf"), "Vorgangsverbindung anlegen");
                loDialog.join(20000);
                // 15 choices, the same as the 15 task rows stored, so each one appears once.
                assertEquals(15, loChoice.size());
                JPOGanttProject loCopied = (JPOGanttProject) row(loWin, "Neubau Halle 2").getDataObject();
                JPOGanttProcess loLinked = loCopied.getvProcesses().stream().filter(poTask -> "Genehmigung".equals(poTask.getName())).findFirst().get();
                assertEquals(1, loLinked.getEntry().getRelations().stream()
                        .filter(poRel -> ((DjtRelation) poRel).getSource() == row(loWin, "Entwurf").getEntry()).count());
                click(popup(loWin, "Neubau Halle 2"), "Projekt speichern");
                // The link is stored when the copied project is saved, with 102 as predecessor.
                assertEquals(1, count("SELECT COUNT(*) FROM T_TASK_LINK WHERE FROM_TASK_FK = 102 AND TO_TASK_FK = " + loLinked.getID()));

                // The script dialog receives the name of the installed test script.
                loDialog = onDialog(JDialog.class, poDialog -> {
                    POSwingTestSupport.find(poDialog, JTextField.class).setText("PlanningTestScript");
                    press(poDialog, "OK");
                });
                click(menu(loWin, "Datei"), "Skript ausführen");
                loDialog.join(20000);
                click(menu(loWin, "Datei"), "Import");
                click(menu(loWin, "Datei"), "Export");
                click(popup(loWin, "Neubau Halle"), "Projektdaten aktualisieren");
                // Each script records one entry in RUN; the set must contain exactly these four.
                assertEquals(Set.of("script", "import", "export", "update Neubau Halle"), PO2DispScriptsTest.RUN);
            });
        } finally {
            // Removes the installed scripts whether or not the test passed.
            for (Path loScript : loScripts) {
                Files.deleteIfExists(loScript);
            }
        }
    }

    /**
     * Ansicht: Beschriftung der Balken, Fortschrittsanzeige, Notizen, projektübergreifende
     * Verbindungen des Projekts und Aktualisieren zeigen sich im Blatt.
     */
    @Test
    void viewJobsFromTheViewMenu() throws Exception {
        // das Groovy-Skript des Menü-Exits fügt einen Beschriftungsmodus mit Closure an
        List<Path> loScripts = POUserExitTestApplication.installScripts("PlanningCreateProjectSheetMenu.groovy");
        // The finally block deletes the Groovy script even if the test fails.
        try {
            inWindow(loWin -> {
                JMenu loView = menu(loWin, "Ansicht");
                JPODjtDataDiagram loEntwurf = row(loWin, "Entwurf");
                ((JPOGanttProcess) loEntwurf.getDataObject()).setIDNo("E-1");
                assertEquals("Entwurf", loEntwurf.getEntry().getLabel());
                // Takes the first submenu of the view menu as the label menu.
                JMenu loLabel = (JMenu) Arrays.stream(loView.getMenuComponents()).filter(poItem -> poItem instanceof JMenu).findFirst().get();
                click(loLabel, "Nummer");
                assertEquals("E-1", loEntwurf.getEntry().getLabel());
                // Each label mode changes the bar label of the same entry right away.
                click(loLabel, "Kurzname groß");
                assertEquals("ENTWURF", loEntwurf.getEntry().getLabel());

                click(loView, "Fortschrittsanzeige");
                assertTrue(loWin.getGanttChart().getSheet().getViewShortInfo().mbShowCompletion);
                // The current state is read first, because "Notizen" toggles it.
                boolean lbNotes = loWin.getGanttChart().getSheet().getDiagramPanel().isShowingAnnotations();
                click(loView, "Notizen");
                assertEquals(!lbNotes, loWin.getGanttChart().getSheet().getDiagramPanel().isShowingAnnotations());

                // A one-element array carries the title out of the dialog lambda on the Swing
                // thread.
                String[] lstrTitle = new String[1];
                Thread loDialog = onDialog(PODialogShowMultiprojectLinks.class, poDialog -> {
                    lstrTitle[0] = poDialog.getTitle();
                    press(poDialog, "Schließen");
                });
                click(loView, "Projektübergreifende Verbindungen");
                loDialog.join(20000);
                assertEquals("Projektübergreifende Verbindungen: Neubau Halle", lstrTitle[0]);

                // geänderte Daten zeigt der Balken erst nach Aktualisieren
                JPODjtDataDiagram loRohbau = row(loWin, "Rohbau");
                ((JPOGanttProcess) loRohbau.getDataObject()).setStartDate(POPlanningTestData.day(23).getTime());
                // Until this command the bar still shows the old start; afterwards it shows day
                // 23.
                click(loView, "Aktualisieren");
                assertEquals(POPlanningTestData.day(23).getTime(), loRohbau.getEntry().getStartTime().getTimeInMillis());
            });
        } finally {
            for (Path loScript : loScripts) {
                Files.deleteIfExists(loScript);
            }
        }
    }

    /**
     * Projektübergreifende Verbindung im Kontextmenü: Entwurf (Neubau Halle) → Fundament (Lager,
     * beide in einer Ansicht geöffnet) wird gezeichnet, unter Ansicht > Projektübergreifende
     * Verbindungen mit beiden Vorgängen gezeigt, nach Löschen und Rückgängig wieder, und mit dem
     * Projekt des Nachfolgers gespeichert.
     */
    @Test
    void crossProjectLinkFromTheTaskPopup() throws Exception {
        inWindow(loWin -> {
            // Creates the second project in the same database, with 5L passed as given.
            POPlanningTestData.createSecondProject(moDir, 5L);
            // mit der gespeicherten Ansicht öffnet das Fenster beide Projekte
            SwingUtilities.invokeAndWait(() -> new PODispOpenProject(loWin, POPlanningTestData.PROJECT_ID).executeAction());
            Object loFundament = row(loWin, "Fundament").getDataObject();
            // The first combo box is left as it is; the second gets Fundament as target.
            Thread loDialog = onDialog(PODialogCreateRelation.class, poDialog -> {
                POSwingTestSupport.findAll(poDialog, JComboBox.class).get(1).setSelectedItem(loFundament);
                press(poDialog, "OK");
            });
            click(popup(loWin, "Entwurf"), "Vorgangsverbindung anlegen");
            loDialog.join(20000);
            assertCrossProjectLink(loWin);
            // gelöscht und zurückgenommen ist die eben angelegte Verbindung wieder gezeichnet und gelistet
            deleteFirstLink(loWin, "Fundament", 0);
            assertEquals(List.of(), row(loWin, "Fundament").getEntry().getRelations());
            click(menu(loWin, "Bearbeiten"), "Rückgängig");
            assertCrossProjectLink(loWin);

            // The link is stored with the successor's project Lager as row 102 to 201.
            click(popup(loWin, "Lager"), "Projekt speichern");
            assertEquals(1, count("SELECT COUNT(*) FROM T_TASK_LINK WHERE FROM_TASK_FK = 102 AND TO_TASK_FK = 201"));
            // gespeichert kommt sie wieder: nach Neu laden und geöffnet wie neu, erst der Nachfolger
            click(menu(loWin, "Ansicht"), "Neu laden");
            assertCrossProjectLink(loWin);
            // All sheets are closed and all projects removed. Then the successor's project 200 is
            // opened before the predecessor's, and the link must still be drawn and listed.
            SwingUtilities.invokeAndWait(() -> {
                loWin.closeSheetsWithUI();
                JPOInterface.getInstance().getLoadedProjects().forEach(poProject -> JPOInterface.getInstance().removeProject(poProject.getTypeID(), true));
                loWin.visualizeProject(200);
                loWin.visualizeProject((int) POPlanningTestData.PROJECT_ID);
            });
            assertCrossProjectLink(loWin);
        });
    }

    /** Vorgänger, dann Nachfolger gewählt: "Verbindung löschen" löscht die zuletzt gewählte. */
    @Test
    void deleteLinkTakesTheLastSelectedList() throws Exception {
        inWindow(loWin -> {
            Thread loDialog = onDialog(PODialogShowPredSucc.class, poDialog -> {
                // The predecessor is selected first and the successor second; the delete must
                // remove the successor link.
                POSwingTestSupport.findAll(poDialog, JList.class).get(0).setSelectedIndex(0);
                POSwingTestSupport.findAll(poDialog, JList.class).get(1).setSelectedIndex(0);
                press(poDialog, "Verbindung löschen");
                press(poDialog, "Schließen");
            });
            click(popup(loWin, "Genehmigung"), JPOMessages.getString("POActionShowPredSuccRelations.Vorgangsverb_anzeigen"));
            loDialog.join(20000);
            // Only the link from Genehmigung to its successor is gone; the predecessor links from
            // Entwurf and Rohbau remain.
            assertEquals(List.of("Entwurf", "Rohbau"), ((JPOGanttProcess) row(loWin, "Genehmigung").getDataObject()).getProjectRef()
                    .getRelations().stream().map(poRel -> ((JPOGanttProcess) poRel.getPredObject()).getName()).toList());
        });
    }

    /** Löscht im Dialog der Vorgangsverbindungen des Vorgangs die erste Verbindung der Liste (0 Vorgänger, 1 Nachfolger). */
    private static void deleteFirstLink(JPODjtFrame poWin, String pstrTask, int piList) throws Exception {
        // piList selects the list, and index 0 picks its first link.
        Thread loDialog = onDialog(PODialogShowPredSucc.class, poDialog -> {
            POSwingTestSupport.findAll(poDialog, JList.class).get(piList).setSelectedIndex(0);
            press(poDialog, "Verbindung löschen");
            press(poDialog, "Schließen");
        });
        click(popup(poWin, pstrTask), JPOMessages.getString("POActionShowPredSuccRelations.Vorgangsverb_anzeigen"));
        loDialog.join(20000);
    }

    /** Die Verbindung Entwurf -> Fundament ist gezeichnet und (einmal) unter Ansicht > Projektübergreifende gelistet. */
    private static void assertCrossProjectLink(JPODjtFrame poWin) throws Exception {
        // Fundament's entry has exactly one relation, and its source is Entwurf's entry.
        assertEquals(List.of(row(poWin, "Entwurf").getEntry()),
                row(poWin, "Fundament").getEntry().getRelations().stream().map(poRel -> ((DjtRelation) poRel).getSource()).toList());
        List<Object> loListed = new ArrayList<>();
        Thread loDialog = onDialog(PODialogShowMultiprojectLinks.class, poDialog -> {
            JTable loTable = POSwingTestSupport.find(poDialog, JTable.class);
            // Records the row count and the first row's two cells; more than one listed row would
            // fail the comparison.
            loListed.addAll(List.of(loTable.getRowCount(), loTable.getValueAt(0, 0), loTable.getValueAt(0, 1)));
            press(poDialog, "Schließen");
        });
        // Entwurf is selected first so the view command works from that row.
        SwingUtilities.invokeAndWait(row(poWin, "Entwurf")::select);
        click(menu(poWin, "Ansicht"), "Projektübergreifende Verbindungen");
        loDialog.join(20000);
        assertEquals(List.of(1, "Entwurf", "Fundament"), loListed);
    }

    /**
     * Bearbeiten nach "Vorgangsverbindung anlegen": Rückgängig nimmt die Verbindung Entwurf ->
     * Fundament mit ihrer Linie und aus der Liste der projektübergreifenden, Wiederholen bringt sie
     * einmal wieder, zurückgenommen wird sie nicht gespeichert; eine abgelehnte oder abgebrochene
     * kommt nicht auf den Stapel. Nach Neu laden steht jeder Vorgang einmal zur Wahl.
     */
    @Test
    void undoAndRedoOfACreatedLink() throws Exception {
        inWindow(loWin -> {
            POPlanningTestData.createSecondProject(moDir, 5L);
            SwingUtilities.invokeAndWait(() -> new PODispOpenProject(loWin, POPlanningTestData.PROJECT_ID).executeAction());
            // Reloaded first so the choice below is checked after a reload.
            click(menu(loWin, "Ansicht"), "Neu laden");
            Object loFundament = row(loWin, "Fundament").getDataObject();
            List<Object> loChoice = new ArrayList<>();
            Thread loDialog = onDialog(PODialogCreateRelation.class, poDialog -> {
                JComboBox<?> loTarget = POSwingTestSupport.findAll(poDialog, JComboBox.class).get(1);
                for (int i = 0; i < loTarget.getItemCount(); i++) {
                    loChoice.add(((JPOGanttProcess) loTarget.getItemAt(i)).getName());
                }
                loTarget.setSelectedItem(loFundament);
                press(poDialog, "OK");
            });
            click(popup(loWin, "Entwurf"), "Vorgangsverbindung anlegen");
            loDialog.join(20000);
            // 9 names, and 9 distinct ones, so no task appears twice after the reload.
            assertEquals(9, loChoice.size());
            assertEquals(9, new HashSet<>(loChoice).size());

            // Read so the loop below can check that rejected or cancelled dialogs leave the stack
            // unchanged.
            OCUndoRedoStack loStack = JPOInterface.getInstance().getDispatcher().getUndoRedoStack();
            POProjectAdapter loLager = (POProjectAdapter) ((JPOGanttProcess) loFundament).getProjectRef();
            click(menu(loWin, "Bearbeiten"), "Rückgängig");
            assertEquals(List.of(), row(loWin, "Fundament").getEntry().getRelations());
            // findLinks with null must return no links for Lager after the undo.
            assertEquals(List.of(), PODialogShowMultiprojectLinks.findLinks(loLager, null));
            // Entwurf -> Entwurf wird abgelehnt, Abbrechen legt nichts an: Bearbeiten bleibt, wie es war
            for (String lstrButton : List.of("OK", UIManager.getString("OptionPane.cancelButtonText"))) {
                loDialog = onDialog(PODialogCreateRelation.class, poDialog -> press(poDialog, lstrButton));
                click(popup(loWin, "Entwurf"), "Vorgangsverbindung anlegen");
                loDialog.join(20000);
                assertNull(loStack.getUndoActionName());
                assertEquals("Vorgangsverbindung anlegen", loStack.getRedoActionName());
            }
            click(menu(loWin, "Bearbeiten"), "Wiederholen");
            assertCrossProjectLink(loWin);
            click(menu(loWin, "Bearbeiten"), "Rückgängig");
            // Both projects are saved after the undo, and no link row may exist.
            click(popup(loWin, "Neubau Halle"), "Projekt speichern");
            click(popup(loWin, "Lager"), "Projekt speichern");
            assertEquals(0, count("SELECT COUNT(*) FROM T_TASK_LINK WHERE FROM_TASK_FK = 102 AND TO_TASK_FK = 201"));
        });
    }

    /**
     * Belastungen: das eingelastete, gespeicherte und neu geladene Projekt belastet die Ressourcen,
     * die das Ressourcenblatt des Fensters (einmal) zeigt; "Belastungen verwerfen" baut sie neu auf,
     * ausgelastet und gespeichert zeigt das Blatt nach "Auslastung aktualisieren" keine mehr.
     */
    @Test
    void burdenJobsFromTheViewMenu() throws Exception {
        inWindow(loWin -> {
            JPODjtResourceSheet loResSheet = loWin.getResourceSheet();
            // The first resource diagram's resource; the name list below shows it is Meier.
            JPOInterfaceResource loMeier = ((JPODjtResourceDiagram) loResSheet.getDiagrams().get(0)).getResource();
            click(popup(loWin, "Neubau Halle"), JPOMessages.getString("l_Projekt_einlasten"));
            click(popup(loWin, "Neubau Halle"), "Projekt speichern");
            click(menu(loWin, "Ansicht"), "Neu laden");
            // After the reload the resource sheet shows each resource once.
            assertEquals(List.of("Meier", "Schulz"), loResSheet.getDiagrams().stream().map(JPODjtDataDiagram::getName).toList());
            // The time range is set on the Swing thread to days 22 to 23 so that the rebuilt
            // burdens cover that day.
            SwingUtilities.invokeAndWait(() -> loResSheet.getTimeLine().setTimeRange(POWorkCalendar.toCalendar(POTestPlanningCalendar.ms(1, 22, 0)),
                    POWorkCalendar.toCalendar(POTestPlanningCalendar.ms(1, 23, 0))));
            click(menu(loWin, "Ansicht"), "Belastungen verwerfen");
            // ms(...) / 86_400_000 gives the whole-day index since the epoch that getBurdons is
            // queried with.
            assertEquals(480, loMeier.getBurdons(POTestPlanningCalendar.ms(1, 22, 0) / 86400000L, false).getBurdon());
            click(menu(loWin, "Ansicht"), "Auslastung aktualisieren");
            assertEquals(1, loResSheet.getDiagram(loMeier).getEntries().length);

            // Loading the project a second time, then saving, leaves T_BURDON empty, and after the
            // refresh Meier shows no entry.
            click(popup(loWin, "Neubau Halle"), JPOMessages.getString("l_Projekt_einlasten"));
            click(popup(loWin, "Neubau Halle"), "Projekt speichern");
            assertEquals(0, count("SELECT COUNT(*) FROM T_BURDON"));
            click(menu(loWin, "Ansicht"), "Auslastung aktualisieren");
            assertEquals(0, loResSheet.getDiagram(loMeier).getEntries().length);
        });
    }

    /**
     * Opens its own connection to the Derby database in moDir for each query and closes it with
     * the result set.
     */
    private int count(String pstrSql) throws Exception {
        try (Connection loCon = DriverManager.getConnection("jdbc:derby:" + moDir.resolve("planoutdb"), "planout", "");
                ResultSet loRs = loCon.createStatement().executeQuery(pstrSql)) {
            loRs.next();
            return loRs.getInt(1);
        }
    }

    /** Bedient den nächsten Dialog der Art im Thread der Oberfläche (aus einem eigenen Thread). */
    private static Thread onDialog(Class<? extends JDialog> poType, Consumer<JDialog> poUse) {
        // Runs on a separate thread because the dialog is modal and the click that opens it
        // blocks. An AssertionError here ends only this thread; the test sees it only through the
        // missing effects after join.
        Thread loThread = new Thread(() -> {
            try {
                JDialog loDialog = POSwingTestSupport.waitForDialog(poType);
                // The action on the dialog itself runs on the Swing thread.
                SwingUtilities.invokeAndWait(() -> poUse.accept(loDialog));
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        });
        loThread.start();
        return loThread;
    }

    /** Drückt im Thread der Oberfläche die Schaltfläche mit dem Text. */
    private static void press(JDialog poDialog, String pstrText) {
        // Takes the first button whose text matches exactly, then stops; doClick(0) clicks without
        // a press delay.
        for (AbstractButton loButton : POSwingTestSupport.findAll(poDialog, AbstractButton.class)) {
            if (pstrText.equals(loButton.getText())) {
                loButton.doClick(0);
                return;
            }
        }
        // Fails if no button has that text.
        throw new AssertionError("keine Schaltfläche " + pstrText);
    }

    /** Drückt OK im nächsten Dialog (wie der Benutzer im Terminierungsdialog). */
    private static void pressOK() {
        try {
            // Polls 200 times with 100 ms sleeps, about 20 s in all, for any showing dialog with
            // an OK button. If none appears it returns without clicking.
            for (int i = 0; i < 200; i++) {
                for (Window loWindow : Window.getWindows()) {
                    if (loWindow instanceof JDialog && loWindow.isShowing()) {
                        for (JButton loButton : POSwingTestSupport.findAll((JDialog) loWindow, JButton.class)) {
                            if ("OK".equals(loButton.getText())) {
                                SwingUtilities.invokeAndWait(loButton::doClick);
                                return;
                            }
                        }
                    }
                }
                Thread.sleep(100);
            }
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    /**
     * Returns the first diagram with that name, so row names must be unique in the sheet.
     */
    private static JPODjtDataDiagram row(JPODjtFrame poFrame, String pstrRow) {
        for (JPODjtDataDiagram loDiag : poFrame.getGanttChart().getSheet().getDiagrams()) {
            if (pstrRow.equals(loDiag.getName())) {
                return loDiag;
            }
        }
        throw new AssertionError("keine Zeile " + pstrRow);
    }

    /** Das Kontextmenü der Zeile, wie es sich über ihr öffnet. */
    private static JPopupMenu popup(JPODjtFrame poFrame, String pstrRow) {
        // Sets the row as invoker, as a popup opened over the row would have.
        JPopupMenu loPopup = row(poFrame, pstrRow).getPopupMenu();
        loPopup.setInvoker(row(poFrame, pstrRow));
        return loPopup;
    }

    private static JMenu menu(JPODjtFrame poFrame, String pstrMenu) {
        // Matches the menu text exactly.
        for (int i = 0; i < poFrame.getJMenuBar().getMenuCount(); i++) {
            if (pstrMenu.equals(poFrame.getJMenuBar().getMenu(i).getText())) {
                return poFrame.getJMenuBar().getMenu(i);
            }
        }
        throw new AssertionError("kein Menü " + pstrMenu);
    }

    /** Wählt den Eintrag (das Menü wird dabei geöffnet und geschlossen) und wartet, bis der Dispatcher fertig ist. */
    private static void click(Component poMenu, String pstrItem) throws Exception {
        // The item is found with startsWith, so "Ansicht speichern unter" matches "Ansicht
        // speichern unter..."; the first matching item wins.
        SwingUtilities.invokeAndWait(() -> {
            if (poMenu instanceof JMenu) {
                ((JMenu) poMenu).setSelected(true);
            }
            // A JMenu lists its items through getMenuComponents; a popup lists them as its
            // components.
            Component[] loItems = poMenu instanceof JMenu ? ((JMenu) poMenu).getMenuComponents() : ((JPopupMenu) poMenu).getComponents();
            for (Component loItem : loItems) {
                if (loItem instanceof JMenuItem && ((JMenuItem) loItem).getText().startsWith(pstrItem)) {
                    ((JMenuItem) loItem).doClick(0);
                    // das Menü schließt sich wieder
                    if (poMenu instanceof JMenu) {
                        ((JMenu) poMenu).setSelected(false);
                    }
                    // Returns after the first click, so the assertion below runs only when no item
                    // matched.
                    return;
                }
            }
            throw new AssertionError("kein Eintrag " + pstrItem);
        });
        // The marker action is queued after the work the click started. Its countdown is taken as
        // the end of that work, and waiting more than 20 s fails the test.
        CountDownLatch loDone = new CountDownLatch(1);
        JPOInterface.getInstance().getDispatcher().addTodoAction(loDone::countDown);
        assertTrue(loDone.await(20, TimeUnit.SECONDS));
        // An empty invokeAndWait lets Swing events that the dispatcher posted run before the
        // caller's assertions.
        SwingUtilities.invokeAndWait(() -> { });
    }
}
