/*
 * Maps one row of T_RES as a JPA entity holding the id, short name, long name and mail address.
 * Each value is read and written through its getter, because the mapping annotations sit on the
 * getters. New ids come one at a time from the counter row in T_ID whose key is T_RES.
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

/**
 * Eine Ressource als JPA-Entität (Tabelle T_RES).
 */
@Entity
@Table(name = "T_RES")
public class PO2Resource2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mlID;
    private String mstrShortName;
    private String mstrLongName;
    private String mstrEmailTo;

    /**
     * With allocationSize 1, each persisted resource takes the next single value from the T_RES
     * row in T_ID, so ids of consecutive inserts follow each other without gaps from
     * preallocation.
     */
    @Id
    @TableGenerator(
        allocationSize = 1,
        table = "T_ID",
        initialValue = 1,
        valueColumnName = "ACT_ID",
        pkColumnName = "TNAME_ID",
        pkColumnValue = "T_RES",
        name = "next_id_res")
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "next_id_res")
    @Column(name = "RES_ID")
    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }

    @Column(name = "SHORT_NAME")
    public String getShortName() {
        return mstrShortName;
    }

    public void setShortName(String pstrShortName) {
        mstrShortName = pstrShortName;
    }

    @Column(name = "LONG_NAME")
    public String getLongName() {
        return mstrLongName;
    }

    public void setLongName(String pstrLongName) {
        mstrLongName = pstrLongName;
    }

    /**
     * Mail-Adresse der Ressource (Exchange-Abgleich), null oder leer ohne Adresse.
     */
    @Column(name = "EMAIL_TO")
    public String getEmailTo() {
        return mstrEmailTo;
    }

    public void setEmailTo(String pstrEmailTo) {
        mstrEmailTo = pstrEmailTo;
    }

    @Override
    public String toString() {
        // Short name, two spaces, then the id: short name "ABC" with id 42 gives "ABC  42", and a
        // resource without a short name shows as "null  42".
        return mstrShortName + "  " + mlID;
    }
}
