package de.eltevio.planout.common.exception;

/**
 * Fehler des Servers, wie ihn ein Client erhält.
 */
public class PORemoteException extends POException {
    private static final long serialVersionUID = 1L;

    public PORemoteException(POException poCause) {
        super(poCause.getErrno(), poCause.getMessage(), poCause);
    }
}
