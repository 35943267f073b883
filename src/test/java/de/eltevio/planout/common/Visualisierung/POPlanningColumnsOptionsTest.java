package de.eltevio.planout.common.Visualisierung;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.gui.OCTreeTable;
import de.eltevio.planout.common.dispatcher.PODispSaveProject;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispChangeResources;
import de.eltevio.planout.common.beans.POTableCategoryEditors;
import de.eltevio.planout.common.beans.POTableInputDemand;
import de.eltevio.planout.common.beans.POTableInputResponsible;
import de.eltevio.planout.common.util.POComboItem;
import de.eltevio.planout.po2.PO2AppExtension;
import de.eltevio.planout.po2.planning.PO2PlanningApplication;
import de.eltevio.planout.poClient.POSwingTestSupport;
import de.eltevio.planout.python.PyMethods;
import de.eltevio.server.POEntityTestDatabase;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Im Planungsfenster des Hauptprogramms: die Tabelle zeigt alle Spalten, der Verantwortliche und
 * der Bedarf (Hauptressource) einer Zelle werden mit dem Projekt gespeichert, und "Optionen..." speichert eine geänderte Einstellung.
 */
class POPlanningColumnsOptionsTest {

    /**
     * Fresh per test. It is passed to the test database and the test data helpers.
     */
    @TempDir
    Path moDir;

    @Test
    void allColumnsResponsibleSavedAndOptionsSaved() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige");
        // German locale, so hours are shown and parsed with a decimal comma, as in "1,50" and
        // "2,5".
        Locale.setDefault(Locale.GERMANY);
        JOCErrorHandler.mbDeactivateMessages = true;
        // The database is closed only after runClient, and with it every check, has finished.
        try (POEntityTestDatabase loDb = new POEntityTestDatabase(moDir)) {
            POPlanningTestData.createProject(moDir);
            POPlanningTestData.loadActionConfig();
            try (Statement loStmt = PyMethods.getDBStatement()) {
                // User 5 ("Meier") is the one picked as responsible below; RESPONSIBLE_FK is then
                // expected to be 5.
                loStmt.executeUpdate("INSERT INTO T_USER (USER_ID, USER_CLASS, PTS_LOGIN_NAME, SHORT_NAME, LONG_NAME) "
                        + "VALUES (5, 'POSingleUser2', 'mm', 'Meier', 'Max Meier')");
                // The value is in milliseconds: 5,400,000 / 3,600,000 = 1.5 hours (90 minutes),
                // which the demand cell shows as "1,50".
                loStmt.executeUpdate("UPDATE T_TASK_RES SET CAPACITY_TARGET = 5400000 WHERE TASK_RES_ID = 1");
            }
            // Anonymous subclass, so the resource changer gets its choices from readAllResources
            // on the test database instead of a server.
            PO2PlanningApplication loApp = new PO2PlanningApplication(new PO2AppExtension()) {
                // ohne Server: der Ressourcentauscher wählt aus den Ressourcen der Test-Datenbank
                @Override
                public List<JPOInterfaceResource> getResourceList() {
                    return readAllResources();
                }
            };
            // Starts main with "-load" and the test project ID. Every check runs inside the
            // lambda, which receives the opened frame.
            POPlanningTestData.runClient(loApp, () -> PO2PlanningApplication.main(new String[] { "-load", String.valueOf(POPlanningTestData.PROJECT_ID) }), loFrame -> {
                assertEquals("Entwurf", POPlanningTestData.rows(loFrame).get(2));
                JPODjtTable loTable = loFrame.getGanttChart().getSheet().getTable();
                // The table has one column for each editor that createEditors returns.
                assertEquals(POTableCategoryEditors.createEditors().length, loTable.getColumnCount());

                // Verantwortlicher von "Entwurf" (Zeile 3): Enter übernimmt, Speichern schreibt ihn
                POTableInputResponsible loEditor = (POTableInputResponsible) loTable.getCategoryEditors().get(5);
                // Cell coordinates are one higher than the indexes used elsewhere. "Entwurf" is
                // index 2 in rows() but row 3 here, and category editor 5 sits in column 6.
                SwingUtilities.invokeAndWait(() -> {
                    loTable.focusValueEditor(3, 6);
                    // der Editor zeigt seine Auswahl sofort und so breit, dass die Namen (Feld und Liste) lesbar sind
                    JComboBox<?> loCombo = POSwingTestSupport.find(loEditor, JComboBox.class);
                    // The combo must be at least its preferred width, or names in the field and
                    // the list would be cut off.
                    assertTrue(loCombo.getWidth() >= loCombo.getPreferredSize().width, loCombo.getWidth() + " < " + loCombo.getPreferredSize().width);
                    loEditor.setSelectedID(5);
                    Component loField = loCombo.getEditor().getEditorComponent();
                    // Enter is delivered by calling the field's key listeners directly, not by
                    // posting to the event queue. The commit therefore happens inside this
                    // invokeAndWait. The combo reacts to keyReleased.
                    KeyEvent loEnter = new KeyEvent(loField, KeyEvent.KEY_RELEASED, 0L, 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED);
                    for (KeyListener loListener : loField.getKeyListeners()) {
                        loListener.keyReleased(loEnter);
                    }
                });
                // Bedarf von "Entwurf": 90 Minuten der Hauptressource als Stunden, 2,5 Stunden gespeichert
                POTableInputDemand loDemand = (POTableInputDemand) loTable.getCategoryEditors().get(3);
                // The demand editor is category editor 3, in column 4 of the same row.
                SwingUtilities.invokeAndWait(() -> {
                    loTable.focusValueEditor(3, 4);
                    assertEquals("1,50", loDemand.getText());
                    // 2.5 hours; as the check further down shows, this is stored as 9,000,000 ms.
                    // This editor is fed keyPressed, unlike the combo.
                    loDemand.setText("2,5");
                    KeyEvent loEnter = new KeyEvent(loDemand, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED);
                    for (KeyListener loListener : loDemand.getKeyListeners()) {
                        loListener.keyPressed(loEnter);
                    }
                });
                // Ausbau (Zeile 7) ohne Ressource: der Ressourcentauscher gibt ihm Meier, dessen Bedarf die Zelle sofort nimmt
                JPODjtDataDiagram loAusbau = (JPODjtDataDiagram) loTable.getVisibleEntries()[6];
                // "Ausbau" is visible entry index 6, which is row 7 in focusValueEditor
                // coordinates.
                loApp.addTodoAction(new PODispChangeResources((JPOGanttProcess) loAusbau.getDataObject(), loAusbau), true);
                JDialog loChange = POSwingTestSupport.waitForDialog(JDialog.class);
                // Selects the first resource in the changer's list before pressing OK.
                SwingUtilities.invokeAndWait(() -> POSwingTestSupport.find(loChange, JList.class).setSelectedIndex(0));
                POSwingTestSupport.press(loChange, "OK");
                // The countdown is queued after the change action. Once it has run, the resource
                // change has been processed; the test waits up to 20 seconds for it.
                CountDownLatch loChanged = new CountDownLatch(1);
                loApp.addTodoAction(loChanged::countDown, true);
                assertTrue(loChanged.await(20, TimeUnit.SECONDS));
                SwingUtilities.invokeAndWait(() -> {
                    // Ausbau's demand cell. 3 hours must be stored as 10,800,000 ms for task 106.
                    loTable.focusValueEditor(7, 4);
                    loDemand.setText("3");
                    KeyEvent loEnter = new KeyEvent(loDemand, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED);
                    for (KeyListener loListener : loDemand.getKeyListeners()) {
                        loListener.keyPressed(loEnter);
                    }
                });
                JPOInterfaceProject loProject = (JPOInterfaceProject) ((JPODjtGanttSheet) loFrame.getGanttChart().getSheet()).getProjects().get(0);
                CountDownLatch loSaved = new CountDownLatch(1);
                // The save is queued, then a countdown behind it, so the database checks run only
                // after the save has gone through.
                loApp.addTodoAction(new PODispSaveProject(loProject), true);
                loApp.addTodoAction(loSaved::countDown, true);
                assertTrue(loSaved.await(20, TimeUnit.SECONDS));
                // Task 102 is "Entwurf". Expected: responsible 5, demand 2.5 × 3,600,000 =
                // 9,000,000, and Ausbau's new assignment 3 × 3,600,000 = 10,800,000.
                assertEquals("5", value("SELECT RESPONSIBLE_FK FROM T_TASK WHERE TASK_ID = 102"));
                assertEquals("9000000", value("SELECT CAPACITY_TARGET FROM T_TASK_RES WHERE TASK_RES_ID = 1"));
                assertEquals("10800000", value("SELECT CAPACITY_TARGET FROM T_TASK_RES WHERE TASK_FK = 106"));

                // Ansicht > Optionen...: eine Einstellung ändern, OK speichert sie
                JMenuItem loOptions = item(loFrame.getJMenuBar(), "Optionen...");
                // invokeLater, not invokeAndWait: the click opens a modal dialog, and waiting for
                // it would block until the dialog closes.
                SwingUtilities.invokeLater(loOptions::doClick);
                OCTreeTable loOptionTable = POTestDialogs.waitFor(OCTreeTable.class);
                // "farbe" is typed into the options window's text field. After that, row 1, column
                // 1 of the option table is set to the item with key "1" ("Ja").
                SwingUtilities.invokeAndWait(() -> POSwingTestSupport.find(SwingUtilities.getWindowAncestor(loOptionTable), JTextField.class).setText("farbe"));
                SwingUtilities.invokeAndWait(() -> loOptionTable.setValueAt(new POComboItem("1", "Ja"), 1, 1));
                POTestDialogs.pressInDialog("OK");
                // Polls up to 100 times at 100 ms, about 10 seconds, because the setting is
                // written after OK and may arrive later. The assertion below fails if it never
                // does.
                for (int i = 0; i < 100 && !"1".equals(value("SELECT VALUE FROM POAPPPROPERTY2 WHERE NAME = 'pro_CreateRandomColorForNewProjects'")); i++) {
                    Thread.sleep(100);
                }
                assertEquals("1", value("SELECT VALUE FROM POAPPPROPERTY2 WHERE NAME = 'pro_CreateRandomColorForNewProjects'"));
            });
        }
    }

    /**
     * Returns the first column of the first row as a string, or null if the query finds no row.
     * Statement and result set are closed in both cases.
     */
    private static String value(String pstrSql) throws Exception {
        try (Statement loStmt = PyMethods.getDBStatement(); ResultSet loRes = loStmt.executeQuery(pstrSql)) {
            return loRes.next() ? loRes.getString(1) : null;
        }
    }

    /**
     * Depth-first search through a menu bar and its submenus for the first item whose text matches
     * exactly; returns null if there is none. A JMenu holds its items in its popup, so
     * getMenuComponents is used for it. A JMenu whose own text matches is searched into, not
     * returned.
     */
    private static JMenuItem item(Container poMenus, String pstrText) {
        for (Component loComp : poMenus instanceof JMenu ? ((JMenu) poMenus).getMenuComponents() : poMenus.getComponents()) {
            if (loComp instanceof JMenu) {
                JMenuItem loFound = item((JMenu) loComp, pstrText);
                if (loFound != null) {
                    return loFound;
                }
            } else if (loComp instanceof JMenuItem && pstrText.equals(((JMenuItem) loComp).getText())) {
                return (JMenuItem) loComp;
            }
        }
        return null;
    }
}
