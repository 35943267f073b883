package de.eltevio.planout.common.util;

import java.io.Serializable;

/**
 * Auswahlwert einer Einstellung: der gespeicherte Wert (mstrName) und der angezeigte Text
 * (mstrVisibleName).
 */
public class POComboItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mstrName;

    public String mstrVisibleName;

    public POComboItem(String pstrName, String pstrVisibleName) {
        mstrName = pstrName;
        mstrVisibleName = pstrVisibleName;
    }

    @Override
    public String toString() {
        return mstrVisibleName;
    }
}
