/*
 * Maps a task row of T_TASK as a JPA entity; the @Where clause drops rows whose TASK_ID equals
 * PROJECT_FK, which are projects, from every query on this type. PROJECT_FK is mapped twice: the
 * project association writes it, and projectFK is a read-only mirror of the stored value, so
 * setting only projectFK changes nothing in the database. Resource assignments and actual-data
 * records are owned by the task: they are loaded with it, saved and deleted with it, and deleted
 * when dropped from their sets.
 */
package de.eltevio.planout.po2.dataObject;

import de.eltevio.planout.common.dataObject.POTIData2;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Where;

/**
 * Ein Vorgang als JPA-Entität: eine Zeile in T_TASK, die nicht selbst Projekt ist
 * (TASK_ID &lt;&gt; PROJECT_FK). Das Projekt setzt PROJECT_FK; projectFK liest die Spalte nur.
 * Ressourcen-Zuordnungen (T_TASK_RES) und Ist-Daten hängen am Vorgang.
 */
@Entity
@Table(name = "T_TASK")
@Where(clause = "TASK_ID <> PROJECT_FK")
public class PO2Task2 extends PO2InterfaceProcess {

    private static final long serialVersionUID = 1L;

    private PO2Project2 moProject;
    private Long moProjectFK;
    private Long moBillableDemand;
    private String mstrExchangeType;
    private Set<PO2TaskResource> moTaskResources = new HashSet<>();
    private Set<POTIData2> moTIData = new HashSet<>();

    /**
     * This association owns PROJECT_FK; the project set here decides, on insert and update, which
     * project the row belongs to.
     */
    @ManyToOne
    @JoinColumn(name = "PROJECT_FK")
    public PO2Project2 getProject() {
        return moProject;
    }

    public void setProject(PO2Project2 poProject) {
        moProject = poProject;
    }

    /**
     * insertable and updatable are false, so this value only reflects what was loaded; setProject
     * does not fill it.
     */
    @Column(name = "PROJECT_FK", insertable = false, updatable = false)
    public Long getProjectFK() {
        return moProjectFK;
    }

    public void setProjectFK(Long poProjectFK) {
        moProjectFK = poProjectFK;
    }

    /**
     * Abrechenbarer Aufwand, null wenn nicht erfasst.
     */
    @Column(name = "BILLABLE_DEMAND")
    public Long getBillableDemand() {
        return moBillableDemand;
    }

    public void setBillableDemand(Long poBillableDemand) {
        moBillableDemand = poBillableDemand;
    }

    /**
     * Art der Übergabe an Exchange: "task", "appointment" oder keine.
     */
    @Column(name = "EXCHANGE_TYPE")
    public String getExchangeType() {
        return mstrExchangeType;
    }

    public void setExchangeType(String pstrExchangeType) {
        mstrExchangeType = pstrExchangeType;
    }

    /**
     * orphanRemoval deletes the T_TASK_RES row of any assignment removed from this set. The join
     * column writes this task's id into TASK_FK, which is why PO2TaskResource itself has no task
     * field.
     */
    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "TASK_FK")
    public Set<PO2TaskResource> getTaskResources() {
        return moTaskResources;
    }

    public void setTaskResources(Set<PO2TaskResource> poTaskResources) {
        moTaskResources = poTaskResources;
    }

    /**
     * Same ownership for actual-data records, but joined by the column TASKFK, without the
     * underscore used for TASK_FK above.
     */
    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "TASKFK")
    public Set<POTIData2> getTIData() {
        return moTIData;
    }

    public void setTIData(Set<POTIData2> poTIData) {
        moTIData = poTIData;
    }
}
