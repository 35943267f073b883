/*
 * Fixed set of five optional modules, each pairing an internal key with a German display name;
 * getAllOptions returns them in declaration order.
 */
package de.eltevio.common.util;

import java.util.Arrays;
import java.util.List;

/**
 * Lizenzierbare Zusatzmodule; der interne Name ist der Schlüssel in der Lizenz.
 */
public enum OCApplicationOptions {
    NOTIFIER("NOTIFIER", "Benachrichtigungen"),
    HISTORY("HISTORY", "Historie"),
    SCRIPTS("SCRIPTS", "Skripte"),
    MATRIXVIEW("MATRIXVIEW", "Matrixansicht"),
    CHARACTERISTICS("CHARACTERISTICS", "Kennlinien");

    private final String mstrInternalName;
    private final String mstrOptionName;

    OCApplicationOptions(String pstrInternalName, String pstrOptionName) {
        mstrInternalName = pstrInternalName;
        mstrOptionName = pstrOptionName;
    }

    public String getInternalName() {
        return mstrInternalName;
    }

    public String getOptionName() {
        return mstrOptionName;
    }

    /**
     * values() hands back a new array on each call, so this fixed-size list is a separate copy for
     * every caller.
     */
    public static List<OCApplicationOptions> getAllOptions() {
        return Arrays.asList(values());
    }
}
