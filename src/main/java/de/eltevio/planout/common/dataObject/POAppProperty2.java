package de.eltevio.planout.common.dataObject;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Eine Anwendungs-Einstellung als JPA-Entität (Tabelle POAPPPROPERTY2 mit den Spalten ID, NAME,
 * VALUE): Schlüssel, Name und der für alle Benutzer geltende Wert.
 */
@Entity
public class POAppProperty2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mlID;
    private String mstrName;
    private String mstrValue;

    @Id
    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }

    public String getName() {
        return mstrName;
    }

    public void setName(String pstrName) {
        mstrName = pstrName;
    }

    public String getValue() {
        return mstrValue;
    }

    public void setValue(String pstrValue) {
        mstrValue = pstrValue;
    }
}
