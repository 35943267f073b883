/*
 * Maps a group of work calendars as a JPA entity that holds only its id; without @Table, the table
 * name follows the entity name. New ids come one at a time from the PO2WORKCALENDARGROUP counter
 * row in T_ID.
 */
package de.eltevio.planout.po2.dataObject;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.TableGenerator;

/**
 * Eine Gruppe von Arbeitskalendern als JPA-Entität (Tabelle PO2WORKCALENDARGROUP).
 */
@Entity
public class PO2WorkCalendarGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mlID;

    @Id
    @TableGenerator(
        allocationSize = 1,
        table = "T_ID",
        initialValue = 1,
        valueColumnName = "ACT_ID",
        pkColumnName = "TNAME_ID",
        pkColumnValue = "PO2WORKCALENDARGROUP",
        name = "next_id_workcalendar_group")
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "next_id_workcalendar_group")
    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }
}
