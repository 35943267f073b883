package de.eltevio.common.util;

/**
 * Formatiert ein Listenelement ({@link OCComboBoxElement}) als Text: nur ID, nur Name oder
 * "ID - Name".
 */
public class OCListElementFormatter {

    public static final int FORMAT_ID = 0;

    public static final int FORMAT_NAME = 1;

    public static final int FORMAT_ID_NAME = 2;

    private static final OCListElementFormatter DEFAULT = new OCListElementFormatter(FORMAT_NAME);

    private final int miFormat;

    public OCListElementFormatter(int piFormat) {
        miFormat = piFormat;
    }

    /**
     * Der Formatierer für die Anzeige in Tabellen und Listen: der Name.
     */
    public static OCListElementFormatter getDefaultFormatter() {
        return DEFAULT;
    }

    public int getFormat() {
        return miFormat;
    }

    /**
     * Der Text des Elements; null ergibt "", andere Objekte ihren toString.
     */
    public String format(Object poElement) {
        if (poElement == null) {
            return "";
        }
        if (!(poElement instanceof OCComboBoxElement)) {
            return poElement.toString();
        }
        OCComboBoxElement loElem = (OCComboBoxElement) poElement;
        String lstrName = loElem.getName() == null ? "" : loElem.getName();
        switch (miFormat) {
        case FORMAT_ID:
            return String.valueOf(loElem.getID());
        case FORMAT_ID_NAME:
            return loElem.getID() + " - " + lstrName;
        default:
            return lstrName;
        }
    }
}
