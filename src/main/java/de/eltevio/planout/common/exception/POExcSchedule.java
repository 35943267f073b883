package de.eltevio.planout.common.exception;

import de.eltevio.common.JOCErrorHandler;

import java.awt.Component;

/**
 * Konflikt bei der Terminierung: eine Beziehung lässt sich nicht einhalten (fixierter Vorgang,
 * Zyklus in den Beziehungen). Die Terminierung sammelt ihn und läuft weiter.
 */
public class POExcSchedule extends POException {
    private static final long serialVersionUID = 1L;

    public POExcSchedule(long plErrno, String pstrMessage) {
        super(plErrno, pstrMessage);
    }

    /**
     * Zeigt den Konflikt dem Benutzer als Warnung über dem Blatt.
     */
    public void reportMessage(Component poParent) {
        JOCErrorHandler.showMessageDialog(poParent, getMessage(), JOCErrorHandler.WARNING_MESSAGE);
    }
}
