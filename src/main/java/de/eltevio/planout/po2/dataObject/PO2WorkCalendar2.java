package de.eltevio.planout.po2.dataObject;

import de.eltevio.planout.common.dataObject.POWorkCalendarDay;

import java.io.Serializable;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;

/**
 * Ein Arbeitskalender als JPA-Entität (Tabelle PO2WORKCALENDAR2, seine Tage in POWORKCALENDARDAY
 * mit CALENDARFK). Tage werden über ihre Tagesnummer (Tage seit 1970, Datum in der
 * Standard-Zeitzone) oder ihre Arbeitstagsnummer gefunden; den Index dazu baut der erste Zugriff
 * auf, setWorkCalendarDays verwirft ihn.
 *
 * @see de.eltevio.planout.common.dataObject.POWorkCalendar
 */
@Entity
public class PO2WorkCalendar2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mlID;
    private boolean mbSystemCalendar;
    private List<POWorkCalendarDay> moWorkCalendarDays = new ArrayList<>();

    /** Index über die Tage, null bis zum ersten Zugriff */
    private transient volatile POIndex moIndex;

    /**
     * Tage nach Tagesnummer, Arbeitstage nach Tagesnummer und nach Arbeitstagsnummer.
     */
    private static final class POIndex {
        final TreeMap<Long, POWorkCalendarDay> moDays = new TreeMap<>();
        final TreeMap<Long, POWorkCalendarDay> moWorkDays = new TreeMap<>();
        final Map<Long, POWorkCalendarDay> moWorkDaysByNo = new HashMap<>();
    }

    @Id
    @TableGenerator(
        allocationSize = 1,
        table = "T_ID",
        initialValue = 1,
        valueColumnName = "ACT_ID",
        pkColumnName = "TNAME_ID",
        pkColumnValue = "PO2WORKCALENDAR2",
        name = "next_id_workcalendar")
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "next_id_workcalendar")
    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }

    /**
     * true für den Systemkalender, mit dem gerechnet wird, solange kein anderer gewählt ist.
     */
    @Type(type = "numeric_boolean")
    public boolean isSystemCalendar() {
        return mbSystemCalendar;
    }

    public void setSystemCalendar(boolean pbSystemCalendar) {
        mbSystemCalendar = pbSystemCalendar;
    }

    /**
     * Die Tage des Kalenders, nach Datum sortiert.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @JoinColumn(name = "CALENDARFK")
    @OrderBy("date")
    public List<POWorkCalendarDay> getWorkCalendarDays() {
        return moWorkCalendarDays;
    }

    /**
     * Setzt die Tage; auch nach Änderungen an den Tagen aufzurufen, damit der Index neu entsteht.
     */
    public void setWorkCalendarDays(List<POWorkCalendarDay> poDays) {
        moWorkCalendarDays = poDays;
        moIndex = null;
    }

    private POIndex index() {
        POIndex loIndex = moIndex;
        if (null == loIndex) {
            loIndex = new POIndex();
            ZoneId loZone = ZoneId.systemDefault();
            for (POWorkCalendarDay loDay : moWorkCalendarDays) {
                long llDay = Instant.ofEpochMilli(loDay.getDate().getTime()).atZone(loZone).toLocalDate().toEpochDay();
                loIndex.moDays.put(llDay, loDay);
                if (loDay.getWorkingDay()) {
                    loIndex.moWorkDays.put(llDay, loDay);
                    loIndex.moWorkDaysByNo.put((long) loDay.getWorkDayNumber(), loDay);
                }
            }
            moIndex = loIndex;
        }
        return loIndex;
    }

    /**
     * Der Tag, in dem der Zeitpunkt liegt (Standard-Zeitzone).
     *
     * @param plMillis Millisekunden seit 1970
     * @return Tagesobjekt, null wenn der Tag nicht im Kalender liegt
     */
    public POWorkCalendarDay getDayObject(long plMillis) {
        long llDay = Instant.ofEpochMilli(plMillis).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
        return index().moDays.get(llDay);
    }

    /**
     * Arbeitstagsnummer des Tages oder, wenn er kein Arbeitstag ist, des nächsten Arbeitstages
     * danach bzw. (pbBackward) davor.
     *
     * @param plDaysSince1970 Tagesnummer
     * @param pbBackward true: rückwärts suchen, false: vorwärts
     * @return Arbeitstagsnummer, -1 wenn der Tag ausserhalb des Kalenders liegt oder in der
     *         Richtung kein Arbeitstag mehr kommt
     */
    public long getWorkDayNumber(long plDaysSince1970, boolean pbBackward) {
        POIndex loIndex = index();
        if (loIndex.moDays.isEmpty() || plDaysSince1970 < loIndex.moDays.firstKey()
                || plDaysSince1970 > loIndex.moDays.lastKey()) {
            return -1;
        }
        Map.Entry<Long, POWorkCalendarDay> loEntry = pbBackward
                ? loIndex.moWorkDays.floorEntry(plDaysSince1970)
                : loIndex.moWorkDays.ceilingEntry(plDaysSince1970);
        return null == loEntry ? -1 : loEntry.getValue().getWorkDayNumber();
    }

    /**
     * Der Arbeitstag mit dieser Arbeitstagsnummer, null wenn es ihn nicht gibt.
     */
    public POWorkCalendarDay getWorkDayByNo(long plWorkDayNo) {
        return index().moWorkDaysByNo.get(plWorkDayNo);
    }

    /**
     * Datum (Millisekunden) des Arbeitstages mit dieser Arbeitstagsnummer, -1 wenn es ihn nicht
     * gibt.
     */
    public long getWorkcalendarDate(long plWorkDayNo) {
        POWorkCalendarDay loDay = getWorkDayByNo(plWorkDayNo);
        return null == loDay ? -1 : loDay.getDate().getTime();
    }

    /**
     * true, wenn der Tag mit der Tagesnummer (Tage seit 1970) im Kalender liegt und ein
     * Arbeitstag ist.
     */
    public boolean isDateBKT(long plDaysSince1970) {
        POWorkCalendarDay loDay = index().moDays.get(plDaysSince1970);
        return null != loDay && loDay.getWorkingDay();
    }

    /**
     * Der früheste Tag des Kalenders, null wenn er keine Tage hat.
     */
    @Transient
    public POWorkCalendarDay getFirstDay() {
        Map.Entry<Long, POWorkCalendarDay> loEntry = index().moDays.firstEntry();
        return null == loEntry ? null : loEntry.getValue();
    }

    /**
     * Der späteste Tag des Kalenders, null wenn er keine Tage hat.
     */
    @Transient
    public POWorkCalendarDay getLastDay() {
        Map.Entry<Long, POWorkCalendarDay> loEntry = index().moDays.lastEntry();
        return null == loEntry ? null : loEntry.getValue();
    }
}
