/*
 * Exercises the table column editors on a fresh two-task sheet built before each test. Some tests
 * drive an editor like a user, opening it with setTableEntry on the first task's diagram entry and
 * simulating key presses through its listeners. Others call getEditorValue, isEditable or
 * writeDataToDataObject directly. The tests then check the task data. The German locale shows
 * numbers with a comma, and the test calendar supplies 8-hour working days.
 */
package de.eltevio.planout.common.beans;

import static de.eltevio.planout.common.Visualisierung.POTestPlanningCalendar.ms;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPODjtTable;
import de.eltevio.planout.common.Visualisierung.POTestPlanningCalendar;
import de.eltevio.planout.common.dataObject.PCCProcessResource;
import de.eltevio.planout.common.util.PODegreeOfCompletionType;
import de.eltevio.planout.po2.dataObject.PO2Project;
import de.eltevio.planout.po2.dataObject.PO2Task;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Date;
import java.util.Locale;

import javax.swing.JComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Die Spalteneditoren der Planungstabelle an zwei Vorgängen eines Blatts: Bearbeiten mit Enter,
 * Abweisen über den Verifier, Abbrechen mit Escape, Zeilenwechsel mit den Pfeiltasten und die
 * Anzeige der nur lesbaren Zellen.
 */
class POTableEditorsTest {

    /**
     * Rebuilt in setUp for every test, together with both tasks, so edits in one test never reach
     * another.
     */
    private JPODjtGanttSheet moSheet;

    private PO2Task moTask1;

    private PO2Task moTask2;

    /**
     * The first task's table entry, passed to setTableEntry and writeDataToDataObject as the row
     * being edited.
     */
    private JPODjtDataDiagram moDiag1;

    @BeforeAll
    static void setUpAll() {
        Locale.setDefault(Locale.GERMANY);
        POTestPlanningCalendar.install();
        JOCErrorHandler.mbDeactivateMessages = true;
    }

    @BeforeEach
    void setUp() {
        PO2Project loProject = new PO2Project();
        loProject.setID(1);
        loProject.setStartDate(ms(1, 2, 8));
        loProject.setEndDate(ms(1, 5, 16));
        moTask1 = task(loProject, 2, "Planung");
        moTask2 = task(loProject, 3, "Bau");
        moSheet = new JPODjtGanttSheet("Test");
        // Registers the category editors on the sheet's table; dateCellsShowDatesAndMoveRows
        // expects the start-date editor first in that list.
        POTableCategoryEditors.register(moSheet.getTable());
        moDiag1 = moTask1.createDiagAndEntry(moSheet);
        moTask2.createDiagAndEntry(moSheet);
    }

    private static PO2Task task(PO2Project poProject, long plID, String pstrName) {
        PO2Task loTask = new PO2Task();
        loTask.setID(plID);
        loTask.setShortName(pstrName);
        loTask.setProjectRef(poProject);
        loTask.setParentProcessID(poProject.getID());
        loTask.setStartDate(ms(1, 2, 8));
        // Tuesday 2 January 08:00 to Wednesday 3 January 16:00 covers two full 8-hour working
        // days, the 16 hours that readOnlyCells expects.
        loTask.setEndDate(ms(1, 3, 16));
        loTask.setDurationType(0);
        poProject.getvProcesses().add(loTask);
        return loTask;
    }

    static void press(JComponent poField, int piKey) {
        // No character is set because only key codes such as Enter, Escape and the arrows matter.
        // The listeners run synchronously on the test thread.
        KeyEvent loEvent = new KeyEvent(poField, KeyEvent.KEY_PRESSED, 0L, 0, piKey, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener loListener : poField.getKeyListeners()) {
            loListener.keyPressed(loEvent);
        }
    }

    @Test
    void demandInHoursEnterVerifierEscape() {
        // Resource 7 with a demand of 90 minutes, which the editor shows as 90 / 60 = 1,50 hours.
        PCCProcessResource loRes = new PCCProcessResource(moTask1, 7, 90);
        moTask1.setTaskResourceMain(loRes);
        POTableInputDemand loEditor = new POTableInputDemand();
        assertEquals("1,50", loEditor.getEditorValue(moTask1));

        loEditor.setTableEntry(moDiag1, 3, loEditor.getEditorValue(moTask1));
        loEditor.setText("abc");
        press(loEditor, KeyEvent.VK_ENTER);
        // Enter with non-numeric text leaves the demand at 90.
        assertEquals(90, loRes.getDemand());

        loEditor.setText("2.5");
        press(loEditor, KeyEvent.VK_ESCAPE);
        // Escape discards the typed "2.5" and restores the text the editor was opened with,
        // without writing anything.
        assertEquals("1,50", loEditor.getText());
        assertEquals(90, loRes.getDemand());

        loEditor.setText("2,5");
        press(loEditor, KeyEvent.VK_ENTER);
        // 2,5 hours × 60 = 150 minutes, and the task is marked as changed.
        assertEquals(150, loRes.getDemand());
        assertTrue(moTask1.isChanged());
    }

    @Test
    void demandWithDecimalPointUnderPointLocale() {
        PCCProcessResource loRes = new PCCProcessResource(moTask1, 7, 90);
        moTask1.setTaskResourceMain(loRes);
        // Under the US locale the point is the decimal separator, so "2.5" reads as 2.5 hours, or
        // 150 minutes. The finally block restores German so later tests keep comma formatting.
        Locale.setDefault(Locale.US);
        try {
            new POTableInputDemand().writeDataToDataObject(moDiag1, "2.5");
        } finally {
            Locale.setDefault(Locale.GERMANY);
        }
        assertEquals(150, loRes.getDemand());
    }

    @Test
    void progressInPercentOnlyForManualTasks() {
        POTableInputProgress loEditor = new POTableInputProgress();
        moTask1.setDegreeOfCompletion(0.455, false);
        // The fraction 0.455 is shown as a percentage with two decimals.
        assertEquals("45,50 %", loEditor.getEditorValue(moTask1));
        assertTrue(loEditor.isEditable(moTask1));
        moTask2.setDegreeOfCompletionType(PODegreeOfCompletionType.CALCULATED);
        // A task whose completion is calculated is read-only in this column, while a manual task
        // can be edited.
        assertFalse(loEditor.isEditable(moTask2));

        loEditor.setTableEntry(moDiag1, 4, loEditor.getEditorValue(moTask1));
        loEditor.setText("60 %");
        press(loEditor, KeyEvent.VK_ENTER);
        // "60 %" is parsed back to the fraction 0.6.
        assertEquals(0.6, moTask1.getDegreeOfCompletion(), 1e-9);
    }

    @Test
    void freeFieldAndFreeCategory() {
        POTableInputFreeField loField = new POTableInputFreeField();
        // Index 2 selects the property FREE2, which this editor reads and writes.
        loField.initComponent(new Object[] { 2 });
        moTask1.setProperty("FREE2", "alt");
        loField.setTableEntry(moDiag1, 14, loField.getEditorValue(moTask1));
        loField.setText("neu");
        press(loField, KeyEvent.VK_ENTER);
        assertEquals("neu", moTask1.getProperty("FREE2"));

        POTableInputFreeCat loCat = new POTableInputFreeCat();
        loCat.initComponent(new Object[] { 3 });
        // Category 3 has no value yet, so nothing is shown; after "Batch" is written, it becomes
        // the shown value.
        assertEquals("", loCat.getEditorValue(moTask1));
        loCat.writeDataToDataObject(moDiag1, "Batch");
        assertEquals("Batch", loCat.getEditorValue(moTask1));
    }

    @Test
    void dateCellsShowDatesAndMoveRows() {
        JPODjtTable loTable = moSheet.getTable();
        POTableInputStartdate loStart = (POTableInputStartdate) loTable.getCategoryEditors().get(0);
        // The first registered editor shows the task's start but does not allow editing it for
        // this task.
        assertEquals(new Date(ms(1, 2, 8)), loStart.getEditorValue(moTask1));
        assertFalse(loStart.isEditable(moTask1));

        // Escape verwirft die Eingabe und zeigt wieder den Tag des Vorgangs
        loStart.setTableEntry(moDiag1, 0, null);
        loStart.setText("garbage");
        press(loStart, KeyEvent.VK_ESCAPE);
        // After Escape the editor holds the task's day at midnight, 2 January 00:00, not the 08:00
        // start time.
        assertEquals(new Date(ms(1, 2, 0)), loStart.getDate());

        // Pfeil nach unten: Wert der Zeile übernommen, Editor geschlossen und in der nächsten
        // Zeile geöffnet, wenn die Zelle dort bearbeitbar ist (Datumszellen sind es nicht)
        loTable.add(loStart);
        press(loStart, KeyEvent.VK_DOWN);
        for (Component loComp : loTable.getComponents()) {
            assertFalse(loComp == loStart);
        }
    }

    @Test
    void readOnlyCells() {
        PCCProcessResource loRes = new PCCProcessResource(moTask1, 7, 90);
        moTask1.setTaskResourceMain(loRes);
        moTask1.setQuantity(12.0);
        moTask1.setQuantityDimension("Stk");
        moTask1.setDurationUnit(1);

        // Resource ID, quantity and unit are shown straight from the task and its main resource.
        assertEquals("7", new POTableInputResID().getEditorValue(moTask1));
        assertEquals(12.0, new POTableInputAmount().getEditorValue(moTask1));
        assertEquals("Stk", new POTableInputAmountUnit().getEditorValue(moTask1));
        // 2.1. und 3.1. je 8 Stunden
        assertEquals("16 Std.", new POTableInputDuration().getEditorValue(moTask1));
        moTask1.setDurationUnit(2);
        // Unit 2 shows the same span as 2 working days, and duration cells stay read-only.
        assertEquals("2 BT", new POTableInputDuration().getEditorValue(moTask1));
        assertFalse(new POTableInputDuration().isEditable(moTask1));
        // A value that is not a task yields an empty text rather than an exception.
        assertSame("", new POTableInputResID().getEditorValue("kein Vorgang"));
    }
}
