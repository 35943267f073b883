/*
 * Columns shared by projects and tasks, mapped through the getters of a @MappedSuperclass. It has
 * no table of its own, and each entity subclass inherits these mappings. The child set makes the
 * rows a tree. Loading a process eagerly loads its direct children, and persisting or removing it
 * cascades to them.
 */
package de.eltevio.planout.po2.dataObject;

import de.eltevio.planout.common.dataObject.IPOHasCommonDataProbs;
import de.eltevio.planout.common.dataObject.POCommonDataProbs;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToMany;
import javax.persistence.TableGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Gemeinsame Spalten eines Projekts ({@link PO2Project2}) und eines Vorgangs ({@link PO2Task2})
 * in T_TASK. Die untergeordneten Vorgänge zeigen mit PARENT_FK auf ihren Elternprozess und werden
 * mit ihm geladen, gespeichert und gelöscht.
 */
@MappedSuperclass
public abstract class PO2InterfaceProcess implements IPOHasCommonDataProbs, Serializable {

    private static final long serialVersionUID = 1L;

    private long mlID;
    private String mstrShortName;
    private String mstrExternalID;
    private String mstrUserComment;
    private int miControlStatus;
    /**
     * Nullable wrapper, so an unrecorded completion stays null rather than 0.
     */
    private Float moDegreeOfCompletion;
    /**
     * Planned start and end, kept apart from the actual dates below; all four are stored as
     * timestamps with their time of day.
     */
    private Date moStartDate;
    private Date moEndDate;
    private Date moStartDateActual;
    private Date moEndDateActual;
    private Long moResponsible;
    /**
     * Starts as a fresh object, so getCommonDataProps returns non-null until setCommonDataProps is
     * given null.
     */
    private POCommonDataProbs moCommonDataProps = new POCommonDataProbs();
    /**
     * Starts empty, so a new process can take children before it is ever saved.
     */
    private Set<PO2Task2> moTasks = new HashSet<>();

    /**
     * Schlüssel aus der T_ID-Zeile T_TASK, für Projekte und Vorgänge gemeinsam.
     */
    @Id
    @TableGenerator(
        allocationSize = 1,
        table = "T_ID",
        initialValue = 1,
        valueColumnName = "ACT_ID",
        pkColumnName = "TNAME_ID",
        pkColumnValue = "T_TASK",
        name = "next_id_task")
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "next_id_task")
    @Column(name = "TASK_ID")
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

    /**
     * The lengths 1000 here and 4000 for USER_COMMENT only shape a generated schema; what an
     * existing column accepts is up to the database.
     */
    @Column(name = "EXTERNAL_ID", length = 1000)
    public String getExternalID() {
        return mstrExternalID;
    }

    public void setExternalID(String pstrExternalID) {
        mstrExternalID = pstrExternalID;
    }

    @Column(name = "USER_COMMENT", length = 4000)
    public String getUserComment() {
        return mstrUserComment;
    }

    public void setUserComment(String pstrUserComment) {
        mstrUserComment = pstrUserComment;
    }

    @Column(name = "CONTROL_STATUS")
    public int getControlStatus() {
        return miControlStatus;
    }

    public void setControlStatus(int piControlStatus) {
        miControlStatus = piControlStatus;
    }

    /**
     * Fertigstellungsgrad als Anteil (0.45 = 45 %), null wenn nicht erfasst.
     */
    @Column(name = "DEGREE_OF_COMPLETION")
    public Float getDegreeOfCompletion() {
        return moDegreeOfCompletion;
    }

    public void setDegreeOfCompletion(Float poDegreeOfCompletion) {
        moDegreeOfCompletion = poDegreeOfCompletion;
    }

    @Column(name = "DATESTART_TARGET")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getStartDate() {
        return moStartDate;
    }

    public void setStartDate(Date poStartDate) {
        moStartDate = poStartDate;
    }

    @Column(name = "DATEEND_TARGET")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getEndDate() {
        return moEndDate;
    }

    public void setEndDate(Date poEndDate) {
        moEndDate = poEndDate;
    }

    @Column(name = "DATESTART_ACTUAL")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getStartDateActual() {
        return moStartDateActual;
    }

    public void setStartDateActual(Date poStartDateActual) {
        moStartDateActual = poStartDateActual;
    }

    @Column(name = "DATEEND_ACTUAL")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getEndDateActual() {
        return moEndDateActual;
    }

    public void setEndDateActual(Date poEndDateActual) {
        moEndDateActual = poEndDateActual;
    }

    /**
     * Verantwortlicher Benutzer (T_USER), null ohne Verantwortlichen.
     */
    @Column(name = "RESPONSIBLE_FK")
    public Long getResponsible() {
        return moResponsible;
    }

    public void setResponsible(Long poResponsible) {
        moResponsible = poResponsible;
    }

    @Override
    public POCommonDataProbs getCommonDataProps() {
        return moCommonDataProps;
    }

    @Override
    public void setCommonDataProps(POCommonDataProbs poProbs) {
        moCommonDataProps = poProbs;
    }

    /**
     * Die direkt untergeordneten Vorgänge.
     */
    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "PARENT_FK")
    public Set<PO2Task2> getTasks() {
        // Unidirectional: PARENT_FK on the child rows is written through this set, not by the
        // child. With orphanRemoval, a task taken out of this set is deleted on the next flush,
        // not just detached from the parent.
        return moTasks;
    }

    public void setTasks(Set<PO2Task2> poTasks) {
        moTasks = poTasks;
    }

    @Override
    public String toString() {
        // Short name, two spaces, ID, e.g. "Bau  42"; a null short name prints as "null  42".
        return mstrShortName + "  " + mlID;
    }
}
