package de.eltevio.common.util;

/**
 * Formatiert Texte mit Platzhaltern im Stil von printf (%s, %d ...).
 */
public final class Printf {

    private Printf() {
    }

    public static String format(String pstrFormat, String pstrArg) {
        return format(pstrFormat, new String[] { pstrArg });
    }

    public static String format(String pstrFormat, String[] pstrArgs) {
        return String.format(pstrFormat, (Object[]) pstrArgs);
    }
}
