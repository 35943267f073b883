package de.eltevio.server.calendarmanager;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Änderung der Arbeitszeit eines Arbeitskalenders (siehe
 * {@link IPOCalendarManager#createWorkingTime}): alle Tage von/bis (einschliesslich) werden an den
 * gewählten Wochentagen Arbeitstage mit der Arbeitszeit von/bis, an den übrigen arbeitsfrei.
 * Tage, die der Kalender noch nicht hat, werden angelegt. Ein Feiertag ist z.B. ein Tag von/bis
 * ohne Wochentage.
 */
public class POCalendarChangeWorktimeEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date moFrom;
    private final Date moTo;
    private final HashSet<Integer> moWorkingWeekdays;
    private final long mlWorkFrom;
    private final long mlWorkTo;

    /**
     * @param poFrom             erster Tag
     * @param poTo               letzter Tag (einschliesslich)
     * @param poWorkingWeekdays  Arbeitstage als Calendar.MONDAY ... Calendar.SUNDAY
     * @param plWorkFrom         Beginn der Arbeitszeit in Millisekunden nach Mitternacht
     * @param plWorkTo           Ende der Arbeitszeit in Millisekunden nach Mitternacht
     */
    public POCalendarChangeWorktimeEvent(Date poFrom, Date poTo, Set<Integer> poWorkingWeekdays, long plWorkFrom, long plWorkTo) {
        moFrom = poFrom;
        moTo = poTo;
        moWorkingWeekdays = new HashSet<>(poWorkingWeekdays);
        mlWorkFrom = plWorkFrom;
        mlWorkTo = plWorkTo;
    }

    public Date getFrom() {
        return moFrom;
    }

    public Date getTo() {
        return moTo;
    }

    /**
     * true, wenn der Wochentag (Calendar.MONDAY ... Calendar.SUNDAY) ein Arbeitstag ist.
     */
    public boolean isWorkingWeekday(int piWeekday) {
        return moWorkingWeekdays.contains(piWeekday);
    }

    public long getWorkFrom() {
        return mlWorkFrom;
    }

    public long getWorkTo() {
        return mlWorkTo;
    }

}
