package de.eltevio.server.lockmanager;

import java.io.Serializable;

/**
 * Nachricht des Servers auf dem Topic PlanoutServerObjectMutation: welcher Client an welcher
 * Objektart was getan hat.
 * <p>
 * Objektarten: 1 = Nutzer, 2 = Gruppe, 3 = Rolle, 8 = Arbeitskalender, 9 = Kalendergruppe,
 * 10 = Projekt.<br>
 * Nachrichtenarten: 1 = gesperrt, 2 = entsperrt, 3 = geändert, 4 = gelöscht, 5 = angelegt.
 */
public class POLockmanagerMutationmessage implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final short MESSAGE_LOCK = 1;
    public static final short MESSAGE_UNLOCK = 2;
    public static final short MESSAGE_UPDATE = 3;
    public static final short MESSAGE_DELETE = 4;
    public static final short MESSAGE_CREATE = 5;

    private final long mlClientID;
    private final short msObjectType;
    private final short msMessageType;

    public POLockmanagerMutationmessage(long plClientID, short psObjectType, short psMessageType) {
        mlClientID = plClientID;
        msObjectType = psObjectType;
        msMessageType = psMessageType;
    }

    /**
     * Der Client, der die Änderung bzw. Sperre ausgelöst hat.
     */
    public long getClientID() {
        return mlClientID;
    }

    public short getObjectType() {
        return msObjectType;
    }

    public short getMessageType() {
        return msMessageType;
    }
}
