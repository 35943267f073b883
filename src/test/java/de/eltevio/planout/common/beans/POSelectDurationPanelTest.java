/*
 * Drives POSelectDurationPanel without a window. Tests call init or setText, change the unit combo
 * box and fire Enter by calling the field's key listeners directly, then read back the duration in
 * minutes, the type and the text. The German locale makes the comma the decimal separator for both
 * input and display.
 */
package de.eltevio.planout.common.beans;

import static de.eltevio.planout.common.Visualisierung.POTestPlanningCalendar.ms;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.Visualisierung.POTestPlanningCalendar;
import de.eltevio.planout.po2.dataObject.PO2Task;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Locale;

import javax.swing.JComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Die Dauer-Eingabe rechnet zwischen Minuten, Stunden, Betriebstagen (8 Stunden am Starttag des
 * Test-Kalenders) und Kalendertagen um und weist ungültige Eingaben ab.
 */
class POSelectDurationPanelTest {

    @BeforeAll
    static void setUp() {
        Locale.setDefault(Locale.GERMANY);
        POTestPlanningCalendar.install();
        // This static flag stays set for the rest of the JVM run, not only for this class.
        JOCErrorHandler.mbDeactivateMessages = true;
    }

    static void pressEnter(JComponent poField) {
        // The event goes to each listener synchronously on the test thread, with no focus, window
        // or event queue involved.
        KeyEvent loEvent = new KeyEvent(poField, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_ENTER, '\n');
        for (KeyListener loListener : poField.getKeyListeners()) {
            loListener.keyPressed(loEvent);
        }
    }

    @Test
    void convertsBetweenUnits() {
        PO2Task loTask = new PO2Task();
        loTask.setStartDate(ms(1, 2, 8));
        loTask.setEndDate(ms(1, 4, 8));
        POSelectDurationPanel loPanel = new POSelectDurationPanel(false);

        // 90 minutes with unit 1 is shown in hours: 90 / 60 = 1,5.
        loPanel.init(0, 1, 90, loTask);
        assertEquals("1,5", loPanel.getText());
        assertEquals(90.0, loPanel.getDuration());
        assertEquals(1, loPanel.getDurationUnit());

        // Switching the unit rewrites the text for the same 90 minutes.
        loPanel.jCBDTyp.setSelectedItem(POSelectDurationPanel.DAUER_MINUTEN);
        assertEquals("90", loPanel.getText());

        // 1,5 Betriebstage zu 480 Minuten
        loPanel.jCBDTyp.setSelectedItem(POSelectDurationPanel.DAUER_BKT);
        loPanel.setText("1,5");
        pressEnter(loPanel.tGesamtdauer);
        // 1,5 × 480 = 720 minutes. A Betriebstag counts 8 hours here, the working hours of the
        // start day, Tuesday 2 January.
        assertEquals(720.0, loPanel.getDuration());
        assertEquals(0, loPanel.getDurationType());

        // Wechsel zu Kalendertagen: die Dauer folgt aus Start und Ende des Vorgangs (2 Tage)
        loPanel.jCBDTyp.setSelectedItem(POSelectDurationPanel.DAUER_KT);
        assertEquals(1, loPanel.getDurationType());
        // 2 × 1440 = 2880 minutes replaces the 720 entered before.
        assertEquals(2880.0, loPanel.getDuration());
        assertEquals("2", loPanel.getText());

        // Re-initialising with type 1 and 1440 minutes shows one calendar day.
        loPanel.init(1, 2, 1440, loTask);
        assertEquals("1", loPanel.getText());
    }

    @Test
    void loadedCalendarDaysStayAndEnterRunsTheOkActionOnce() {
        POSelectDurationPanel loPanel = new POSelectDurationPanel(false);
        // With no task, a stored calendar-day duration is shown as given: 2880 / 1440 = 2.
        loPanel.init(1, 2, 2880, null);
        assertEquals(2880.0, loPanel.getDuration());
        assertEquals("2", loPanel.getText());

        int[] liRuns = { 0 };
        loPanel.getDataInputVerifier().setActionVerifyOK(() -> liRuns[0]++);
        loPanel.setText("3");
        pressEnter(loPanel.tGesamtdauer);
        // Enter has already taken "3" as 3 × 1440 = 4320 minutes, and the later focus check passes
        // too. The counter shows that the OK action ran once in total, not once for each path.
        assertTrue(loPanel.getDataInputVerifier().shouldYieldFocus(loPanel.tGesamtdauer, false));
        assertEquals(4320.0, loPanel.getDuration());
        assertEquals(1, liRuns[0]);
    }

    @Test
    void verifierRefusesNegativeAndText() {
        POSelectDurationPanel loPanel = new POSelectDurationPanel(false);
        loPanel.setText("-2");
        // The constructor flag decides whether negative numbers pass: a panel built with false
        // refuses "-2", one built with true accepts it. Non-numeric text is refused.
        assertFalse(loPanel.getDataInputVerifier().shouldYieldFocus(loPanel.tGesamtdauer, false));
        loPanel.setText("abc");
        assertFalse(loPanel.getDataInputVerifier().shouldYieldFocus(loPanel.tGesamtdauer, false));
        loPanel.setText("3");
        assertTrue(loPanel.getDataInputVerifier().shouldYieldFocus(loPanel.tGesamtdauer, false));
        POSelectDurationPanel loNegative = new POSelectDurationPanel(true);
        loNegative.setText("-2");
        assertTrue(loNegative.getDataInputVerifier().shouldYieldFocus(loNegative.tGesamtdauer, false));
    }
}
