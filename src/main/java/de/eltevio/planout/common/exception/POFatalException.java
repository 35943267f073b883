/*
 * Marks an error the application cannot continue after; both constructors pass error number,
 * message and cause unchanged to POException.
 */
package de.eltevio.planout.common.exception;

/**
 * Fehler, nach dem die Anwendung nicht weiterarbeiten kann.
 */
public class POFatalException extends POException {
    private static final long serialVersionUID = 1L;

    public POFatalException(long plErrno, String pstrMessage) {
        super(plErrno, pstrMessage);
    }

    public POFatalException(long plErrno, String pstrMessage, Throwable poCause) {
        super(plErrno, pstrMessage, poCause);
    }
}
