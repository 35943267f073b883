/*
 * Checks that POMessagingManager delivers object messages through the test broker started by
 * POTestBroker.prepare(). One message goes to a POMessagingClient built from the manager's own
 * context properties, the other to a plain ActiveMQ topic subscriber. Both tests create the
 * consumer before sending, because a topic subscriber gets only messages published after it
 * exists, and each waits up to ten seconds for one message.
 */
package de.eltevio.server.messaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import de.eltevio.planout.common.util.POMessagingClient;
import de.eltevio.server.lockmanager.POLockmanagerMutationmessageObject;
import de.eltevio.server.main.POServerMemoryStatus;

import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.Vector;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Ein Client mit den JNDI-Daten, die registerClient ihm gibt, empfängt Änderungsnachrichten; der
 * Speicherstand geht an PlanoutServerMemory.
 */
class POMessagingManagerTest {

    private static IPOMessagingManager moManager;
    private static String mstrUrl;

    @BeforeAll
    static void start() throws Exception {
        // Starts the broker and stores its URL before the POMessagingManager is constructed.
        mstrUrl = POTestBroker.prepare();
        moManager = new POMessagingManager();
    }

    @Test
    void clientWithContextPropertiesReceivesMutation() throws Exception {
        // wie POAppClientBase: Kopie der Daten aus registerClient, Serverhost eingesetzt
        Properties loProps = new Properties();
        loProps.putAll(moManager.getContextProperties());
        String lstrURL = loProps.getProperty("java.naming.provider.url");
        loProps.put("java.naming.provider.url", lstrURL.substring(0, lstrURL.lastIndexOf("/") + 1) + "127.0.0.1"
                + lstrURL.substring(lstrURL.lastIndexOf(":")));
        // Built outside any active test JNDI context, so the context factory named in loProps is
        // the one used.
        POMessagingClient loClient = POTestBroker.outsideTestJndi(() -> new POMessagingClient(loProps));
        try {
            MessageConsumer loConsumer = loClient.createConsumer("PlanoutServerObjectMutation");
            moManager.sendObjectMessage("PlanoutServerObjectMutation",
                    new POLockmanagerMutationmessageObject(3, (short) 8, (short) 5, Collections.singletonList(11L)));

            // A timeout returns null, which the next assertion reports.
            ObjectMessage loMessage = (ObjectMessage) loConsumer.receive(10000);
            assertNotNull(loMessage, "keine Nachricht empfangen");
            POLockmanagerMutationmessageObject loMsg = (POLockmanagerMutationmessageObject) loMessage.getObject();
            // Object type and IDs must survive the round trip through the broker unchanged.
            assertEquals(8, loMsg.getObjectType());
            assertEquals(Collections.singletonList(11L), loMsg.getObjectIds());
        } finally {
            loClient.close();
        }
    }

    @Test
    void memoryStatusGoesToMemoryTopic() throws Exception {
        ActiveMQConnectionFactory loFactory = new ActiveMQConnectionFactory(mstrUrl);
        // ActiveMQ deserializes ObjectMessage payloads only from trusted packages, and the Vector
        // and POServerMemoryStatus come from these two.
        loFactory.setTrustedPackages(Arrays.asList("java.util", "de.eltevio.server.main"));
        Connection loConnection = loFactory.createConnection();
        try {
            loConnection.start();
            Session loSession = loConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer loConsumer = loSession.createConsumer(loSession.createTopic("PlanoutServerMemory"));
            Vector<POServerMemoryStatus> loStatus = new Vector<>();
            loStatus.add(new POServerMemoryStatus(512, 100, 1024));
            moManager.sendObjectMessage("PlanoutServerMemory", loStatus);

            ObjectMessage loMessage = (ObjectMessage) loConsumer.receive(10000);
            assertNotNull(loMessage, "keine Nachricht empfangen");
            // The second constructor argument, 100, is expected back from getCurrent().
            assertEquals(100, ((POServerMemoryStatus) ((Vector<?>) loMessage.getObject()).get(0)).getCurrent());
        } finally {
            loConnection.close();
        }
    }
}
