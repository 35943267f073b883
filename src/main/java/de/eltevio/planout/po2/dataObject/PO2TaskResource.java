/*
 * Maps one resource assignment in T_TASK_RES as a JPA entity holding only its own id and the
 * resource id. The TASK_FK column is written by the one-to-many join in PO2Task2, so an assignment
 * gets its task only when it is saved through a task's set.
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
 * Zuordnung einer Ressource (RES_FK) zu einem Vorgang, Tabelle T_TASK_RES; TASK_FK setzt der
 * Vorgang ({@link PO2Task2#getTaskResources()}).
 */
@Entity
@Table(name = "T_TASK_RES")
public class PO2TaskResource implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mlID;
    /**
     * Boxed Long, so the RES_FK column can hold null.
     */
    private Long moResourceFK;

    @Id
    @TableGenerator(
        allocationSize = 1,
        table = "T_ID",
        initialValue = 1,
        valueColumnName = "ACT_ID",
        pkColumnName = "TNAME_ID",
        pkColumnValue = "T_TASK_RES",
        name = "next_id_task_res")
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "next_id_task_res")
    @Column(name = "TASK_RES_ID")
    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }

    @Column(name = "RES_FK")
    public Long getResourceFK() {
        return moResourceFK;
    }

    public void setResourceFK(Long poResourceFK) {
        moResourceFK = poResourceFK;
    }
}
