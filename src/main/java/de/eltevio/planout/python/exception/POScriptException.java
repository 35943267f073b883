package de.eltevio.planout.python.exception;

/**
 * Fehler bei der Ausführung eines Benutzerskripts.
 */
public class POScriptException extends Exception {
    private static final long serialVersionUID = 1L;

    public POScriptException(String pstrMessage) {
        super(pstrMessage);
    }
}
