/*
 * Keeps at most one lock per object type and object ID in an in-memory map, guarded by
 * synchronizing on the map itself, and announces every lock and release on the mutation topic.
 * setLock, unlock and unlockAll change the map inside the synchronized block and publish only
 * after leaving it, so sending never holds up other callers. publishMutationMessage does not touch
 * the map at all. A failed send is only logged and does not undo the map change.
 */
package de.eltevio.server.lockmanager;

import de.eltevio.server.messaging.IPOMessagingManager;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Sperrverwaltung des Servers: hält je Objektart und Objekt-ID die Sperre eines Clients und meldet
 * Sperren, Freigaben und Änderungen auf dem Topic PlanoutServerObjectMutation.
 */
@Service
public class POLockmanager implements IPOLockmanager {
    private static final Logger LOG = LoggerFactory.getLogger(POLockmanager.class);

    /** Topic der Änderungs- und Sperrnachrichten */
    public static final String TOPIC_MUTATION = "PlanoutServerObjectMutation";

    @Autowired
    private IPOMessagingManager moMessagingManager;

    /** Schlüssel "Art:ID", Wert die Sperre */
    protected final Map<String, POLockmanagerLockmessageObject> moLocks = new HashMap<>();

    /**
     * Builds the map key from type and ID, e.g. type 10 and ID 42 give "10:42". The colon keeps
     * type 1 with ID 23 ("1:23") apart from type 12 with ID 3 ("12:3").
     */
    protected static String key(short psLockType, long plObjectID) {
        return psLockType + ":" + plObjectID;
    }

    @Override
    public void setLock(long plClientID, short psLockType, long plObjectID, String pstrInfo) throws POLockAlreadySetException {
        POLockmanagerLockmessageObject loLock;
        synchronized (moLocks) {
            // The lookup and the insert happen in one synchronized block, so two clients racing
            // for the same object cannot both get it.
            POLockmanagerLockmessageObject loOld = moLocks.get(key(psLockType, plObjectID));
            if (null != loOld) {
                if (loOld.getClientID() != plClientID) {
                    throw new POLockAlreadySetException(loOld);
                }
                // When the holder locks again, the original lock, date and info stay as they are
                // and no message is sent.
                return;
            }
            loLock = new POLockmanagerLockmessageObject(plClientID, psLockType, POLockmanagerMutationmessage.MESSAGE_LOCK,
                    plObjectID, new Date(), pstrInfo);
            moLocks.put(key(psLockType, plObjectID), loLock);
        }
        LOG.debug("Sperre {}:{} für Client {} gesetzt", psLockType, plObjectID, plClientID);
        publish(loLock);
    }

    @Override
    public void unlock(long plClientID, short psLockType, long plObjectID) {
        POLockmanagerLockmessageObject loOld;
        synchronized (moLocks) {
            loOld = moLocks.get(key(psLockType, plObjectID));
            // A missing lock, or one held by another client, is ignored without error. So unlock
            // never frees someone else's lock, and a repeated unlock sends nothing.
            if (null == loOld || loOld.getClientID() != plClientID) {
                return;
            }
            moLocks.remove(key(psLockType, plObjectID));
        }
        LOG.debug("Sperre {}:{} von Client {} freigegeben", psLockType, plObjectID, plClientID);
        // The release goes out as a new MESSAGE_UNLOCK object that keeps the original lock date
        // and info.
        publish(new POLockmanagerLockmessageObject(plClientID, psLockType, POLockmanagerMutationmessage.MESSAGE_UNLOCK,
                plObjectID, loOld.getLockDate(), loOld.getInfo()));
    }

    @Override
    public void unlockAll(long plClientID) {
        List<POLockmanagerLockmessageObject> loOwn;
        synchronized (moLocks) {
            // The client's locks are copied while the map is locked, then freed one by one through
            // unlock, which checks ownership again. A lock freed in between is skipped there.
            loOwn = moLocks.values().stream().filter(loLock -> loLock.getClientID() == plClientID).collect(Collectors.toList());
        }
        loOwn.forEach(loLock -> unlock(plClientID, loLock.getObjectType(), loLock.getObjectID()));
    }

    @Override
    public Map<Long, POLockmanagerLockmessageObject> getCurrentLocksByType(short psLockType) {
        Map<Long, POLockmanagerLockmessageObject> loResult = new HashMap<>();
        synchronized (moLocks) {
            for (POLockmanagerLockmessageObject loLock : moLocks.values()) {
                if (loLock.getObjectType() == psLockType) {
                    // The returned map is new, so changing it leaves the lock table untouched; its
                    // values are the stored lock objects themselves.
                    loResult.put(loLock.getObjectID(), loLock);
                }
            }
        }
        return loResult;
    }

    @Override
    public void publishMutationMessage(long plClientID, short psObjectType, long plObjectID, short psMutation) {
        publish(new POLockmanagerMutationmessageObject(plClientID, psObjectType, psMutation, Collections.singletonList(plObjectID)));
    }

    /**
     * Sendet die Nachricht; ein Fehler beim Senden wird nur protokolliert, die Sperre bzw.
     * Änderung selbst gilt.
     */
    private void publish(Serializable poMessage) {
        try {
            moMessagingManager.sendObjectMessage(TOPIC_MUTATION, poMessage);
        } catch (Exception ex) {
            LOG.error("Nachricht {} nicht gesendet", poMessage, ex);
        }
    }
}
