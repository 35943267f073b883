/*
 * Marks an unexpected internal error; both constructors pass error number, message and cause
 * unchanged to POException.
 */
package de.eltevio.planout.common.exception;

/**
 * Unerwarteter, interner Fehler.
 */
public class POUnexpectedException extends POException {
    private static final long serialVersionUID = 1L;

    public POUnexpectedException(long plErrno, String pstrMessage) {
        super(plErrno, pstrMessage);
    }

    public POUnexpectedException(long plErrno, String pstrMessage, Throwable poCause) {
        super(plErrno, pstrMessage, poCause);
    }
}
