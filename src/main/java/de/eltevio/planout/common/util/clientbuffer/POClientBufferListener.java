package de.eltevio.planout.common.util.clientbuffer;

import de.eltevio.server.lockmanager.POLockmanagerMutationmessage;

/**
 * Wird benachrichtigt, nachdem der Client-Datenpuffer eine Änderungsnachricht des Servers
 * verarbeitet hat (der Puffer ist dann schon aktuell).
 */
public interface POClientBufferListener {

    void onDataBufferChange(POLockmanagerMutationmessage poMessage);
}
