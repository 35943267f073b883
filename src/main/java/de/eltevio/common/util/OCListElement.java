package de.eltevio.common.util;

import java.io.Serializable;

/**
 * Einfaches Listenelement aus ID, Kurzname und Name, z.B. ein Verantwortlicher in der Auswahl der
 * Planungstabelle.
 */
public class OCListElement implements OCComboBoxElement, Serializable {

    private static final long serialVersionUID = 1L;

    protected long mlID;

    protected String mstrShortName;

    protected String mstrName;

    public OCListElement(long plID, String pstrShortName, String pstrName) {
        mlID = plID;
        mstrShortName = pstrShortName;
        mstrName = pstrName;
    }

    @Override
    public long getID() {
        return mlID;
    }

    public String getShortName() {
        return mstrShortName;
    }

    /**
     * Der Name; ohne Namen der Kurzname.
     */
    @Override
    public String getName() {
        return mstrName != null && !mstrName.isEmpty() ? mstrName : mstrShortName;
    }

    @Override
    public String toString() {
        return OCListElementFormatter.getDefaultFormatter().format(this);
    }
}
