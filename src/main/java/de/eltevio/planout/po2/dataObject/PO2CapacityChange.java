/*
 * JPA entity for T_CAPACITY_CHANGE, mapped through its getters, linking a resource and a calendar
 * day by plain foreign key numbers. The rule of one active change per day is not kept here:
 * setActive changes this row only, while PO2CapacityChangeDay.activateCapacityChange switches the
 * others off.
 */
package de.eltevio.planout.po2.dataObject;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.hibernate.annotations.Type;

/**
 * Eine Kapazitätsänderung einer Ressource (RES_FK) an einem Kalendertag (CALENDAR_DAY_FK auf
 * POWORKCALENDARDAY) mit ihrem Grund (CHANGE_TYPE, z.B. Urlaub); je Tag ist höchstens eine
 * Änderung aktiv. Tabelle T_CAPACITY_CHANGE.
 */
@Entity
@Table(name = "T_CAPACITY_CHANGE")
public class PO2CapacityChange implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Without its own equals, PO2CapacityChangeDay compares changes by identity, so a copy made by
     * its clone counts as a different change even with the same ID.
     */
    private long mlID;
    private long mlResourceFK;
    private long mlCalendarDayFK;
    private boolean mbActive;
    private String mstrChangeType;

    /**
     * Keys come from the T_CAPACITY_CHANGE row of T_ID, one value per insert.
     */
    @Id
    @TableGenerator(
        allocationSize = 1,
        table = "T_ID",
        initialValue = 1,
        valueColumnName = "ACT_ID",
        pkColumnName = "TNAME_ID",
        pkColumnValue = "T_CAPACITY_CHANGE",
        name = "next_id_capacity_change")
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "next_id_capacity_change")
    @Column(name = "CAPACITY_CHANGE_ID")
    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }

    @Column(name = "RES_FK")
    public long getResourceFK() {
        return mlResourceFK;
    }

    public void setResourceFK(long plResourceFK) {
        mlResourceFK = plResourceFK;
    }

    @Column(name = "CALENDAR_DAY_FK")
    public long getCalendarDayFK() {
        return mlCalendarDayFK;
    }

    public void setCalendarDayFK(long plCalendarDayFK) {
        mlCalendarDayFK = plCalendarDayFK;
    }

    /**
     * Hibernate's numeric_boolean type stores the flag as a number, 1 for true and 0 for false.
     */
    @Column(name = "ACTIVE")
    @Type(type = "numeric_boolean")
    public boolean isActive() {
        return mbActive;
    }

    public void setActive(boolean pbActive) {
        mbActive = pbActive;
    }

    /**
     * Grund der Änderung als Text (z.B. der Text von "str_Urlaub").
     */
    @Column(name = "CHANGE_TYPE")
    public String getChangeType() {
        return mstrChangeType;
    }

    public void setChangeType(String pstrChangeType) {
        mstrChangeType = pstrChangeType;
    }
}
