/*
 * JPA entity for rows of T_BURDON. Because the mapping annotations sit on the getters, the
 * persistence provider reads and writes through the getter and setter pairs, not the fields. The
 * assignment is held as a plain foreign key number, so loading a row fetches no assignment object.
 */
package de.eltevio.planout.po2.dataObject;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Eine Belastung als JPA-Entität (Tabelle T_BURDON): der Aufwand einer Ressourcen-Zuordnung
 * (TASK_RES_FK auf T_TASK_RES) ab einem Zeitpunkt.
 */
@Entity
@Table(name = "T_BURDON")
public class PO2BurdenElement2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mlID;
    private long mlTaskResFK;
    private Date moIntervalFrom;
    private long mlBurdon;

    /**
     * The key comes from the T_BURDON row of table T_ID (column ACT_ID); with allocationSize 1
     * each insert takes the next single value and no block is reserved.
     */
    @Id
    @TableGenerator(
        allocationSize = 1,
        table = "T_ID",
        initialValue = 1,
        valueColumnName = "ACT_ID",
        pkColumnName = "TNAME_ID",
        pkColumnValue = "T_BURDON",
        name = "next_id_burdon")
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "next_id_burdon")
    @Column(name = "BURDON_ID")
    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }

    @Column(name = "TASK_RES_FK")
    public long getTaskResFK() {
        return mlTaskResFK;
    }

    public void setTaskResFK(long plTaskResFK) {
        mlTaskResFK = plTaskResFK;
    }

    /**
     * Stored as a timestamp, so the time of day is kept along with the date.
     */
    @Column(name = "INTERVAL_FROM")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getIntervalFrom() {
        return moIntervalFrom;
    }

    public void setIntervalFrom(Date poIntervalFrom) {
        moIntervalFrom = poIntervalFrom;
    }

    @Column(name = "BURDON")
    public long getBurdon() {
        return mlBurdon;
    }

    public void setBurdon(long plBurdon) {
        mlBurdon = plBurdon;
    }
}
