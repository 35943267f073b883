/*
 * Tests POLockmanager through real JMS. A Spring context holds POMessagingManager and
 * POLockmanager, and a plain ActiveMQ client connects to the broker URL from POTestBroker.prepare.
 * Each test subscribes to the mutation topic before acting, because a non-durable topic consumer
 * only gets messages sent after it exists. Results are checked twice: through the message the
 * client receives and through getCurrentLocksByType. The lock manager's state is shared across
 * tests, so each test releases the locks it set.
 */
package de.eltevio.server.lockmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.server.messaging.POMessagingManager;
import de.eltevio.server.messaging.POTestBroker;

import java.util.Arrays;
import java.util.Collections;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class POLockmanagerTest {

    private static AnnotationConfigApplicationContext moContext;
    private static Connection moConnection;
    private static Session moSession;
    private static MessageConsumer moConsumer;
    /**
     * Taken from the context, so messages are sent through the context's messaging manager.
     */
    private static POLockmanager moLockmanager;

    @BeforeAll
    static void start() throws Exception {
        // Prepared before the context is created. The returned URL is used for the client
        // connection.
        String lstrUrl = POTestBroker.prepare();
        moContext = new AnnotationConfigApplicationContext(POMessagingManager.class, POLockmanager.class);
        moLockmanager = moContext.getBean(POLockmanager.class);

        // ein einfacher JMS-Client, wie ihn ein Client-Programm benutzt
        ActiveMQConnectionFactory loFactory = new ActiveMQConnectionFactory(lstrUrl);
        // ActiveMQ only deserialises ObjectMessage bodies whose classes are in trusted packages.
        // The lockmanager package covers the message objects, and java.lang and java.util cover
        // values inside them such as the list of Long IDs.
        loFactory.setTrustedPackages(Arrays.asList("java.lang", "java.util", "de.eltevio.server.lockmanager"));
        moConnection = loFactory.createConnection();
        // The connection must be started, or its consumers get no messages and receive times out.
        moConnection.start();
    }

    /** je Test ein eigener Abonnent, damit keine Nachricht eines anderen Tests ankommt */
    @BeforeEach
    void subscribe() throws Exception {
        // Non-transacted with automatic acknowledgement, so each received message is acknowledged
        // at once.
        moSession = moConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        moConsumer = moSession.createConsumer(moSession.createTopic(POLockmanager.TOPIC_MUTATION));
    }

    @AfterEach
    void unsubscribe() throws Exception {
        // Closing the session also closes its consumer, which drops any message a test left
        // unread.
        moSession.close();
    }

    /**
     * Der Spring-Kontext bleibt offen: der Broker von POMessagingManager ist statisch (einer je
     * JVM), sein destroy() hielte ihn auch für die folgenden Testklassen an.
     */
    @AfterAll
    static void stop() throws Exception {
        moConnection.close();
    }

    private static Object receive() throws Exception {
        // Waits up to 10 s. A null result fails with a clear message before getObject is called.
        ObjectMessage loMessage = (ObjectMessage) moConsumer.receive(10000);
        assertNotNull(loMessage, "keine Nachricht empfangen");
        return loMessage.getObject();
    }

    @Test
    void mutationMessageReachesJmsClient() throws Exception {
        // The arguments are client 7, object type 10, object ID 42 and message type 3. The
        // assertions show the single ID arriving as a list of Long.
        moLockmanager.publishMutationMessage(7, (short) 10, 42, (short) 3);

        POLockmanagerMutationmessageObject loMsg = (POLockmanagerMutationmessageObject) receive();
        assertEquals(7, loMsg.getClientID());
        assertEquals(10, loMsg.getObjectType());
        assertEquals(3, loMsg.getMessageType());
        assertEquals(Collections.singletonList(42L), loMsg.getObjectIds());
    }

    @Test
    void secondLockIsRefusedUntilUnlock() throws Exception {
        // Client 1 locks object 99 of type 10, and a lock message is published.
        moLockmanager.setLock(1, (short) 10, 99, null);
        POLockmanagerLockmessageObject loLock = (POLockmanagerLockmessageObject) receive();
        assertEquals(POLockmanagerMutationmessage.MESSAGE_LOCK, loLock.getMessageType());
        assertEquals(99, loLock.getObjectID());

        // A second client is refused while the lock is held.
        assertThrows(POLockAlreadySetException.class, () -> moLockmanager.setLock(2, (short) 10, 99, null));
        // nur der Halter gibt frei
        moLockmanager.unlock(2, (short) 10, 99);
        // After client 2's unlock, the lock is still listed with client 1 as holder.
        assertEquals(1L, moLockmanager.getCurrentLocksByType((short) 10).get(99L).getClientID());

        moLockmanager.unlock(1, (short) 10, 99);
        assertEquals(POLockmanagerMutationmessage.MESSAGE_UNLOCK, ((POLockmanagerMutationmessage) receive()).getMessageType());
        // After the holder's unlock, no lock of this type is left.
        assertTrue(moLockmanager.getCurrentLocksByType((short) 10).isEmpty());

        moLockmanager.setLock(2, (short) 10, 99, null);
        assertEquals(2L, moLockmanager.getCurrentLocksByType((short) 10).get(99L).getClientID());
        // Released so no lock stays behind for other tests. Its unlock message is never read and
        // goes away when the session closes.
        moLockmanager.unlock(2, (short) 10, 99);
    }
}
