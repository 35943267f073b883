package de.eltevio.planout.common.dataObject;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.TableGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

/**
 * Ein Tag eines Arbeitskalenders ({@link de.eltevio.planout.po2.dataObject.PO2WorkCalendar2}) als
 * JPA-Entität (Tabelle POWORKCALENDARDAY): Datum (Tagesbeginn), ob Arbeitstag, das
 * Arbeitszeitintervall von/bis und die laufende Nummer unter den Arbeitstagen des Kalenders.
 * Die getTime...-Methoden liefern die Arbeitszeit dieses Tages in Millisekunden; ein Tag, der kein
 * Arbeitstag ist, hat keine.
 */
@Entity
public class POWorkCalendarDay implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mlID;
    private Date moDate;
    private Date moIntervalFrom;
    private Date moIntervalTo;
    private boolean mbWorkingDay;
    private int miWorkDayNumber;

    @Id
    @TableGenerator(
        allocationSize = 1,
        table = "T_ID",
        initialValue = 1,
        valueColumnName = "ACT_ID",
        pkColumnName = "TNAME_ID",
        pkColumnValue = "POWORKCALENDARDAY",
        name = "next_id_workcalendar_day")
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "next_id_workcalendar_day")
    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }

    /**
     * Datum des Tages (Tagesbeginn). Spalte CALENDARDATE, weil DATE in Derby reserviert ist.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "CALENDARDATE")
    public Date getDate() {
        return moDate;
    }

    public void setDate(Date poDate) {
        moDate = poDate;
    }

    /**
     * Beginn der Arbeitszeit an diesem Tag.
     */
    @Temporal(TemporalType.TIMESTAMP)
    public Date getIntervalFrom() {
        return moIntervalFrom;
    }

    public void setIntervalFrom(Date poIntervalFrom) {
        moIntervalFrom = poIntervalFrom;
    }

    /**
     * Ende der Arbeitszeit an diesem Tag.
     */
    @Temporal(TemporalType.TIMESTAMP)
    public Date getIntervalTo() {
        return moIntervalTo;
    }

    public void setIntervalTo(Date poIntervalTo) {
        moIntervalTo = poIntervalTo;
    }

    @Type(type = "numeric_boolean")
    public boolean getWorkingDay() {
        return mbWorkingDay;
    }

    public void setWorkingDay(boolean pbWorkingDay) {
        mbWorkingDay = pbWorkingDay;
    }

    /**
     * Laufende Nummer unter den Arbeitstagen des Kalenders (ab 1).
     */
    public int getWorkDayNumber() {
        return miWorkDayNumber;
    }

    public void setWorkDayNumber(int piWorkDayNumber) {
        miWorkDayNumber = piWorkDayNumber;
    }

    /**
     * Arbeitszeit dieses Tages innerhalb von [plFrom, plTo] in Millisekunden, 0 wenn kein
     * Arbeitstag oder ohne Intervall.
     */
    public long getTimeBetween(long plFrom, long plTo) {
        if (!mbWorkingDay || null == moIntervalFrom || null == moIntervalTo) {
            return 0;
        }
        long llFrom = Math.max(plFrom, moIntervalFrom.getTime());
        long llTo = Math.min(plTo, moIntervalTo.getTime());
        return Math.max(0, llTo - llFrom);
    }

    /**
     * Arbeitszeit dieses Tages nach dem Zeitpunkt plMillis in Millisekunden.
     */
    public long getTimeAfter(long plMillis) {
        return getTimeBetween(plMillis, Long.MAX_VALUE);
    }

    /**
     * Arbeitszeit dieses Tages vor dem Zeitpunkt plMillis in Millisekunden.
     */
    public long getTimeBefore(long plMillis) {
        return getTimeBetween(Long.MIN_VALUE, plMillis);
    }

    /**
     * Ein neuer Calendar (Standard-Zeitzone), gesetzt auf das Datum des Tages.
     */
    public Calendar toCalendar() {
        Calendar loCal = Calendar.getInstance();
        loCal.setTime(moDate);
        return loCal;
    }
}
