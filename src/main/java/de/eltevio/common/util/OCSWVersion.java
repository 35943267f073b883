/*
 * Parses a dotted version string into an int array of any length and orders versions part by part,
 * treating missing trailing parts as zero, so "1.2" and "1.2.0" compare equal. toString echoes
 * exactly the parsed parts, while toStringDB always writes three parts.
 */
package de.eltevio.common.util;

import java.io.Serializable;

/**
 * Softwareversion der Form major.minor.build.
 */
public class OCSWVersion implements Comparable<OCSWVersion>, Serializable {
    private static final long serialVersionUID = 1L;

    private final int[] miParts;

    private OCSWVersion(int[] piParts) {
        miParts = piParts;
    }

    public static OCSWVersion parse(String pstrVersion) {
        // Whitespace around the whole string and around each part is trimmed, and any empty or
        // non-numeric part makes parseInt throw NumberFormatException; by String.split rules a
        // trailing dot yields no extra part, so "1.2." parses as 1.2.
        String[] lstrParts = pstrVersion.trim().split("\\.");
        int[] liParts = new int[lstrParts.length];
        for (int i = 0; i < lstrParts.length; i++) {
            liParts[i] = Integer.parseInt(lstrParts[i].trim());
        }
        return new OCSWVersion(liParts);
    }

    @Override
    public int compareTo(OCSWVersion poOther) {
        for (int i = 0; i < Math.max(miParts.length, poOther.miParts.length); i++) {
            int liThis = i < miParts.length ? miParts[i] : 0;
            int liOther = i < poOther.miParts.length ? poOther.miParts[i] : 0;
            if (liThis != liOther) {
                return Integer.compare(liThis, liOther);
            }
        }
        return 0;
    }

    /** Build-Nummer, der dritte Teil der Version (0, wenn er fehlt). */
    public int getBuild() {
        return miParts.length > 2 ? miParts[2] : 0;
    }

    /** Die Version, wie sie in der Datenbank steht (major.minor.build). */
    public String toStringDB() {
        return (miParts.length > 0 ? miParts[0] : 0) + "." + (miParts.length > 1 ? miParts[1] : 0) + "." + getBuild();
    }

    @Override
    public String toString() {
        StringBuilder loBuf = new StringBuilder();
        for (int i = 0; i < miParts.length; i++) {
            loBuf.append(i > 0 ? "." : "").append(miParts[i]);
        }
        return loBuf.toString();
    }
}
