/*
 * Maps timestamps and durations onto the work calendar served by the application's buffer
 * delegate, which says for each day whether it is a working day and what its working interval is.
 * Date-based getDayObject calls cut a date to a day and fetch its day object, while
 * getDayObject(long) resolves a work-day number; getWorkDay links the two by turning an epoch day
 * number (milliseconds / 86400000L) into a work-day number. Bar scheduling (calculateEndDate,
 * calculateStartDate, calcDuration, adjustToWorkTime) walks day objects one calendar day at a
 * time. The static JPOInterface.DEFAULT_CALENDAR picks the calendar for most calls, and the
 * virtual-calendar methods switch it for a while and then reset it. The only state held here is
 * the shared scratch Calendar DEFCAL.
 */
package de.eltevio.planout.common.dataObject;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.util.Printf;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProject;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.exception.POExcWorkCalendarExceeded;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.util.POApplicationProperties;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Supplier;

import org.apache.commons.lang.SerializationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diese Klasse enthält Methoden zum Arbeiten mit dem Projektkalender.
 * Es werden sowohl Konvertierungsmethoden "Datum -> Tagesobjekt" geboten
 * als auch Geschäftslogik. Jede Instanz dieser Klasse speichert keine
 * Daten in sich, es handelt sich um eine reine Geschäftslogikklasse.
 * 
 * @see de.eltevio.planout.po2.dataObject.PO2WorkCalendar2
 */
public class POWorkCalendar {

    private static final Logger LOG = LoggerFactory.getLogger(POWorkCalendar.class);

    /**
     * Shakt ein wenig vor dem Start eines Balkens herum.
     * 
     * @param plEndDate
     *            Ermittelt das Enddatum
     * @return Der modifizierte Termin
     */
    public long shakeStartDate(long plEndDate) {

        // Standardverhalten
        if (!JPOInterface.getInstance().getPropertyInstance().get("pro_taskStartDateOnPrefDate")
                .getBoolValue()) {
            // Endzeitpunkt hinter diesem Tag ?
            POWorkCalendarDay loDay;
            // Runs only when pro_taskStartDateOnPrefDate is false; otherwise plEndDate comes back
            // unchanged. Any failure in the lookups is logged and also ends in returning
            // plEndDate.
            try {
                loDay = this.getDayObject(new Date(plEndDate));
                // If getTimeAfter reports time left after plEndDate on its day, the bar end stays.
                // Otherwise the next start moves to the working interval of the next working day.
                if (loDay.getTimeAfter(plEndDate) > 0) {
                    return plEndDate; // no Shake necessary
                }
                else {
                    // plEndDate / 86400000L is the epoch day number, and +1 asks for the day after
                    // it. getWorkDay returns a work-day number, so this is the getDayObject(long)
                    // overload for work-day numbers, not for milliseconds. Example: an end on
                    // epoch day 19000 with no time after it moves to intervalFrom of the working
                    // day found forwards from day 19001.
                    POWorkCalendarDay loNewDay = this.getDayObject(this.getWorkDay((plEndDate / 86400000L) + 1, true));
                    return loNewDay.getIntervalFrom().getTime();
                }
            }
            catch (Exception loEx) {
                LOG.error("Unexpected error", loEx);
            }
        }
        return plEndDate;
    }

    /**
     * Shakt ein wenig vor dem Start eines Balkens herum.
     * 
     * @param plEndDate
     *            Ermittelt das Enddatum
     * @return Der modifizierte Termin
     */
    public long shakeStartDate(long plEndDate, int piDurationType) {

        // Standardverhalten
        if (!JPOInterface.getInstance().getPropertyInstance().get("pro_taskStartDateOnPrefDate")
                .getBoolValue()) {

            // Same as the one-argument overload, except that duration type 1 is never shifted,
            // whatever the property says.
            if (piDurationType == 1) {
                return plEndDate;
            }

            // Endzeitpunkt hinter diesem Tag ?
            POWorkCalendarDay loDay;
            try {
                loDay = this.getDayObject(new Date(plEndDate));
                if (loDay.getTimeAfter(plEndDate) > 0) {
                    return plEndDate; // no Shake necessary
                }
                else {
                    // Same forward lookup as above: the next epoch day is turned into a work-day
                    // number and then resolved to its day object.
                    POWorkCalendarDay loNewDay = this.getDayObject(
                            this.getWorkDay((plEndDate / 86400000L) + 1, true));
                    return loNewDay.getIntervalFrom().getTime();
                }
            }
            catch (Exception loEx) {
                LOG.error("Unexpected error", loEx);
            }
        }
        return plEndDate;
    }

    /**
     * Shakt ein wenig vor dem Start eines Balkens herum.
     *
     * @param plStartDate
     *            Ermittelt das Enddatum
     * @return Der modifizierte Termin
     */
    public long shakeStartDateBackwards(long plStartDate) {

        // Standardverhalten
        if (JPOInterface.getInstance().getPropertyInstance().get("pro_taskStartDateOnPrefDate")
                .getBoolValue()) {
            // Endzeitpunkt hinter diesem Tag ?
            POWorkCalendarDay loDay;
            // Unlike the two shakeStartDate overloads, this runs only when
            // pro_taskStartDateOnPrefDate is true. It is their mirror image: a start that still
            // has working time before it on its day is kept.
            try {
                loDay = this.getDayObject(new Date(plStartDate));
                if (loDay.getTimeBefore(plStartDate) > 0) {
                    return plStartDate; // no Shake necessary
                }
                else {
                    // Otherwise the start moves to intervalTo of the working day that getWorkDay
                    // finds searching backwards from the previous epoch day. Example: a start on
                    // day 19001 with nothing before it searches backwards from day 19000.
                    POWorkCalendarDay loNewDay = this.getDayObject(
                            this.getWorkDay((plStartDate / 86400000L) - 1, false));
                    return loNewDay.getIntervalTo().getTime();
                }
            }
            catch (Exception loEx) {
                LOG.error("Unexpected error", loEx);
            }
        }
        return plStartDate;
    }

    /**
     * Sucht die nächste(r) Arbeitstag/Wochenende vor/zurück mit der angegebenen Tagesnummer(days since 1970).
     * 
     * @param plDaysSince1970 Tagesnummer, für den der nächste ensprechende Arbeitstag zurückgeliefert werden soll
     * @param pb_useNext Wenn false, wird die Tagesnummer auf den nächstliegenden Arbeitstag vor der angegebenen Tagesnummer
     *            zurückgerechnet, bei true auf den darauffolgenden Arbeitstag.
     *            
     * @return nächste Tagesnummer, die auch Arbeitstag ist. -1 bei Misserfolg. 
     */
    public long getWorkDay(long plDaysSince1970, boolean pb_useNext) {
        try {
            // Delegates to the default calendar's getWorkDayNumber with the direction flag
            // inverted, so pb_useNext true is passed on as false. Any exception gives -1, and
            // callers then pass that on as a work-day number.
            return JPOInterface.getInstance().getBufferDelegate().getWorkCalendar(JPOInterface.DEFAULT_CALENDAR).getWorkDayNumber(plDaysSince1970, !pb_useNext);
        }
        catch (Exception ex) {
            LOG.error("unexpected error", ex);
            return -1;
        }
    }

    /**
     * Liefert ein POWorkCalendarDay-Objekt, das für das angegebene Datum konstruiert wurde.
     * 
     * @param poDate Datum.
     * @param pbDirectionFwd True, wenn nächsten gefundener Arbeitstag in Zukunftsrichtung herangezogen werden 
     * sollte, false, wenn nach dem letzten Arbeitstag davor gesucht werden soll.
     * 
     * @return POWorkCalendarDay-Objekt.
     * 
     * @throws POExcWorkCalendarExceeded Falls der gesuchte Tag nicht im Bereich des Arbeitskalenders liegt.
     */
    public POWorkCalendarDay getDayObject(Date poDate, boolean pbDirectionFwd)
            throws POExcWorkCalendarExceeded {
        // Truncating division turns the date into an epoch day number. The nearest working day in
        // the requested direction is then resolved through the work-day-number overload, so a
        // non-working date yields the day object of a neighbouring working day.
        return getDayObject(getWorkDay(poDate.getTime() / 86400000L, pbDirectionFwd));
    }

    /**
     * Liefert ein POWorkCalendarDay-Objekt, das für das angegebene Datum konstruiert wurde.
     * Der nächste Arbeitstag in Zukunftsrichtung wird herangezogen.
     * 
     * @param poDate Datum.
     * 
     * @return POWorkCalendarDay-Objekt.
     * 
     * @throws POExcWorkCalendarExceeded Falls der gesuchte Tag nicht im Bereich des Arbeitskalenders liegt.
     */
    public POWorkCalendarDay getDayObjectForward(Date poDate) throws POExcWorkCalendarExceeded {
        // Forward variant of getDayObject(Date, boolean): a non-working date resolves to the
        // following working day.
        return getDayObject(getWorkDay(poDate.getTime() / 86400000L, true));
    }

    /**
     * Liefert ein POWorkCalendarDay-Objekt, das für das angegebene Datum konstruiert wurde.
     * Der letzte Arbeitstag in Vergangenheitsrichtung wird herangezogen.
     * 
     * @param poDate Datum.
     * 
     * @return POWorkCalendarDay-Objekt.
     * 
     * @throws POExcWorkCalendarExceeded Falls der gesuchte Tag nicht im Bereich des Arbeitskalenders liegt.
     */
    public POWorkCalendarDay getDayObjectBackward(Date poDate) throws POExcWorkCalendarExceeded {
        // Backward variant: a non-working date resolves to the preceding working day that
        // getWorkDay finds.
        return getDayObject(getWorkDay(poDate.getTime() / 86400000L, false));
    }

    /**
     * Liefert den Arbeitskalender mit der angegebenen ID.
     *
     * @param plCalendarID ID des Kalenders.
     *
     * @return PO2WorkCalendar2, null bei Fehler.
     *
     */
    public PO2WorkCalendar2 getWorkCalendar(long plCalendarID) {
        PO2WorkCalendar2 loWorkCal;
        try {
            // Errors are logged and shown through JOCErrorHandler, then null is returned, so
            // callers must check the result.
            loWorkCal = JPOInterface.getInstance().getBufferDelegate().getWorkCalendar(plCalendarID);
        }
        catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            JOCErrorHandler.displayException(ex);
            return null;
        }
        return loWorkCal;
    }

    /**
     * Liefert die Millisekunden für den angegebenen Arbeitstag (=int Wert)
     * 
     * @param pl_workDay long Wert (since 1970)
     * 
     * @return Datum in Millisekunden oder -1 wenn keine Ermittlung möglich.
     */
    public long getDayFromBKT(long pl_workDay) {
        // -1 is both the start value and the error result; otherwise this is the default
        // calendar's getWorkcalendarDate for the given work-day number.
        long ll_duration = -1;
        try {
            ll_duration = JPOInterface.getInstance().getBufferDelegate()
                    .getWorkCalendar(JPOInterface.DEFAULT_CALENDAR)
                    .getWorkcalendarDate(pl_workDay);
        }
        catch (Exception ex) {
            LOG.error(JPOMessages.getString("e_BD_nicht_lesbar"), ex); //$NON-NLS-1$
            return -1;
        }
        return ll_duration;
    }

    /**
     * Berechnet das Enddatum für einen Balken.
     * 
     * @param plStartDate Start-Datum des Balkens in Millisekunden.
     * @param plDuration Dauer des Balkens in Minuten (kann eine Nachkommastelle haben)
     * @param piDurationType Gibt an, ob die Arbeitszeit in Minuten/Stunden/Tage oder Anzahl darstellt.
     * 
     * @return Das errechnete Enddatum in Millisekunden, oder das Startdatum, wenn die Dauer des Balkens 0 ist.
     * 
     * @throws POExcWorkCalendarExceeded Falls eine Arbeitszeitberechnung innerhalb des angegebenen Intervalls
     * nicht möglich ist.
     */
    public long calculateEndDate(long plStartDate, double plDuration, int piDurationType)
            throws POExcWorkCalendarExceeded {
        // The guard means the argument strings are only built when debug logging is on.
        if (LOG.isDebugEnabled()) {
            LOG.debug(Printf.format(
                    "calculateEndDate aufgerufen; Startzeitpunkt=%s, Dauer=%s, Dauer-Typ=%s",
                    new String[] { String.valueOf(plStartDate), String.valueOf(plDuration),
                            String.valueOf(piDurationType) }));
        }

        long llNewEnd, llFree;
        // The duration comes in minutes and is turned into milliseconds with rounding: 1.5 min
        // gives 90,000 ms, and 0.00001 min (0.6 ms) rounds to 1 ms.
        long llDuration = Math.round(plDuration * 60 * 1000);

        // Types 0 and 2 walk the calendar day by day; any other type adds plain milliseconds and
        // ignores working time.
        switch (piDurationType) {
            case 0:
            case 2:
                // Non-negative durations walk forwards. A duration of zero skips the loop and
                // returns plStartDate unchanged.
                if (llDuration >= 0) { // eigentlich ein forward() Aufruf, da Dauer auf dem vorwärtsgescrollten Zeitstrahl berechnet wurde
                    llNewEnd = plStartDate;

                    // Each pass uses up the free time of one calendar day and moves llNewEnd on by
                    // exactly one day. The loop ends when the rest of the duration fits into a
                    // day, or when the lookup fails because the walk has left the calendar.
                    while (llDuration > 0) {
                        // llNewEnd is cut to the midnight of its epoch day before the lookup, and
                        // getDayObject(Date) then cuts it again to local midnight.
                        POWorkCalendarDay loDay = getDayObject(new Date((llNewEnd / 86400000L)
                                * 86400000L));
                        // A null day from the calendar is handled like running past its end: the
                        // start is logged in readable form, and POExcWorkCalendarExceeded is
                        // thrown for the day reached.
                        if (loDay == null) { // kalenderübertritt nach "vorwärts"
                            String s = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss")
                                    .format(new Date(plStartDate));
                            LOG.info(Printf.format(
                                    "calculateEndDate aufgerufen; Startzeitpunkt=%s, Dauer=%s, Dauer-Typ=%s",
                                    new String[] { s, String.valueOf(plDuration),
                                            String.valueOf(piDurationType) }));
                            throw new POExcWorkCalendarExceeded(4020L, new Date(llNewEnd)); //$NON-NLS-1$
                        }

                        if (piDurationType == 0) {
                            // Type 0 counts working time only, and each day's free time is
                            // measured from the original plStartDate, not from llNewEnd. Example:
                            // 6 h free and 2 h still needed give an end of intervalTo minus 4 h.
                            llFree = loDay.getTimeAfter(plStartDate);
                            if (llFree >= llDuration) {
                                llNewEnd = loDay.getIntervalTo().getTime()
                                        - (llFree - llDuration);
                                break;
                            }
                            else {
                                // This day is too short: subtract what it offered and carry on
                                // with the next calendar day.
                                llDuration -= llFree;
                            }
                        }
                        else {
                            // also, it possible the Workdays are not the usual Mon-Fri. So it has to respect the
                            // "nearest workday" determined by backend/calendar
                            if (loDay.getWorkingDay() == false) {
                                // Type 2 counts whole calendar days, but non-working days offer
                                // nothing, so they are passed over without using up any duration.
                                llFree = 0;
                            }
                            else {
                                // On a working day the free time runs from plStartDate to the
                                // following midnight (epoch-day arithmetic). On the first day this
                                // is the rest of the start day; on later days it is more than one
                                // day and gets capped.
                                llFree = ((loDay.getDate().getTime() / 86400000L) + 1)
                                        * 86400000L
                                        - plStartDate;
                                // The cap makes every later working day offer exactly 86,400,000
                                // ms. Example: start 18:00, duration 1440 min. Day one offers 6 h,
                                // leaving 18 h; the next working day offers 24 h, so the end is
                                // its closing midnight minus 6 h, that is 18:00.
                                llFree = Math.min(llFree, 86400000L); // Sonderfall Ende liegt am Anfang des nächsten Tages
                            }

                            if (llFree >= llDuration) {
                                // The end is placed back from the day's closing midnight by the
                                // part of its free time that was not used.
                                llNewEnd = ((loDay.getDate().getTime() / 86400000L) + 1)
                                        * 86400000L
                                        - (llFree - llDuration);
                                break;
                            }
                            else {
                                llDuration -= llFree;
                            }
                        }

                        // Move on one calendar day. The next lookup fails once this goes past the
                        // calendar.
                        llNewEnd += 86400000L;
                    }
                }
                else { // plDuration ist negativ
                    // A negative duration is worked out backwards with the positive value, so
                    // start and end swap roles.
                    llNewEnd = calculateStartDate(plStartDate, -plDuration, piDurationType); // also, Start und Ende sind vertauscht
                }
                break;
            default:
                // Other duration types use plain clock arithmetic, with no regard to the calendar.
                llNewEnd = plStartDate + llDuration; // einfach Zeitauf zeitintervall draufaddieren
        }

        return llNewEnd;
    }

    /**
     * Berechnet Startdatum für einen Balken.
     * 
     * @param plEndDate Enddatum des Balkens in Millisekunden
     * @param plDuration Dauer des Balkens in Minuten (kann eine Nachkommastelle haben)
     * @param piDurationType Gibt an, ob die Arbeitszeit in Minuten/Stunden/Tage oder Anzahl darstellt.
     * 
     * @return Das errechnete Startdatum in Millisekunden, oder das Enddatum, wenn die Dauer des Balkens 0 ist.
     * 
     * @throws POExcWorkCalendarExceeded Falls eine Arbeitszeitberechnung innerhalb des angegebenen Intervalls
     * nicht möglich ist.
     */
    public long calculateStartDate(long plEndDate, double plDuration, int piDurationType)
            throws POExcWorkCalendarExceeded {
        // Unlike calculateEndDate, this builds its argument strings even when debug logging is
        // off.
        LOG.debug(Printf
                .format("calculateStartDate aufgerufen; Endzeitpunkt=%s, Dauer=%s, Dauer-Typ=%s",
                        new String[] { String.valueOf(plEndDate), String.valueOf(plDuration),
                                String.valueOf(piDurationType) }));

        long llNewStart;
        long llFree;
        // Same minute-to-millisecond rounding as in calculateEndDate.
        long llDuration = Math.round(plDuration * 60 * 1000);

        switch (piDurationType) {
            case 0:
            case 2:
                if (llDuration >= 0) {
                    // The loop mirrors calculateEndDate backwards. Each pass uses up one day's
                    // free time before plEndDate and moves llNewStart back one calendar day; the
                    // lookup uses llNewStart without cutting it first.
                    llNewStart = plEndDate;

                    while (llDuration > 0) {
                        POWorkCalendarDay loDay = getDayObject(new Date(llNewStart));

                        if (piDurationType == 0) {
                            // Type 0 measures each day's working time before the original
                            // plEndDate. Example: 5 h free and 3 h needed give a start of
                            // intervalFrom plus 2 h.
                            llFree = loDay.getTimeBefore(plEndDate);
                            if (llFree >= llDuration) {
                                llNewStart = loDay.getIntervalFrom().getTime()
                                        + (llFree - llDuration);
                                break;
                            }
                            else {
                                // This day is too short: subtract its free time and step back one
                                // more day.
                                llDuration -= llFree;
                            }
                        }
                        else {
                            // also, it possible the Workdays are not the usual Mon-Fri. So it has to respect the
                            // "nearest workday" determined by backend/calendar
                            try {

                                if (loDay.getWorkingDay() == false) {
                                    // Non-working days offer nothing and are passed over without
                                    // using up any duration.
                                    llFree = 0;
                                }
                                else {

                                    // On a working day the free time runs from the day's midnight
                                    // up to plEndDate. On earlier days this is more than one day,
                                    // so it is capped at 86,400,000 ms.
                                    llFree = plEndDate
                                            - (loDay.getDate().getTime() / 86400000L)
                                            * 86400000L;
                                    llFree = Math.min(llFree, 86400000L); // Sonderfall Ende liegt am Anfang des letzten Tages
                                }
                            }
                            catch (Exception e) {
                                // Any failure while reading the day is printed together with the
                                // day being handled, then rethrown unchecked, so it escapes past
                                // the declared POExcWorkCalendarExceeded.
                                System.out.println("calculateStartDate: " + new Date(llNewStart));
                                throw new RuntimeException(e);
                            }

                            if (llFree >= llDuration) {
                                // The start is placed forwards from the day's midnight by the
                                // unused free time. Example: end 06:00, duration 1440 min. Day one
                                // offers 6 h, leaving 18 h; the previous working day offers 24 h,
                                // so the start is its midnight plus 6 h, that is 06:00.
                                llNewStart = (loDay.getDate().getTime() / 86400000L)
                                        * 86400000L + (llFree - llDuration);
                                break;
                            }
                            else {
                                llDuration -= llFree;
                            }
                        }

                        // Step back one calendar day for the next pass.
                        llNewStart -= 86400000L;
                    }
                }
                else { // plDuration ist negativ
                    // Negative durations go to calculateEndDate with the positive value.
                    llNewStart = calculateEndDate(plEndDate, -plDuration, piDurationType); // also, Start und Ende sind vertauscht
                }
                break;
            default:
                // Dauer abziehen
                llNewStart = plEndDate - llDuration;
        }

        return llNewStart;
    }

    /**
     * Berechnet die Dauer eines Balkens
     * 
     * @param plStartMS Startzeitpunkt des Balkens in Millisekunden
     * @param plEndMS Endzeitpunkt des Balkens in Millisekunden
     * @param piDurationType Gibt an, ob die Arbeitszeit in Minuten/Stunden/Tage oder Anzahl darstellt.
     * 
     * @return Die Dauer des Balkens in Minuten oder 0, wenn Start und Endzeitpunkt übereinstimmen.
     * 
     * @throws POExcWorkCalendarExceeded Falls nicht die gesamte Dauer vom Anfang bis Ende feststellbar ist.
     */
    public long calcDuration(long plStartMS, long plEndMS, int piDurationType)
            throws POExcWorkCalendarExceeded {
        if (LOG.isDebugEnabled()) {
            LOG.debug(Printf.format(
                    "calcDuration aufgerufen; Startzeitpunkt=%s, Endzeitpunkt=%s, Dauer-Typ=%s",
                    new String[] { String.valueOf(plStartMS), String.valueOf(plEndMS),
                            String.valueOf(piDurationType) }));
        }

        // Vergleiche, ob Ende < Anfang, tausche ggf.
        if (plStartMS == plEndMS) {
            // Equal instants return before any calendar lookup, so this case never throws.
            return 0;
        }

        long llTemp;
        long llSign;
        long llDurationInMS;

        llSign = 1;
        // The interval is put in order so that start ≤ end, and llSign keeps the original order.
        // Swapped arguments therefore give the negated duration.
        if (plStartMS > plEndMS) {
            llSign = -1;
            llTemp = plStartMS;
            plStartMS = plEndMS;
            plEndMS = llTemp;
        }

        switch (piDurationType) {
            case 0:
                long llFree = 0;
                long llEndTemp;

                // Type 0 visits every calendar day from the start's midnight up to the end, and
                // adds up getTimeBetween for the whole interval on each day.
                llEndTemp = (plStartMS / 86400000L) * 86400000L;
                while (llEndTemp < plEndMS) {
                    POWorkCalendarDay loDay = getDayObject(new Date(llEndTemp));
                    llFree += loDay.getTimeBetween(plStartMS, plEndMS);
                    llEndTemp += 86400000L;
                }
                // Milliseconds become minutes with Math.round after the sign is applied. 90,000 ms
                // gives 2, but -90,000 ms gives -1, because halves round upwards.
                return Math.round((llFree * llSign / 60e3));

            case 2:
                // bestimme anzahl der tage welche nicht in einem überlappenden Kalenderagen liegen
                // start = plStartmS, ende immer volle tage
                long llResultMillis = 0;

                // Type 2 takes the work-day number of the end (searching backwards) minus that of
                // the start (searching forwards).
                long llWorkDays = getWorkDay(plEndMS / 86400000L, false)
                        - getWorkDay(plStartMS / 86400000L, true);

                // When this is positive, the result is the rest of the start day after plStartMS,
                // plus the part of the end day before plEndMS, plus one full day for each work day
                // in between. Example: a difference of 2, start 18:00, end 06:00 gives 6 h + 6 h +
                // 24 h = 36 h, returned as 2160 minutes.
                if (llWorkDays > 0) {
                    llResultMillis += ((plStartMS / 86400000L) + 1)
                            * 86400000L - plStartMS;
                    llResultMillis += plEndMS - (plEndMS / 86400000L)
                            * 86400000L;

                    if (llWorkDays > 1) {
                        llResultMillis += (llWorkDays - 1) * 86400000L;
                    }
                }
                else {
                    // A difference of zero or less uses plain elapsed time.
                    llResultMillis = plEndMS - plStartMS;
                }
                return Math.round((llResultMillis * llSign / 60e3));

            default:
                // Other types return elapsed minutes cut toward zero, not rounded, so 119,999 ms
                // gives 1.
                llDurationInMS = (plEndMS - plStartMS) / 1000 / 60;
                return llDurationInMS * llSign;
        }
    }

    /**
     * Berechnet die Dauer eines Balkens.
     * 
     * @param plStartMS Startzeitpunkt des Balkens in Millisekunden.
     * @param plEndMS Endzeitpunkt des Balkens in Millisekunden.
     * @param piDurationType Gibt an, ob die Arbeitszeit in Minuten/Stunden/Tage oder Anzahl darstellt.
     * @param piDurationUnit Gibt an, welches Format die Dauer haben muss (Minuten/Stunden/Tage oder Anzahl)
     * @return Die Dauer des Balkens in der angegebenen Einheit.
     * 
     * @throws POExcWorkCalendarExceeded Falls nicht die gesamte Dauer vom Anfang bis Ende feststellbar ist.
     */
    public double calcDuration(long plStartMS, long plEndMS, int piDurationType, int piDurationUnit)
            throws POExcWorkCalendarExceeded {
        double ldDuration;
        // piDurationUnit only rescales the minute result: 1 divides by 60, 2 counts days, and any
        // other value returns minutes.
        switch (piDurationUnit) {
            case 1:
                ldDuration = calcDuration(plStartMS, plEndMS, piDurationType);
                // The integer minutes are divided as a double, so 90 minutes give 1.5.
                ldDuration /= 60;
                break;
            case 2:
                switch (piDurationType) {
                    case 0:
                    case 2:
                        long llSign = 1;
                        POWorkCalendarDay loStart;
                        POWorkCalendarDay loEnd;
                        // For types 0 and 2 the day count uses only the work-day numbers of the
                        // days holding the two instants, with both ends included. Example: numbers
                        // 5 and 7 give 3, and swapped arguments give -3. Two instants on the same
                        // day give 1.
                        if (plStartMS > plEndMS) {
                            llSign = -1;
                        }
                        loStart = getDayObject(new Date(plStartMS));
                        loEnd = getDayObject(new Date(plEndMS));
                        ldDuration = Math.abs(loEnd.getWorkDayNumber() - loStart.getWorkDayNumber())
                                + 1L;
                        ldDuration *= llSign;
                        break;
                    default:
                        ldDuration = calcDuration(plStartMS, plEndMS, piDurationType);
                        // Other types give minutes / 1440, so 2160 minutes become 1.5.
                        ldDuration /= 24 * 60;
                        break;

                }
                break;
            default:
                ldDuration = calcDuration(plStartMS, plEndMS, piDurationType);
                break;

        }
        return ldDuration;

    }

    /**
     * Prüft einen Zeitpunkt darauf, dass er in einer Arbeitszeit liegt und modifiziert ihn entsprechend
     * falls notwendig.
     * 
     * @param plMillis Zu prüfender Zeitpunkt in Millisekunden.
     * @param pbForward Gibt an, ob der Zeitpunkt vorwärts das nächstgelegene Arbeitszeitintervall 
     * erreichen soll (<code>true</code>) oder rückwärts (<code>false</code>).
     * @param piDurationType Gibt an, ob die Arbeitszeit in Minuten/Stunden/Tage oder Anzahl darstellt.
     * @return Den Zeitpunkt, der auf die Arbeitszeit "gemappt" wurde.
     * 
     * @throws POExcWorkCalendarExceeded
     */
    public long adjustToWorkTime(long plMillis, boolean pbForward, int piDurationType)
            throws POExcWorkCalendarExceeded {

        // Type 1 times are never mapped.
        if (piDurationType == 1) {
            return plMillis;
        }

        POWorkCalendarDay loDay = getDayObject(new Date(plMillis));

        // Den richtigen Tag setzen
        while (loDay == null || !loDay.getWorkingDay()) {
            if (loDay == null) {
                throw new POExcWorkCalendarExceeded(4020L, new Date(plMillis));
            }
            // Steps one calendar day in the chosen direction until a working day turns up. Each
            // lookup throws if it goes past the calendar.
            if (pbForward)
                loDay = getDayObject(new Date(loDay.getDate().getTime() + 86400000L));
            else
                loDay = getDayObject(new Date(loDay.getDate().getTime() - 86400000L));
        }

        // Ist der Zeitpunkt vor der Arbeitszeit?
        if (plMillis < loDay.getIntervalFrom().getTime()) {
            // A time before the working interval goes forwards to the interval start, or backwards
            // to the interval end of the previous working day.
            if (pbForward) {
                return loDay.getIntervalFrom().getTime();
            }
            else {
                // Rückwärts das Intervall des letzten Arbeitstages finden
                do {
                    // Keep stepping back until a working day is found, skipping non-working days
                    // in between.
                    loDay = getDayObject(new Date(loDay.getDate().getTime() - 86400000L));
                    if (loDay == null) {
                        throw new POExcWorkCalendarExceeded(4020L, new Date(plMillis));
                    }
                } while (!loDay.getWorkingDay());

                return loDay.getIntervalTo().getTime();
            }
        }

        // Ist der Zeitpunkt nach der Arbeitszeit?
        if (plMillis > loDay.getIntervalTo().getTime()) {
            // A time after the interval goes forwards to the start of the next working day, or
            // backwards to this interval's end.
            if (pbForward) {
                // Vorwärts das Intervall des nächsten Arbeitstages finden
                do {
                    loDay = getDayObject(new Date(loDay.getDate().getTime() + 86400000L));
                    if (loDay == null) {
                        throw new POExcWorkCalendarExceeded(4020L, new Date(plMillis));
                    }
                } while (!loDay.getWorkingDay());

                return loDay.getIntervalFrom().getTime();
            }
            else {
                return loDay.getIntervalTo().getTime();
            }
        }

        // Times inside the interval, including its exact bounds, come back unchanged. When a
        // non-working day was replaced above, plMillis lies before (forwards) or after (backwards)
        // the new day's interval, so one of the branches above applies.
        return plMillis;
    }

    public final long adjustToWorkTime(long plMillis, boolean pbForward)
            throws POExcWorkCalendarExceeded {
        // A convenience overload with duration type 0, so the time is always mapped.
        return adjustToWorkTime(plMillis, pbForward, 0);
    }

    /**
     * 
     * @param poDate
     * @param plCalendar
     * @return
     */
    public boolean isWorkDay(Date poDate, long plCalendar) {
        // A null date and any lookup error both report false, so a failure looks the same as a
        // non-working day.
        if (poDate == null) {
            return false;
        }
        try {
            // Truncating division turns the date into an epoch day number before isDateBKT is
            // asked.
            return JPOInterface.getInstance().getBufferDelegate()
                    .getWorkCalendar(plCalendar).isDateBKT(poDate.getTime() / 86400000L);
        }
        catch (Exception ex) {
            LOG.error(JPOMessages.getString("p_com_workcalender_errorDBini"), ex); //$NON-NLS-1$
            return false;
        }
    }

    /**
     * 
     * @param poDate
     * @return
     */
    public boolean isWorkDay(Date poDate) {
        return isWorkDay(poDate, JPOInterface.DEFAULT_CALENDAR);
    }

    /**
     * Takes an epoch day number directly and always asks the default calendar.
     */
    public boolean isWorkDay(long plDaySince1970) {
        try {
            return JPOInterface.getInstance().getBufferDelegate()
                    .getWorkCalendar(JPOInterface.DEFAULT_CALENDAR)
                    .isDateBKT(plDaySince1970);
        }
        catch (Exception ex) {
            LOG.error(JPOMessages.getString("p_com_workcalender_errorDBini"), ex); //$NON-NLS-1$
            return false;
        }
    }

    /**
     * Gibt den ersten Tag des Arbeitskalenders zurück.
     * Dieser Tag sollte auch der kleinste Wert für Tagesnummern sein
     *  
     * @return Tagesobjekt oder NULL bei Fehler.
     */
    public POWorkCalendarDay getFirstDay() {
        // Errors are logged and shown, then null is returned.
        try {
            return JPOInterface.getInstance().getBufferDelegate()
                    .getWorkCalendar(JPOInterface.DEFAULT_CALENDAR).getFirstDay();
        }
        catch (Exception e) {
            LOG.error("Unexpected error", e);
            JOCErrorHandler.displayException(e);
        }
        return null;
    }

    /**
     * Gibt den letzten Tag des Arbeitskalenders zurück.
     * Dieser Tag sollte auch der grösste Wert für Tagesnummern sein
     *  
     * @return Tagesobjekt oder NULL bei Fehler.
     */
    public POWorkCalendarDay getLastDay() {
        // Errors are logged and shown, then null is returned.
        try {
            return JPOInterface.getInstance().getBufferDelegate()
                    .getWorkCalendar(JPOInterface.DEFAULT_CALENDAR).getLastDay();
        }
        catch (Exception e) {
            LOG.error("Unexpected error", e);
            JOCErrorHandler.displayException(e);
        }
        return null;
    }

    /**
     * Liefert das Tagesobjekt für den angegebenen Tag.
     * 
     * @param poDate Tagesdatum
     * @return Objekt für den darin angegebenen Tag
     * @throws POExcWorkCalendarExceeded
     */
    public POWorkCalendarDay getDayObject(Date poDate) throws POExcWorkCalendarExceeded {
        // Uses the current DEFAULT_CALENDAR, which points at the virtual calendar while
        // processAsVirtualCalendar is running.
        return getDayObject(poDate, JPOInterface.DEFAULT_CALENDAR);
    }

    /**
     * A scratch Calendar in the JVM default time zone, reused to cut dates to local midnight. It
     * is only used inside the synchronized getDayObject(Date, long).
     */
    private static final Calendar DEFCAL = Calendar.getInstance();

    /**
     * Liefert das Tagesobjekt für den angegebenen Tag.
     * 
     * @param poDate Tagesdatum
     * @return Objekt für den darin angegebenen Tag
     * @throws POExcWorkCalendarExceeded
     */
    public synchronized POWorkCalendarDay getDayObject(Date poDate, long plCalendarFk)
            throws POExcWorkCalendarExceeded {

        PO2WorkCalendar2 loWorkCal;
        try {
            // Setting the time and clearing the time-of-day fields must both finish before
            // getTimeInMillis is read. That is why the method is synchronized around the shared
            // DEFCAL.
            DEFCAL.setTime(poDate);
            POWorkCalendar.setCalToDayBoundLower(DEFCAL);
            loWorkCal = JPOInterface.getInstance().getBufferDelegate().getWorkCalendar(plCalendarFk);
            return loWorkCal.getDayObject(DEFCAL.getTimeInMillis());
        }
        catch (Exception ex) {
            // Every failure, including a missing calendar, is reported as
            // POExcWorkCalendarExceeded for the original date, before it was cut to midnight.
            throw new POExcWorkCalendarExceeded(4020L, poDate);
        }
    }

    /**
     * Liefert das Tagesobjekt für den angegebenen Tag.
     *
     * @param poDate long Millisekunden 1970
     * @return Objekt für den darin angegebenen Tag oder Null
     * @throws POExcWorkCalendarExceeded
     */
    public synchronized POWorkCalendarDay getDayObject(long poDate, long plCalendarFk)
            throws POExcWorkCalendarExceeded {

        PO2WorkCalendar2 loWorkCal;
        try {

            loWorkCal = JPOInterface.getInstance().getBufferDelegate().getWorkCalendar(plCalendarFk);
            // Unlike the Date overload, the millisecond value goes to the calendar as given,
            // without being cut to midnight.
            return loWorkCal.getDayObject(poDate);

        }
        catch (Exception ex) {
            throw new POExcWorkCalendarExceeded(4020L, poDate);
        }
    }

    /**
     * Liefert alle Tagesobjekte des Kalenders, sortiert nach Datum.
     * @param plCalendarID
     * @return
     */
    public TreeMap<Long, POWorkCalendarDay> getAllDayObjects(long plCalendarID) {
        try {
            PO2WorkCalendar2 loCalen = JPOInterface.getInstance().getBufferDelegate().getWorkCalendar(plCalendarID);
            // Days are keyed by their date in milliseconds, so the map iterates in date order, and
            // a later day with the same date replaces an earlier one. A null calendar gives an
            // empty map, while any exception is rethrown unchecked.
            TreeMap<Long, POWorkCalendarDay> loReturn = new TreeMap<>();
            if (null != loCalen) {
                List<POWorkCalendarDay> loList = loCalen.getWorkCalendarDays();
                for (POWorkCalendarDay loDay : loList) {
                    loReturn.put(loDay.getDate().getTime(), loDay);
                }
            }
            return loReturn;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Liefert das Tagesobjekt gemäss seiner Nummer ab Start des Kalenders.
     * Wenn der Tag nicht vorkommt, wird eine Exception geworfen, dass
     * die Nummer nicht mehr im Arbeitskalender liegt.
     * 
     * @param plWorkDayNo Nummer des Tages, derzeit also ein Integer wert
     *
     * @return Objekt für den darin angegebenen Tag
     * @throws POExcWorkCalendarExceeded Falls Nummer nicht gefunden wurde oder im Bereich der nicht bekannten  nummern liegt
     */
    public POWorkCalendarDay getDayObject(long plWorkDayNo) throws POExcWorkCalendarExceeded {
        POWorkCalendarDay loDay = null;
        try {
            // Lookup failures are rethrown unchecked. An unknown work-day number (null) becomes
            // POExcWorkCalendarExceeded carrying that number.
            loDay = JPOInterface.getInstance().getBufferDelegate()
                    .getWorkCalendar(JPOInterface.DEFAULT_CALENDAR)
                    .getWorkDayByNo(plWorkDayNo);
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        if (null != loDay) {
            return loDay;
        }

        throw new POExcWorkCalendarExceeded(4022L, plWorkDayNo);
    }

    /**
     * Korrigiert den Zeitpunkt auf das Intervall des Arbeitskalenders.
     * 
     * @param plMillis Zeitpunkt der korrigiert werden soll, z.B. irgendwo ausserhalb des Kalenders
     *
     * @return ein Wert innerhalb des Kalenders
     */
    public long adjustToWorkCalendar(long plMillis) {

        // The allowed range runs from the first day's date to one day after the last day's date,
        // so all of the last day counts. Example: if the last day is dated D, a time at D plus 30
        // h is clamped to D plus 24 h.
        long llFirstDate = getFirstDay().getDate().getTime();
        long llLastDate = getLastDay().getDate().getTime() + 86400000L;

        if (plMillis > llLastDate) {
            return llLastDate;
        }
        else if (plMillis < llFirstDate) {
            return llFirstDate;
        }
        return plMillis;
    }

    public static void setCalToDayBoundLower(Calendar poCal) {
        // Clears the time-of-day fields in the calendar's own time zone, giving local midnight of
        // the same day.
        poCal.set(Calendar.HOUR_OF_DAY, 0);
        poCal.set(Calendar.MINUTE, 0);
        poCal.set(Calendar.SECOND, 0);
        poCal.set(Calendar.MILLISECOND, 0);
    }

    public static void setCalToDayBoundUpper(Calendar poCal) {
        poCal.set(Calendar.MINUTE, 0);
        poCal.set(Calendar.SECOND, 0);
        poCal.set(Calendar.MILLISECOND, 0);
        // HOUR_OF_DAY is set last, after the lower fields are cleared. With a lenient Calendar,
        // the default, hour 24 resolves to midnight at the start of the next day when the time is
        // next computed.
        poCal.set(Calendar.HOUR_OF_DAY, 24);

    }

    /**
     * Setzt ein Datum so nach hinten, das es der Beginn des Tages wird.
     * 
     * @param poDateToSetBack Datum welches nach davorliegender Mitternacht zurückgesetzt wird
     *
     * @return Date steht der Wert der entsteht, wenn man die Stunden ,Minuten, Sekunden etc. löscht
     */
    public static Date setBackToMidnight(Date poDateToSetBack) {
        // A new GregorianCalendar in the JVM default time zone, so the result is local midnight,
        // while the epoch-day arithmetic elsewhere in this class cuts at UTC midnight.
        GregorianCalendar loCalendar = new GregorianCalendar();
        loCalendar.setTime(poDateToSetBack);
        loCalendar.set(Calendar.HOUR_OF_DAY, 0);
        loCalendar.set(Calendar.MINUTE, 0);
        loCalendar.set(Calendar.SECOND, 0);
        loCalendar.set(Calendar.MILLISECOND, 0);
        return loCalendar.getTime();
    }

    /**
     * Setzt ein Datum auf das nächste Ende des Tages.
     *
     * @param poDateToSetForward Date
     * @return Date
     */
    public static Date setForwardToMidnight(Date poDateToSetForward) {
        GregorianCalendar loCalendar = new GregorianCalendar();
        loCalendar.setTime(poDateToSetForward);
        // Moves to the last millisecond of the same local day, 23:59:59.999, not to the next
        // midnight.
        loCalendar.set(Calendar.HOUR_OF_DAY, 23);
        loCalendar.set(Calendar.MINUTE, 59);
        loCalendar.set(Calendar.SECOND, 59);
        loCalendar.set(Calendar.MILLISECOND, 999);
        return loCalendar.getTime();

    }

    public static Calendar getDayForWeekInYear(Date poDayToGetWeekInYear) {
        GregorianCalendar loCalendar = new GregorianCalendar();
        loCalendar.setTime(poDayToGetWeekInYear);
        // Week numbers follow the default locale's first-day-of-week and minimal-days settings of
        // GregorianCalendar.
        int liWeekNo = loCalendar.get(Calendar.WEEK_OF_YEAR);

        /* Woche 1 kann bereits im Dezember des Vorjahres beginnen,
         * Woche 52/53 kann noch in den Januar reichen. Der Kalender wird
         * in diesen Fällen in das Jahr geschoben, zu dem die Woche gehört.
         */

        if (liWeekNo == 1) {
            // Calendar.MONTH counts from zero, so 11 is December: a December date in week 1 moves
            // to 1 January of the next year. Day-of-year is set before the year is raised.
            if (loCalendar.get(Calendar.MONTH) >= 11) {
                // Jetzt auf den 1. des Neuen Jahres weiterschalten                    
                loCalendar.set(Calendar.DAY_OF_YEAR, 1);
                loCalendar.set(Calendar.YEAR, loCalendar.get(Calendar.YEAR) + 1);
            }

        }
        else {
            // A January date in week 52 or 53 moves back by its day-of-year and lands on 31
            // December of the year before. Example: 2 January has day-of-year 2, and going back 2
            // days gives 31 December.
            if (liWeekNo >= 52) {
                if (loCalendar.get(Calendar.MONTH) == 0) {
                    // auf den letzten Tag des Vorjahres zurücksetzen
                    loCalendar.add(Calendar.DAY_OF_YEAR, -loCalendar.get(Calendar.DAY_OF_YEAR));
                }
            }
        }
        // The calendar is only moved in these two cases; otherwise it still holds the given date.
        return loCalendar;
    }

    public static Calendar toCalendar(Date poDate) {
        return toCalendar(poDate.getTime());
    }

    public static Calendar toCalendar(long poDate) {
        // A new Calendar in the default time zone and locale, set to the given milliseconds.
        Calendar loCal = Calendar.getInstance();
        loCal.setTimeInMillis(poDate);
        return loCal;
    }

    public <T> T processAsVirtualCalendar(JPOInterfaceProcess proc, Supplier<T> call)
            throws Exception {
        // The system calendar ID is read before the switch. The finally block always sets
        // DEFAULT_CALENDAR back to it, even when call throws, whatever value was in force before.
        long sysCal = JPOInterface.getInstance().getBeanAccess().getCalendarManager()
                .getSystemCalendar().getID();
        try {
            // calculateVirtualCalendar only switches DEFAULT_CALENDAR when the virtual-calendar
            // property is on; otherwise call runs against the current calendar.
            this.calculateVirtualCalendar((JPOInterfaceProject) proc.getProjectRef());
            T retval = call.get();
            return retval;
        }
        finally {
            JPOInterface.DEFAULT_CALENDAR = sysCal;
        }
    }

    public void processAsVirtualCalendar(JPOInterfaceProcess proc, Runnable call)
            throws Exception {
        long sysCal = JPOInterface.getInstance().getBeanAccess().getCalendarManager()
                .getSystemCalendar().getID();
        try {
            this.calculateVirtualCalendar((JPOInterfaceProject) proc.getProjectRef());
            // Same switch-run-reset order as the Supplier overload, for calls with no result.
            call.run();
        }
        finally {
            JPOInterface.DEFAULT_CALENDAR = sysCal;
        }
    }

    public void calculateVirtualCalendar(JPOInterfaceProject proc) {
        // Does nothing unless POP_USE_VIRTUAL_CALENDAR is set.
        boolean active = JPOInterface.getPropertyInstance()
                .get(POApplicationProperties.POP_USE_VIRTUAL_CALENDAR).getBoolValue();
        if (!active) {
            return;
        }
        Set<JPOInterfaceResource> resources = proc.getAllResources();
        // The source calendar is read through DEFAULT_CALENDAR before setVirtualCalendar changes
        // it at the end.
        PO2WorkCalendar2 systemCalendar = JPOInterface.getInstance().getAppExtension()
                .getWorkCalendar()
                .getWorkCalendar(JPOInterface.DEFAULT_CALENDAR);

        // A deep copy made by serialization, so changing its days leaves the buffered calendar
        // untouched.
        PO2WorkCalendar2 clone = (PO2WorkCalendar2) SerializationUtils.clone(systemCalendar);
        // Work-day numbers are given out again from 1, in the order of the clone's day list. Only
        // working days count, including days turned into working days below.
        int dayNumber = 1;
        for (POWorkCalendarDay day : clone.getWorkCalendarDays()) {
            if (!day.getWorkingDay()) {
                for (JPOInterfaceResource res : resources) {
                    // A non-working day becomes a working day as soon as any resource of the
                    // project has capacity on its epoch day number. The second check stops the
                    // remaining resources from doing it again.
                    if (res.getCapacity((day.getDate().getTime() / 86400000L)) > 0
                            && !day.getWorkingDay()) {

                        POWorkCalendar cal = JPOInterface.getInstance().getAppExtension()
                                .getWorkCalendar();
                        try {
                            // The working hours come from the next working day of the default
                            // calendar: its interval's time of day (milliseconds modulo one day)
                            // is added to this day's midnight. Example: an intervalFrom at 08:00
                            // UTC gives this day an interval starting at its own 08:00 UTC.
                            POWorkCalendarDay dayObject = cal
                                    .getDayObject(cal.getWorkDay(day.getDate().getTime()
                                            / 86400000L, true));
                            day.setIntervalFrom(new Date((day.getDate().getTime()
                                    / 86400000L) * 86400000L
                                    + dayObject.getIntervalFrom().getTime() % 86400000L));
                            day.setIntervalTo(new Date((day.getDate().getTime()
                                    / 86400000L) * 86400000L
                                    + dayObject.getIntervalTo().getTime() % 86400000L));
                            day.setWorkingDay(true);
                        }
                        catch (POExcWorkCalendarExceeded poExcWorkCalendarExceeded) {
                            // If no next working day is found, the error is printed and the day
                            // stays non-working, so the next resource with capacity tries again.
                            poExcWorkCalendarExceeded.printStackTrace();
                        }

                    }
                }
            }
            if (day.getWorkingDay()) {
                // Working days, old or newly turned, get the next running number.
                day.setWorkDayNumber(dayNumber++);
            }
        }
        // The changed list is passed back through setWorkCalendarDays before the clone is put in
        // place.
        clone.setWorkCalendarDays(clone.getWorkCalendarDays());
        this.setVirtualCalendar(clone);

    }

    public void setVirtualCalendar(PO2WorkCalendar2 clone) {
        // Changes the global DEFAULT_CALENDAR for every later default-calendar call until someone
        // resets it, as processAsVirtualCalendar does in its finally block.
        JPOInterface.DEFAULT_CALENDAR = -99;
        JPOInterface.getInstance().getBufferDelegate().setVirtualCalendar(clone);
    }

    /**
     * Liefert den letzten Arbeitstag der Woche, in der sich der Starttag befindet.
     * @param startDay
     * @return
     * @throws POExcWorkCalendarExceeded
     */
    public POWorkCalendarDay getLastWorkingDayInWeek(POWorkCalendarDay startDay)
            throws POExcWorkCalendarExceeded {
        // Same as the two-argument form, with no upper limit.
        return getLastWorkingDayInWeek(startDay, null);
    }

    public POWorkCalendarDay getLastWorkingDayInMonth(POWorkCalendarDay startDay)
            throws POExcWorkCalendarExceeded {
        // Same as the two-argument form, with no upper limit.
        return getLastWorkingDayInMonth(startDay, null);
    }

    /**
     * Liefert den letzten Arbeitstag des Monats, in dem sich der Starttag befindet.
     *
     * @param startDay - Tag, zu dessen Monat das Ende ermittelt werden soll
     * @param max - wenn nicht Null, Maximum das zurückgegeben wird.
     * @return letzter Arbeitstag des Monats (oder max).
     *
     * @throws POExcWorkCalendarExceeded
     */
    public POWorkCalendarDay getLastWorkingDayInMonth(POWorkCalendarDay startDay,
            POWorkCalendarDay max)
            throws POExcWorkCalendarExceeded {

        // The month's last calendar day is mapped to a working day with getDayObject(date, false),
        // searching backwards. A month ending on a non-working day therefore yields an earlier
        // day.
        Calendar calendar = startDay.toCalendar();
        calendar.setTime(startDay.getDate());
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        POWorkCalendarDay dayObject = getDayObject(calendar.getTime(), false);

        // max caps the result by work-day number: if max comes earlier, it is returned instead.
        if ((null != max) && (max.getWorkDayNumber() < dayObject.getWorkDayNumber())) {
            return max;
        }
        return dayObject;
    }

    /**
     * Liefert den letzten Arbeitstag der Woche, in der sich der Starttag befindet.
     * 
     * @param startDay - Tag der Woche, an welchem die Berechnung erfolgen soll.
     * @param max - wenn nicht Null, maximum das zurückgegeben wird.
     * @return letzter Arbeitstag der Woche (oder max).
     * 
     * @throws POExcWorkCalendarExceeded
     */
    public POWorkCalendarDay getLastWorkingDayInWeek(POWorkCalendarDay startDay,
            POWorkCalendarDay max)
            throws POExcWorkCalendarExceeded {
        Calendar calendar = startDay.toCalendar();
        calendar.setTime(startDay.getDate());

        // Setting DAY_OF_WEEK keeps the calendar in the same week as its first-day-of-week setting
        // defines it. Which Sunday this gives therefore depends on the Calendar from
        // startDay.toCalendar(). That Sunday is then mapped backwards to a working day.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

        POWorkCalendarDay dayObject = getDayObject(calendar.getTime(), false);

        // As in the month variant, an earlier max wins by work-day number.
        if ((null != max) && (max.getWorkDayNumber() < dayObject.getWorkDayNumber())) {
            return max;
        }
        return dayObject;

    }

    /**
     * Liefert den ersten Arbeitstag des Monats, in dem sich der Starttag befindet.
     * 
     * @param startDay
     * @return (ggf. erster) Arbeitstag dieses Monats
     * @throws POExcWorkCalendarExceeded
     */
    public POWorkCalendarDay getFirstWorkingDayInMonth(POWorkCalendarDay startDay)
            throws POExcWorkCalendarExceeded {
        Calendar calendar = startDay.toCalendar();
        calendar.setTime(startDay.getDate());
        // From the first of the month the search runs forwards, so a non-working first day yields
        // the next working day, which may be in the following month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        return getDayObject(calendar.getTime(), true);
    }

    /**
     * Liefert den ersten Arbeitstag der Woche, in der sich der Starttag befindet.
     * 
     * @param startDay
     * @return erster Arbeitstag ab Montag dieser Woche
     * @throws POExcWorkCalendarExceeded
     */
    public POWorkCalendarDay getFirstDayInWeek(POWorkCalendarDay startDay)
            throws POExcWorkCalendarExceeded {
        Calendar calendar = startDay.toCalendar();
        calendar.setTime(startDay.getDate());

        // The same week definition applies here; the Monday is mapped forwards to a working day.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return getDayObject(calendar.getTime(), true);
    }

    public List<POWorkCalendarDay> getDaysInRange(Calendar startDate, Calendar endDate)
            throws POExcWorkCalendarExceeded {
        // Converts both Calendars to Dates and walks the default calendar.
        return getDaysInRange(startDate.getTime(), endDate.getTime());
    }

    public List<POWorkCalendarDay> getDaysInRange(Date startDate, Date endDate)
            throws POExcWorkCalendarExceeded {
        List<POWorkCalendarDay> ret = new ArrayList<>();
        // Both ends are included and each step is 24 h. A start after the end gives an empty list,
        // and Monday 00:00 to Wednesday 00:00 gives 3 day objects. Any day outside the calendar
        // stops the walk with the exception.
        while (startDate.getTime() <= endDate.getTime()) {
            ret.add(getDayObject(startDate));
            // A new Date is made at each step, so the caller's startDate object is not changed.
            startDate = new Date(startDate.getTime() + 86400000L);
        }
        return ret;

    }

    public List<POWorkCalendarDay> getDaysInRange(Calendar startDate, Calendar endDate,
            long calendarFk) throws POExcWorkCalendarExceeded {
        // Converts both Calendars to Dates and walks the given calendar.
        return getDaysInRange(startDate.getTime(), endDate.getTime(), calendarFk);
    }

    public List<POWorkCalendarDay> getDaysInRange(Date startDate, Date endDate, long calendarFk)
            throws POExcWorkCalendarExceeded {
        List<POWorkCalendarDay> ret = new ArrayList<>();

        // The same walk as the two-argument version, but each day is looked up in calendarFk
        // instead of the default calendar.
        while (startDate.getTime() <= endDate.getTime()) {
            ret.add(getDayObject(startDate, calendarFk));
            startDate = new Date(startDate.getTime() + 86400000L);
        }
        return ret;

    }
}
