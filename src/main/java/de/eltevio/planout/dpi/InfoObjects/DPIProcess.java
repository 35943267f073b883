package de.eltevio.planout.dpi.InfoObjects;

import java.io.Serializable;
import java.util.Date;

/**
 * Daten eines Vorgangs (Aufgabe oder Projekt), wie sie zwischen Planung und Datenbankschnittstelle
 * ausgetauscht werden.
 */
public class DPIProcess implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date moStartDate = null;

    private Date moEndDate = null;

    public Date getStartDate() {
        return moStartDate;
    }

    public void setStartDate(Date poStartDate) {
        moStartDate = poStartDate;
    }

    public Date getEndDate() {
        return moEndDate;
    }

    public void setEndDate(Date poEndDate) {
        moEndDate = poEndDate;
    }
}
