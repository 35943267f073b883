/*
 * A change message that lists the IDs of the affected objects of one type, for update, delete or
 * create notices.
 */
package de.eltevio.server.lockmanager;

import java.util.ArrayList;
import java.util.List;

/**
 * Änderungsnachricht (geändert, gelöscht, angelegt) für Objekte einer Objektart.
 */
public class POLockmanagerMutationmessageObject extends POLockmanagerMutationmessage {

    private static final long serialVersionUID = 1L;

    private final ArrayList<Long> moObjectIds;

    public POLockmanagerMutationmessageObject(long plClientID, short psObjectType, short psMessageType, List<Long> poObjectIds) {
        super(plClientID, psObjectType, psMessageType);
        // Copies the given list, so later changes by the caller do not alter the message; a null
        // list throws here.
        moObjectIds = new ArrayList<>(poObjectIds);
    }

    /**
     * IDs der betroffenen Objekte.
     */
    public List<Long> getObjectIds() {
        return moObjectIds;
    }

    @Override
    public String toString() {
        return "Mutation " + getMessageType() + " Art " + getObjectType() + " " + moObjectIds + " von Client " + getClientID();
    }
}
