package de.eltevio.common;

/**
 * Zu der Client-ID ist kein aktiver Client angemeldet.
 */
public class POActiveClientNotFoundException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public POActiveClientNotFoundException(long plClientID) {
        super("No active client " + plClientID);
    }
}
