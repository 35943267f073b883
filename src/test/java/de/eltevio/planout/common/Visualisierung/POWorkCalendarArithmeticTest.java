/*
 * Checks arithmetic on the installed test calendar around the free Wednesday 10 January. Durations
 * are in minutes, and the last argument picks the kind, as the test comments show: 2 counts
 * working days, 0 working time and 1 clock time.
 */
package de.eltevio.planout.common.Visualisierung;

import static de.eltevio.planout.common.Visualisierung.POTestPlanningCalendar.ms;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.eltevio.planout.common.dataObject.POWorkCalendar;
import de.eltevio.planout.common.exception.POExcWorkCalendarExceeded;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Arbeitskalender-Rechnung über den arbeitsfreien Mittwoch 10.01.2024 hinweg.
 */
class POWorkCalendarArithmeticTest {

    private static POWorkCalendar moCal;

    @BeforeAll
    static void setUp() {
        POTestPlanningCalendar.install();
        // Must follow install, because getAppExt reads the instance that install sets.
        moCal = JPOInterface.getAppExt().getWorkCalendar();
    }

    @Test
    void workDaysSkipTheFreeDay() throws Exception {
        assertFalse(moCal.isWorkDay(new java.util.Date(ms(1, 10, 12))));
        // 2 Arbeitstage ab Di 08:00: Di, (Mi frei), Do -> Fr 08:00
        assertEquals(ms(1, 12, 8), moCal.calculateEndDate(ms(1, 9, 8), 2880, 2));
        // calcDuration is the inverse: from Tuesday 08:00 to Friday 08:00 it counts only Tuesday
        // and Thursday, 2880 minutes.
        assertEquals(2880, moCal.calcDuration(ms(1, 9, 8), ms(1, 12, 8), 2));
        // rückwärts: 2 Arbeitstage vor Fr 00:00 -> Di 00:00
        assertEquals(ms(1, 9, 0), moCal.calculateStartDate(ms(1, 12, 0), 2880, 2));
    }

    @Test
    void workTimeSkipsTheFreeDay() throws Exception {
        // 4 h Arbeitszeit ab Di 14:00: 2 h Di, Mi frei, 2 h Do -> Do 10:00
        assertEquals(ms(1, 11, 10), moCal.calculateEndDate(ms(1, 9, 14), 240, 0));
        assertEquals(240, moCal.calcDuration(ms(1, 9, 14), ms(1, 11, 10), 0));
        // Uhrzeit-Dauer kennt keinen Kalender
        assertEquals(ms(1, 10, 14), moCal.calculateEndDate(ms(1, 9, 14), 1440, 1));
    }

    @Test
    void outsideTheCalendarIsRefused() {
        // Friday 29 March is the last working day before the calendar ends on 31 March. Ten
        // working days, 14400 minutes, therefore cannot fit, and the exception is expected.
        assertThrows(POExcWorkCalendarExceeded.class, () -> moCal.calculateEndDate(ms(3, 29, 8), 14400, 2));
    }
}
