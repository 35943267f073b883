package de.eltevio.planout.common.dataObject;

import java.io.Serializable;

/**
 * Bezeichner einer GUI-Komponente aus Gruppe und Name, z.B. "Projektplanung.Aktionen" und
 * "Vorgang löschen"; der volle Bezeichner ist der einer {@link POGUIComponent2}, nach dem die
 * Rollen ihre Einschränkungen vergeben.
 */
public class POIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mstrGroup;
    private final String mstrName;

    public POIdentifier(String pstrGroup, String pstrName) {
        mstrGroup = pstrGroup;
        mstrName = pstrName;
    }

    public String getGroup() {
        return mstrGroup;
    }

    public String getName() {
        return mstrName;
    }

    /**
     * Gruppe und Name mit Punkt, z.B. "Projektplanung.Aktionen.Vorgang löschen".
     */
    public String getFullIdentifier() {
        return mstrGroup + "." + mstrName;
    }

    @Override
    public String toString() {
        return getFullIdentifier();
    }
}
