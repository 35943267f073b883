/*
 * Base checked exception for the application's errors, carrying a numeric error code beside the
 * message and optional cause; the expected, fatal and unexpected subclasses only forward to these
 * constructors.
 */
package de.eltevio.planout.common.exception;

import java.util.Collection;

/**
 * Basis aller fachlichen Fehler; trägt eine Fehlernummer.
 */
public class POException extends Exception {
    private static final long serialVersionUID = 1L;

    private final long mlErrno;

    public POException(long plErrno, String pstrMessage) {
        super(pstrMessage);
        mlErrno = plErrno;
    }

    public POException(long plErrno, String pstrMessage, Throwable poCause) {
        super(pstrMessage, poCause);
        mlErrno = plErrno;
    }

    public long getErrno() {
        return mlErrno;
    }

    /**
     * Eine Zeile je Fehler der Liste.
     */
    public static String getErrorMessageList(Collection<?> poErrors) {
        StringBuilder loBuf = new StringBuilder();
        for (Object loError : poErrors) {
            // A Throwable contributes its message, which appends as "null" when the message is
            // null; any other element uses String.valueOf. Every entry, including the last, ends
            // with a newline.
            loBuf.append(loError instanceof Throwable ? ((Throwable) loError).getMessage() : String.valueOf(loError)).append('\n');
        }
        return loBuf.toString();
    }
}
