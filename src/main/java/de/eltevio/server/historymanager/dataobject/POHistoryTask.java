/*
 * Maps one row of the task history table as an entity keyed by task ID and transaction ID
 * together. equals and hashCode use exactly those two values, so rows with the same key compare
 * equal whatever their project or action.
 */
package de.eltevio.server.historymanager.dataobject;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Eine Zeile der Vorgangs-History (Tabelle T_TASK_HISTORY): welcher Vorgang (TASK_ID) in welcher
 * Transaktion (LOG_XID) wie (LOG_ACTION, z.B. 'D' = gelöscht) protokolliert wurde. Die
 * Projektzeile hat TASK_ID = PROJECT_FK. Schlüssel sind TASK_ID und LOG_XID zusammen.
 */
@Entity
@Table(name = "T_TASK_HISTORY")
public class POHistoryTask implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mlTaskID;
    private long mlLogXID;
    /**
     * Boxed so that a row without a project foreign key maps to null instead of 0.
     */
    private Long moProjectFK;
    private String mstrLogAction;

    /**
     * Together with LOG_XID below, this forms the composite key, so one task can appear once for
     * each logging transaction.
     */
    @Id
    @Column(name = "TASK_ID")
    public long getTaskID() {
        return mlTaskID;
    }

    public void setTaskID(long plTaskID) {
        mlTaskID = plTaskID;
    }

    @Id
    @Column(name = "LOG_XID")
    public long getLogXID() {
        return mlLogXID;
    }

    public void setLogXID(long plLogXID) {
        mlLogXID = plLogXID;
    }

    @Column(name = "PROJECT_FK")
    public Long getProjectFK() {
        return moProjectFK;
    }

    public void setProjectFK(Long poProjectFK) {
        moProjectFK = poProjectFK;
    }

    @Column(name = "LOG_ACTION", length = 1)
    public String getLogAction() {
        return mstrLogAction;
    }

    public void setLogAction(String pstrLogAction) {
        mstrLogAction = pstrLogAction;
    }

    @Override
    public boolean equals(Object poOther) {
        // Also returns false for null, because instanceof fails on null.
        if (!(poOther instanceof POHistoryTask)) {
            return false;
        }
        POHistoryTask loOther = (POHistoryTask) poOther;
        return mlTaskID == loOther.mlTaskID && mlLogXID == loOther.mlLogXID;
    }

    @Override
    public int hashCode() {
        // Hashes the same two key fields that equals compares, so equal rows always get equal hash
        // codes.
        return Objects.hash(mlTaskID, mlLogXID);
    }
}
