package de.eltevio.planout.common.exception;

import java.util.Date;

/**
 * Eine Berechnung läuft über das Ende oder den Anfang des Arbeitskalenders hinaus.
 */
public class POExcWorkCalendarExceeded extends POException {
    private static final long serialVersionUID = 1L;

    public POExcWorkCalendarExceeded(long plErrno, Date poDate) {
        super(plErrno, "Arbeitskalender überschritten: " + poDate);
    }

    public POExcWorkCalendarExceeded(long plErrno, long plWorkDayNo) {
        super(plErrno, "Arbeitskalender überschritten: Arbeitstag " + plWorkDayNo);
    }
}
