package de.eltevio.planout.common.dataObject;

import java.io.Serializable;

/**
 * Ein Unternehmen der Ressourcenstruktur; Ressourcen zeigen mit ihrem CompanyFK darauf.
 */
public class POResourceCompany implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mlID;

    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }
}
