/*
 * Marks an expected error meant for the user; both constructors pass error number, message and
 * cause unchanged to POException.
 */
package de.eltevio.planout.common.exception;

/**
 * Erwarteter Fehler, der dem Benutzer gemeldet wird.
 */
public class POExpectedException extends POException {
    private static final long serialVersionUID = 1L;

    public POExpectedException(long plErrno, String pstrMessage) {
        super(plErrno, pstrMessage);
    }

    public POExpectedException(long plErrno, String pstrMessage, Throwable poCause) {
        super(plErrno, pstrMessage, poCause);
    }
}
