/*
 * Builds a Derby test database with one user and three projects, then drives Swing components
 * against it. Projects 100, 200 and 300 get control statuses 10, 20 and 30, mapped to the names
 * "neu", "aktiv" and "fertig", and the search assertions depend on exactly these rows. Work on a
 * component that needs the event thread goes through onEdt. POTestSearchPanel replaces the
 * extended search dialog with a fixed clause, so that search runs without input. The database is
 * static and shared, so the rows one test changes (FREE1_CAT, POAPPPROPERTY2) stay changed for
 * tests that run later.
 */
package de.eltevio.planout.common.Visualisierung.Dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceObject;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPODjtTable;
import de.eltevio.planout.common.beans.POTableCategoryEditors;
import de.eltevio.planout.common.beans.POTableInputFreeCat;
import de.eltevio.planout.common.beans.POTableInputResponsible;
import de.eltevio.planout.common.gui.dialog.POPanelSearchProject;
import de.eltevio.planout.common.util.POComboItem;
import de.eltevio.planout.po2.dataObject.PO2Project;
import de.eltevio.planout.po2.dataObject.PO2Task;
import de.eltevio.planout.python.PyMethods;
import de.eltevio.server.POEntityTestDatabase;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Auf einer Derby-Datenbank: die Einstellungstabelle (Kategorien, Suchfilter, Wert ändern und
 * speichern), die Projektsuche (Status, Erstelldatum, Verantwortlicher, Nummer, Stichwort,
 * Vorgangsart, mit und ohne Bedingung der erweiterten Suche) und die Auswahl des Verantwortlichen.
 */
class POOptionAndSearchTest {

    @TempDir
    static Path moDir;

    private static POEntityTestDatabase moDb;

    @BeforeAll
    static void setUp() throws Exception {
        // Fixes the default locale so that the text the components format and parse does not
        // depend on the machine running the test.
        Locale.setDefault(Locale.GERMANY);
        JOCErrorHandler.mbDeactivateMessages = true;
        moDb = new POEntityTestDatabase(moDir);
        try (Statement loStmt = PyMethods.getDBStatement()) {
            // User 5 is the responsible person of project 100; the search for "Mei" finds the
            // project through this user, and the responsible editor later shows "Max Meier".
            loStmt.executeUpdate("INSERT INTO T_USER (USER_ID, USER_CLASS, PTS_LOGIN_NAME, SHORT_NAME, LONG_NAME) "
                    + "VALUES (5, 'POSingleUser2', 'mm', 'Meier', 'Max Meier')");
            loStmt.executeUpdate(project(100, "Neubau", "P-100", "1", 10, "2024-01-10", "5"));
            loStmt.executeUpdate(project(200, "Umbau", "P-200", "2", 20, "2024-03-01", "NULL"));
            loStmt.executeUpdate(project(300, "Abriss", "X-300", "2", 30, "2024-03-05", "NULL"));
            // This row is a task, not a project, because its ID differs from PROJECT_FK, so the
            // name search for "Neu" still lists only project 100.
            loStmt.executeUpdate("INSERT INTO T_TASK (TASK_ID, PROJECT_FK, SHORT_NAME, CONTROL_STATUS) VALUES (101, 100, 'Neu', 10)");
        }
        // Clearing first drops any earlier entries. Each entry pairs a value (100, 200, 300, the
        // kind setStatus uses below) with a stored control status (10, 20, 30) and a name.
        JPOInterface.getAppExt().getStatusMapping().getStatusMap().clear();
        JPOInterface.getAppExt().getStatusMapping().putStatusValue(100, 10, "neu");
        JPOInterface.getAppExt().getStatusMapping().putStatusValue(200, 20, "aktiv");
        JPOInterface.getAppExt().getStatusMapping().putStatusValue(300, 30, "fertig");
    }

    /**
     * Builds the INSERT for a project row, with TASK_ID equal to PROJECT_FK and created at 10:00
     * on the given day. pstrResp is inserted without quotes, so passing "NULL" gives a project
     * with no responsible person.
     */
    private static String project(long plID, String pstrName, String pstrNo, String pstrType, int piStatus, String pstrCreated,
            String pstrResp) {
        return "INSERT INTO T_TASK (TASK_ID, PROJECT_FK, SHORT_NAME, ID_NO, TASK_TYPE, CONTROL_STATUS, CREATEDON, RESPONSIBLE_FK) VALUES ("
                + plID + ", " + plID + ", '" + pstrName + "', '" + pstrNo + "', '" + pstrType + "', " + piStatus
                + ", TIMESTAMP('" + pstrCreated + " 10:00:00'), " + pstrResp + ")";
    }

    @AfterAll
    static void tearDown() {
        moDb.close();
    }

    @Test
    void optionTableListsFiltersEditsAndSaves() throws Exception {
        // Einstellungen aus POAPPPROPERTY2 (create_derby_server.sql), die des Viewers unsichtbar
        try (Statement loStmt = PyMethods.getDBStatement()) {
            // Only visible settings are meant to reach the table, and hiding this one is needed
            // for the category list asserted below to hold.
            loStmt.executeUpdate("UPDATE POAPPPROPERTY2 SET VISIBLE = 0 WHERE NAME = 'pro_viewerStatusProgressEdit'");
        }
        // The table works from the properties loaded into memory, so they are read again after the
        // direct UPDATE.
        JPOGetDBInterface.getDBInstance().readApplicationProperties();

        // The one-element array lets the lambda hand the table, built on the event thread, back to
        // the test thread.
        POOptionTable[] loTables = new POOptionTable[1];
        onEdt(() -> loTables[0] = new POOptionTable());
        POOptionTable loTable = loTables[0];
        // With no filter, column 0 holds just the two category rows.
        assertEquals(List.of("Planung", "Projekte"), column0(loTable));

        // The filter text "farbe" matches "Farbe" regardless of case and keeps the matching
        // setting together with its category row.
        onEdt(() -> loTable.moSearchField.setText("farbe"));
        assertEquals(List.of("Projekte", "Farbe für neue Projekte"), column0(loTable));

        // Row 1 is now that setting, and selecting it fills the info field with its description.
        onEdt(() -> loTable.moTreeTabel.getSelectionModel().setSelectionInterval(1, 1));
        assertEquals("Ja: Ein neues Projekt erhält nach seiner ID eine von 20 Farben eines Farbkreises.",
                loTable.moInfoField.getText());

        // Column 1 holds the value: the combo item with key "1" shows as "Ja" and is saved as "1",
        // which the query below checks.
        onEdt(() -> loTable.moTreeTabel.setValueAt(new POComboItem("1", "Ja"), 1, 1));
        assertEquals("Ja", loTable.moTreeTabel.getValueAt(1, 1));
        onEdt(() -> loTable.saveData());
        try (Statement loStmt = PyMethods.getDBStatement(); ResultSet loRes = loStmt.executeQuery(
                "SELECT VALUE FROM POAPPPROPERTY2 WHERE NAME = 'pro_CreateRandomColorForNewProjects'")) {
            loRes.next();
            assertEquals("1", loRes.getString(1));
        }
    }

    /**
     * Führt poWork im Event-Thread aus und wartet, bis auch die dabei eingereihten Ereignisse
     * abgearbeitet sind.
     */
    private static void onEdt(Runnable poWork) throws Exception {
        SwingUtilities.invokeAndWait(poWork);
        SwingUtilities.invokeAndWait(() -> {
        });
    }

    /**
     * Collects column 0 of every visible row, that is the category and setting labels in display
     * order.
     */
    private static List<Object> column0(POOptionTable poTable) {
        List<Object> loResult = new ArrayList<>();
        for (int i = 0; i < poTable.moTreeTabel.getRowCount(); i++) {
            loResult.add(poTable.moTreeTabel.getValueAt(i, 0));
        }
        return loResult;
    }

    /**
     * Suchpanel, dessen erweiterte Suche ohne Dialog die Bedingung "ID_NO LIKE 'X%'" liefert.
     */
    static class POTestSearchPanel extends POPanelSearchProject {
        private static final long serialVersionUID = 1L;

        @Override
        protected PODialogExtSearchBase factoryExtendedSearchDialog(JDialog poParent) {
            return new PODialogExtSearchBase(poParent, "erweitert") {
                private static final long serialVersionUID = 1L;

                @Override
                protected JComponent createSearchComponent() {
                    return new JLabel();
                }

                @Override
                protected String buildWhereClause() {
                    return "ID_NO LIKE 'X%'";
                }

                @Override
                public String showIt() {
                    return buildWhereClause();
                }
            };
        }

        /**
         * Fills all filter fields, presses reload and returns the IDs the parent dialog then
         * lists. Empty text sets no filter for its field, as the first search, which finds both
         * projects in the status range, shows.
         */
        List<Long> search(String pstrName, String pstrResp, String pstrNo, String pstrType, Date poFrom) {
            moName.setText(pstrName);
            moResponsible.setText(pstrResp);
            moProjektnummer.setText(pstrNo);
            moProcessType.setText(pstrType);
            jTextFieldBeginDate.setValue(poFrom);
            getReloadButton().doClick();
            return ids();
        }

        List<Long> extendedSearch() {
            // The overridden dialog returns its clause at once from showIt, so this click runs the
            // search with ID_NO LIKE 'X%' added.
            moBExtended.doClick();
            return ids();
        }

        /**
         * A date is set first, so the null returned after emptying and committing cannot come from
         * an empty start value.
         */
        Object clearBeginDate() throws ParseException {
            jTextFieldBeginDate.setValue(new Date());
            jTextFieldBeginDate.setText("");
            jTextFieldBeginDate.commitEdit();
            return jTextFieldBeginDate.getValue();
        }

        /**
         * IDs in the order the dialog holds its data; the assertions compare lists, so the order
         * matters.
         */
        List<Long> ids() {
            List<Long> loIDs = new ArrayList<>();
            for (Object loObj : moParentDialog.getData()) {
                loIDs.add(((JPOInterfaceObject) loObj).getID());
            }
            return loIDs;
        }
    }

    @Test
    void projectSearchWithAndWithoutExtendedClause() throws Exception {
        POTestSearchPanel loPanel = new POTestSearchPanel();
        // The results of the panel's searches are read back from this dialog through ids().
        new JPODialogTableSelectDetails(null, "Projekte", loPanel);

        // Vorgabe: Status "neu" bis "aktiv"
        assertEquals(List.of(100L, 200L), loPanel.search("", "", "", "", null));
        assertEquals(List.of(100L), loPanel.search("Neu", "", "", "", null));
        // "Mei" finds project 100 through its responsible user "Meier".
        assertEquals(List.of(100L), loPanel.search("", "Mei", "", "", null));
        // "P-2" matches P-200 as a prefix and does not match P-100.
        assertEquals(List.of(200L), loPanel.search("", "", "P-2", "", null));
        // Projects 200 and 300 both have type 2, but 300, with status "fertig", lies outside the
        // default status range.
        assertEquals(List.of(200L), loPanel.search("", "", "", "2", null));
        // From 01.02.2024 on, 200 (created 01.03.) and 300 (05.03.) qualify, 100 was created
        // earlier, and 300 again falls outside the status range.
        assertEquals(List.of(200L), loPanel.search("", "", "", "", new java.text.SimpleDateFormat("dd.MM.yyyy").parse("01.02.2024")));

        // Raising the upper status bound to "fertig" brings project 300 into the results.
        loPanel.getStatusTo().setStatus(300);
        assertEquals(List.of(100L, 200L, 300L), loPanel.search("", "", "", "", null));
        // The clause ID_NO LIKE 'X%' leaves only X-300, which the widened status range still
        // allows.
        assertEquals(List.of(300L), loPanel.extendedSearch());
    }

    @Test
    void clearedCreationDateIsTakenAsNoDate() throws Exception {
        // An emptied creation date commits to null, not to the date set before.
        assertNull(new POTestSearchPanel().clearBeginDate());
    }

    /**
     * Calls the component's key listeners directly instead of going through the event queue, so
     * the handling is done when this returns.
     */
    private static void release(Component poComp, int piKey, int piModifiers) {
        KeyEvent loEvent = new KeyEvent(poComp, KeyEvent.KEY_RELEASED, 0L, piModifiers, piKey, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener loListener : poComp.getKeyListeners()) {
            loListener.keyReleased(loEvent);
        }
    }

    @Test
    void responsibleAndFreeCategoryCells() throws Exception {
        PO2Project loProject = new PO2Project();
        loProject.setID(100);
        PO2Task[] loTasks = new PO2Task[2];
        // Tasks 101 and 102 both sit in project 100's process list, so the sheet gets two task
        // rows.
        for (int i = 0; i < 2; i++) {
            loTasks[i] = new PO2Task();
            loTasks[i].setID(101 + i);
            loTasks[i].setProjectRef(loProject);
            loTasks[i].setParentProcessID(100);
            loProject.getvProcesses().add(loTasks[i]);
        }
        JPODjtGanttSheet loSheet = new JPODjtGanttSheet("Test");
        POTableCategoryEditors.register(loSheet.getTable());
        JPODjtDataDiagram loDiag = loTasks[0].createDiagAndEntry(loSheet);
        loTasks[1].createDiagAndEntry(loSheet);
        JPODjtTable loTable = loSheet.getTable();

        // Verantwortlicher: Spalte 5, angezeigt mit Namen; Enter übernimmt, Escape verwirft
        POTableInputResponsible loEditor = (POTableInputResponsible) loTable.getCategoryEditors().get(5);
        // A task without a responsible person shows no name.
        assertEquals(null, loEditor.getEditorValue(loTasks[0]));
        loTable.focusValueEditor(1, 6);
        loEditor.setSelectedID(5);
        Component loField = null;
        // Key events are handled on the combo box's editor component, so that is where the key
        // releases are sent; the loop keeps the last combo box it finds.
        for (Component loComp : loEditor.getComponents()) {
            if (loComp instanceof JComboBox) {
                loField = ((JComboBox<?>) loComp).getEditor().getEditorComponent();
            }
        }
        // Escape discards the selection, and the responsible person stays 0.
        release(loField, KeyEvent.VK_ESCAPE, 0);
        assertEquals(0, loTasks[0].getVerantwortl());
        loTable.focusValueEditor(1, 6);
        loEditor.setSelectedID(5);
        release(loField, KeyEvent.VK_ENTER, 0);
        // Enter writes user 5 to the task, and the editor then shows that user's long name.
        assertEquals(5, loTasks[0].getVerantwortl());
        assertEquals("Max Meier", loEditor.getEditorValue(loTasks[0]));

        // Strg+Pfeil nach unten: Wert übernommen, Editor in der nächsten Zeile
        loTable.focusValueEditor(1, 6);
        release(loField, KeyEvent.VK_DOWN, InputEvent.CTRL_MASK);
        // After Ctrl+Down the table still holds exactly one component, the same editor instance,
        // now moved to the next row.
        assertEquals(List.of(loEditor), List.of(loTable.getComponents()));
        loEditor.setSelectedID(5);
        release(loField, KeyEvent.VK_ENTER, 0);
        // Enter now writes to the second task, which shows that the editor moved.
        assertEquals(5, loTasks[1].getVerantwortl());

        // freie Kategorie 1: Auswahl aus den vorhandenen Werten der Datenbank und leer
        try (Statement loStmt = PyMethods.getDBStatement()) {
            // Gives one project a free category value, so the editor has a database value to
            // offer.
            loStmt.executeUpdate("UPDATE T_TASK SET FREE1_CAT = 'Batch' WHERE TASK_ID = 200");
        }
        POTableInputFreeCat loCat = (POTableInputFreeCat) loTable.getCategoryEditors().get(18);
        loCat.setTableEntry(loDiag, 18, "");
        // The choices are the existing value "Batch" followed by the empty entry.
        assertEquals(List.of("Batch", ""), List.of(loCat.getItemAt(0), loCat.getItemAt(1)));
    }
}
