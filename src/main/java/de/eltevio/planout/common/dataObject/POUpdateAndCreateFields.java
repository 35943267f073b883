package de.eltevio.planout.common.dataObject;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * Anlage- und Änderungsfelder eines Datenobjekts (Spalten CREATEDBY, CREATEDON, UPDATEDBY,
 * UPDATEDON der Tabelle des Besitzers); auch Oberklasse von {@link POCommonDataProbs}.
 */
@Embeddable
@MappedSuperclass
public class POUpdateAndCreateFields implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mstrCreatedBy;
    private Date moCreatedOn;
    private String mstrUpdatedBy;
    private Date moUpdatedOn;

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

    /**
     * true, solange noch keine Anlagedaten gesetzt sind (neues Objekt).
     */
    @Transient
    public boolean isCreationClear() {
        return null == mstrCreatedBy && null == moCreatedOn;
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
}
