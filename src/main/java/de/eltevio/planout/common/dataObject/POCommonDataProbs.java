package de.eltevio.planout.common.dataObject;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Allgemeine Angaben eines Datenobjekts: wer es wann angelegt und zuletzt geändert hat
 * (Spalten CREATEDBY, CREATEDON, UPDATEDBY, UPDATEDON der Tabelle des Besitzers) und seine fünf
 * freien Kategorien (FREE1_CAT..FREE5_CAT).
 */
@Embeddable
public class POCommonDataProbs implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger(POCommonDataProbs.class);

    private String mstrCreatedBy;
    private Date moCreatedOn;
    private String mstrUpdatedBy;
    private Date moUpdatedOn;
    private String mstrFree1Cat;
    private String mstrFree2Cat;
    private String mstrFree3Cat;
    private String mstrFree4Cat;
    private String mstrFree5Cat;

    /**
     * Stempelt die Änderungsfelder mit Benutzer und jetziger Zeit; die Anlagefelder nur, solange
     * sie noch leer sind.
     */
    public void updateCreationFields(String pstrUser) {
        Date loNow = new Date();
        if (null == mstrCreatedBy) {
            mstrCreatedBy = pstrUser;
            moCreatedOn = loNow;
        }
        mstrUpdatedBy = pstrUser;
        moUpdatedOn = loNow;
    }

    @Column(name = "CREATEDBY", length = 40)
    public String getCreatedBy() {
        return mstrCreatedBy;
    }

    public void setCreatedBy(String pstrCreatedBy) {
        mstrCreatedBy = pstrCreatedBy;
    }

    @Column(name = "CREATEDON")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getCreatedOn() {
        return moCreatedOn;
    }

    public void setCreatedOn(Date poCreatedOn) {
        moCreatedOn = poCreatedOn;
    }

    @Column(name = "UPDATEDBY", length = 40)
    public String getUpdatedBy() {
        return mstrUpdatedBy;
    }

    public void setUpdatedBy(String pstrUpdatedBy) {
        mstrUpdatedBy = pstrUpdatedBy;
    }

    @Column(name = "UPDATEDON")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getUpdatedOn() {
        return moUpdatedOn;
    }

    public void setUpdatedOn(Date poUpdatedOn) {
        moUpdatedOn = poUpdatedOn;
    }

    @Column(name = "FREE1_CAT")
    public String getFree1Cat() {
        return mstrFree1Cat;
    }

    public void setFree1Cat(String pstrFree1Cat) {
        mstrFree1Cat = pstrFree1Cat;
    }

    @Column(name = "FREE2_CAT")
    public String getFree2Cat() {
        return mstrFree2Cat;
    }

    public void setFree2Cat(String pstrFree2Cat) {
        mstrFree2Cat = pstrFree2Cat;
    }

    @Column(name = "FREE3_CAT")
    public String getFree3Cat() {
        return mstrFree3Cat;
    }

    public void setFree3Cat(String pstrFree3Cat) {
        mstrFree3Cat = pstrFree3Cat;
    }

    @Column(name = "FREE4_CAT")
    public String getFree4Cat() {
        return mstrFree4Cat;
    }

    public void setFree4Cat(String pstrFree4Cat) {
        mstrFree4Cat = pstrFree4Cat;
    }

    @Column(name = "FREE5_CAT")
    public String getFree5Cat() {
        return mstrFree5Cat;
    }

    public void setFree5Cat(String pstrFree5Cat) {
        mstrFree5Cat = pstrFree5Cat;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            LOG.error("Unexpected error", ex);
            return null;
        }
    }
}
