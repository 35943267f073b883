package de.eltevio.common.dispatcher;

import java.util.EventObject;

/**
 * Meldet, dass eine Aktion fehlgeschlagen ist: Quelle (meist die Aktion oder der Fehler), Meldungstext
 * und Fehlernummer.
 */
public class OCFailEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String mstrMessage;

    private final int miErrorCode;

    /**
     * @param poSource     Quelle des Fehlers
     * @param pstrMessage  Meldungstext
     * @param piErrorCode  Fehlernummer
     */
    public OCFailEvent(Object poSource, String pstrMessage, int piErrorCode) {
        super(poSource);
        mstrMessage = pstrMessage;
        miErrorCode = piErrorCode;
    }

    /**
     * Meldung aus einer Exception; der Text ist deren Meldung.
     */
    public OCFailEvent(Object poSource, Exception poEx, int piErrorCode) {
        this(poSource, poEx == null ? null : poEx.getMessage(), piErrorCode);
    }

    public String getMessage() {
        return mstrMessage;
    }

    public int getErrorCode() {
        return miErrorCode;
    }
}
