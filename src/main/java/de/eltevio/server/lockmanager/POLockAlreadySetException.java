package de.eltevio.server.lockmanager;

/**
 * Das Objekt ist bereits von einem anderen Client gesperrt.
 */
public class POLockAlreadySetException extends Exception {

    private static final long serialVersionUID = 1L;

    public POLockAlreadySetException(POLockmanagerLockmessageObject poLock) {
        super("Objekt " + poLock.getObjectType() + ":" + poLock.getObjectID() + " ist bereits von Client "
                + poLock.getClientID() + " gesperrt");
    }
}
