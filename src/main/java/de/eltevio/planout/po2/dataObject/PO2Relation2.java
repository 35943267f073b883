/*
 * Maps one row of T_TASK_LINK as a JPA entity: a link from a predecessor task to a successor task.
 * All access goes through the getters, because the mapping annotations sit on them. The primary
 * key comes from the shared id table T_ID, in the row keyed T_TASK_LINK. Both task ends are stored
 * as plain ids, not associations, so loading a link never loads the tasks.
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
 * Verknüpfung zweier Vorgänge (Vorgänger FROM_TASK_FK, Nachfolger TO_TASK_FK), Tabelle
 * T_TASK_LINK.
 */
@Entity
@Table(name = "T_TASK_LINK")
public class PO2Relation2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mlID;
    private long mlFromTask;
    private long mlToTask;

    /**
     * allocationSize 1 means each new link takes exactly one value from the T_TASK_LINK counter in
     * T_ID, with no block of ids reserved in memory.
     */
    @Id
    @TableGenerator(
        allocationSize = 1,
        table = "T_ID",
        initialValue = 1,
        valueColumnName = "ACT_ID",
        pkColumnName = "TNAME_ID",
        pkColumnValue = "T_TASK_LINK",
        name = "next_id_task_link")
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "next_id_task_link")
    @Column(name = "TASK_LINK_ID")
    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }

    @Column(name = "FROM_TASK_FK")
    public long getFromTask() {
        return mlFromTask;
    }

    public void setFromTask(long plFromTask) {
        mlFromTask = plFromTask;
    }

    @Column(name = "TO_TASK_FK")
    public long getToTask() {
        return mlToTask;
    }

    public void setToTask(long plToTask) {
        mlToTask = plToTask;
    }
}
