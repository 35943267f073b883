/*
 * Maps the numeric link types 0 to 3 of a relation to constants with German display names. get
 * finds the constant for a number by a linear search over values().
 */
package de.eltevio.planout.common.util;

/**
 * Die Linktypen einer Beziehung (Wert von JPOGanttRelation.getBeziehung()).
 */
public enum POLinkType {
    END_START(0, "Ende-Anfang"),
    START_START(1, "Anfang-Anfang"),
    END_END(2, "Ende-Ende"),
    START_END(3, "Anfang-Ende");

    private final int miType;

    private final String mstrVisibleName;

    POLinkType(int piType, String pstrVisibleName) {
        miType = piType;
        mstrVisibleName = pstrVisibleName;
    }

    public int getType() {
        return miType;
    }

    public String getVisibleName() {
        return mstrVisibleName;
    }

    /**
     * Der Linktyp zum Wert; IllegalArgumentException für einen unbekannten Wert.
     */
    public static POLinkType get(int piType) {
        for (POLinkType loType : values()) {
            if (loType.miType == piType) {
                return loType;
            }
        }
        // Any number outside 0 to 3 ends here; no default type is returned.
        throw new IllegalArgumentException("Unbekannter Linktyp " + piType);
    }
}
