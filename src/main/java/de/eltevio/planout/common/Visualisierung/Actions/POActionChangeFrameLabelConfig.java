package de.eltevio.planout.common.Visualisierung.Actions;

import groovy.lang.Closure;

/**
 * Eine wählbare Beschriftung der Balken: ihr Name im Menü, ihre Art (Nummer, die das Fenster sich
 * merkt) und die Closure, die zu einem Vorgang den Text liefert.
 */
public class POActionChangeFrameLabelConfig {

    private final String mstrName;

    private final short msLabelType;

    private final Closure<?> moClosure;

    public POActionChangeFrameLabelConfig(String pstrName, short psLabelType, Closure<?> poClosure) {
        mstrName = pstrName;
        msLabelType = psLabelType;
        moClosure = poClosure;
    }

    public String getName() {
        return mstrName;
    }

    public short getLabelType() {
        return msLabelType;
    }

    public Closure<?> getClosure() {
        return moClosure;
    }
}
