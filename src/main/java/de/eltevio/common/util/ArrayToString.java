package de.eltevio.common.util;

/**
 * Setzt die Elemente eines Arrays zu einem Text zusammen, z.B. "(1,2,3)".
 */
public final class ArrayToString {

    private ArrayToString() {
    }

    /**
     * @param poArray     die Elemente
     * @param pstrPrefix  Text vor dem ersten Element
     * @param pstrSuffix  Text nach dem letzten Element
     * @param pstrSep     Trenner zwischen den Elementen
     * @param pstrQuote   Text vor und nach jedem Element
     */
    public static String get(Object[] poArray, String pstrPrefix, String pstrSuffix, String pstrSep, String pstrQuote) {
        StringBuilder loBuf = new StringBuilder(pstrPrefix);
        for (int i = 0; i < poArray.length; i++) {
            if (i > 0) {
                loBuf.append(pstrSep);
            }
            loBuf.append(pstrQuote).append(poArray[i]).append(pstrQuote);
        }
        return loBuf.append(pstrSuffix).toString();
    }
}
