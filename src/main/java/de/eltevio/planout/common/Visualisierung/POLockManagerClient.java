/*
 * Tracks on the client which client holds a lock on which object, keyed by object type and ID.
 * Lock and unlock messages from the server topic arrive through onMessage once startListening has
 * registered this listener. On the first query for a type, getLockHolder also reads that type's
 * existing locks once from the server lock manager. Both maps are concurrent, so message delivery
 * and lock queries can use them at the same time.
 */
package de.eltevio.planout.common.Visualisierung;

import de.eltevio.planout.common.util.POMessagingClient;
import de.eltevio.planout.poClient.POAppClientBase;
import de.eltevio.server.lockmanager.POLockmanagerLockmessageObject;
import de.eltevio.server.lockmanager.POLockmanagerMutationmessage;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sperren auf der Client-Seite (Bean des Client-Kontexts): hört auf die Sperrnachrichten des
 * Servers (Topic PlanoutServerObjectMutation) und weiss so, welcher Client welches Objekt gesperrt
 * hat. Die beim ersten Zugriff auf eine Objektart schon bestehenden Sperren holt er einmal vom
 * Sperrenmanager des Servers.
 */
public class POLockManagerClient implements MessageListener {

    private static final Logger LOG = LoggerFactory.getLogger(POLockManagerClient.class);

    /** Schlüssel "Art:ID", Wert die Client-ID des Sperrenden */
    private final Map<String, Long> moLocks = new ConcurrentHashMap<>();
    /** Objektarten, deren Sperren schon vom Server geholt wurden */
    private final Set<Short> moLoadedTypes = ConcurrentHashMap.newKeySet();

    /**
     * Type 3 with ID 42 gives "3:42", so equal IDs of different types map to different entries.
     */
    private static String key(short psLockType, long plObjectID) {
        return psLockType + ":" + plObjectID;
    }

    /**
     * Meldet sich beim Messaging-Client der Anwendung für die Sperrnachrichten an.
     */
    public void startListening() throws Exception {
        POMessagingClient loClient = ((POAppClientBase) JPOInterface.getInstance()).getMessagingClient();
        // Without a messaging client no updates arrive, and queries answer only from the locks
        // loaded from the server.
        if (null == loClient) {
            LOG.error("Kein Messaging-Client, Sperren anderer Clients werden nicht angezeigt");
            return;
        }
        loClient.createConsumer("PlanoutServerObjectMutation").setMessageListener(this);
    }

    public boolean isLockedByThisClient(short psLockType, long plObjectID) {
        Long loHolder = getLockHolder(psLockType, plObjectID);
        // A null holder means no lock is known, so both checks return false for an unlocked
        // object.
        return null != loHolder && loHolder == JPOInterface.getInstance().getClientID();
    }

    public boolean isLockedByOtherClient(short psLockType, long plObjectID) {
        Long loHolder = getLockHolder(psLockType, plObjectID);
        return null != loHolder && loHolder != JPOInterface.getInstance().getClientID();
    }

    private Long getLockHolder(short psLockType, long plObjectID) {
        // add returns true only for the first query of a type, so the server is asked once per
        // type.
        if (moLoadedTypes.add(psLockType)) {
            try {
                for (POLockmanagerLockmessageObject loLock : JPOInterface.getInstance().getBeanAccess().getLockManager()
                        .getCurrentLocksByType(psLockType).values()) {
                    // putIfAbsent keeps a holder already set by a message rather than overwriting
                    // it with the loaded list.
                    moLocks.putIfAbsent(key(psLockType, loLock.getObjectID()), loLock.getClientID());
                }
            } catch (Exception ex) {
                LOG.error("Sperren der Art {} nicht gelesen", psLockType, ex);
                // Removing the type lets the next query try the load again.
                moLoadedTypes.remove(psLockType);
            }
        }
        return moLocks.get(key(psLockType, plObjectID));
    }

    @Override
    public void onMessage(Message poMessage) {
        try {
            // Any other kind of message or payload is skipped without logging.
            if (!(poMessage instanceof ObjectMessage)
                    || !(((ObjectMessage) poMessage).getObject() instanceof POLockmanagerLockmessageObject)) {
                return;
            }
            POLockmanagerLockmessageObject loLock = (POLockmanagerLockmessageObject) ((ObjectMessage) poMessage).getObject();
            String lstrKey = key(loLock.getObjectType(), loLock.getObjectID());
            if (POLockmanagerMutationmessage.MESSAGE_LOCK == loLock.getMessageType()) {
                moLocks.put(lstrKey, loLock.getClientID());
            } else if (POLockmanagerMutationmessage.MESSAGE_UNLOCK == loLock.getMessageType()) {
                // Two-argument remove only deletes when the unlocking client is the recorded
                // holder: if holder 7 is recorded, an unlock from client 5 leaves it in place.
                moLocks.remove(lstrKey, loLock.getClientID());
            }
        } catch (Exception ex) {
            // The error is logged and not rethrown, so the listener is not handed an exception.
            LOG.error("Sperrnachricht nicht gelesen", ex);
        }
    }
}
