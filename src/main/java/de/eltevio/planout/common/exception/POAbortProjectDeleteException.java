package de.eltevio.planout.common.exception;

/**
 * Ein Skript bricht das Löschen eines Projekts ab; die Meldung nennt den Grund.
 */
public class POAbortProjectDeleteException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public POAbortProjectDeleteException(String pstrMessage) {
        super(pstrMessage);
    }

    /**
     * Sucht die Ausnahme in der Kette der Ursachen; null, wenn sie nicht darin steht.
     */
    public static POAbortProjectDeleteException find(Throwable poException) {
        for (Throwable loEx = poException; loEx != null; loEx = loEx.getCause()) {
            if (loEx instanceof POAbortProjectDeleteException) {
                return (POAbortProjectDeleteException) loEx;
            }
            if (loEx.getCause() == loEx) {
                break;
            }
        }
        return null;
    }
}
