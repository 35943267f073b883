/*
 * Holds one status as an immutable triple of internal code, external code and display text, all
 * fixed in the constructor. It serves as a combo-box entry whose ID is the external code, while
 * the name is what lists display.
 */
package de.eltevio.planout.common.dataObject;

import de.eltevio.common.util.OCComboBoxElement;

import java.io.Serializable;

/**
 * Ein Status der Anwendung: interner Wert (Planout), externer Wert (Datenbank) und Anzeigetext.
 */
public class POStatusElement implements Serializable, OCComboBoxElement {

    private static final long serialVersionUID = 1L;

    private final long mlInternalStatus;
    private final long mlExternalStatus;
    private final String mstrName;

    public POStatusElement(long plInternalStatus, long plExternalStatus, String pstrName) {
        mlInternalStatus = plInternalStatus;
        mlExternalStatus = plExternalStatus;
        mstrName = pstrName;
    }

    public long getInternalStatus() {
        return mlInternalStatus;
    }

    public long getExternalStatus() {
        return mlExternalStatus;
    }

    /**
     * In Auswahllisten ist die ID der externe Status.
     */
    @Override
    public long getID() {
        return mlExternalStatus;
    }

    @Override
    public String getName() {
        return mstrName;
    }

    @Override
    public String toString() {
        // Returns the name, so list renderers that call toString show the text rather than either
        // code.
        return mstrName;
    }
}
