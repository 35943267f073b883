package de.eltevio.planout.common.util;

import java.io.Serializable;

/**
 * Eine Anwendungs-Einstellung, wie sie die Datenbankschnittstelle liest: Schlüssel, Wert und
 * die Angaben für die Anzeige im Optionsdialog.
 */
public class POAppProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    public long mlID;
    /** Schlüssel, z. B. "pro_PrintDefaultWidth" */
    public String mstrName;
    /** gespeicherter Wert */
    public String mstrValue;
    /** angezeigter Wert */
    public String mstrVisibleValue;
    public String mstrVisibleName;
    public String mstrVisibleCategory;
    /** Kategorie (intern), nach der die sichtbare benannt ist */
    public String mstrCategory;
    public String mstrDescription;
    /** nur sichtbare Einstellungen erscheinen im Optionsdialog */
    public boolean mbVisible;

    /**
     * true, wenn der Wert {@link POApplicationProperties#PROPVAL_YES} ist.
     */
    public boolean getBoolValue() {
        return POApplicationProperties.PROPVAL_YES.equals(mstrValue);
    }

    public String getDescription() {
        return mstrDescription;
    }

    @Override
    public String toString() {
        return mstrName + "=" + mstrValue;
    }
}
