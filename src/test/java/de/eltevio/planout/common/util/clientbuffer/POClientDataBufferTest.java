/*
 * Starts a Spring context with the messaging, lock and calendar managers over a Derby test
 * database, exports the calendar manager and a test server main through an HTTP test server, and
 * logs a test client in so that its data buffer listens on the broker. Both tests save a work
 * calendar through the server-side manager and then wait on a queue fed by a buffer listener, so
 * each check depends on a broker message arriving within ten seconds. The static fields are set
 * once in start and shared by all tests; stop tears them down in reverse order of creation.
 */
package de.eltevio.planout.common.util.clientbuffer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.planout.poClient.POTestClient;
import de.eltevio.planout.poClient.POTestHttpServer;
import de.eltevio.planout.poClient.POTestServerMain;
import de.eltevio.server.POEntityTestDatabase;
import de.eltevio.server.calendarmanager.IPOCalendarManager;
import de.eltevio.server.calendarmanager.POCalendarManager;
import de.eltevio.server.lockmanager.POLockmanager;
import de.eltevio.server.lockmanager.POLockmanagerMutationmessage;
import de.eltevio.server.main.IPOServerMainInterfaceLegacy;
import de.eltevio.server.messaging.IPOMessagingManager;
import de.eltevio.server.messaging.POMessagingManager;
import de.eltevio.server.messaging.POTestBroker;

import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityManagerFactory;

import org.apache.activemq.broker.BrokerRegistry;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Eine Kalenderänderung auf dem Server (Kalendermanager mit Derby, Änderungsnachricht über den
 * Broker) erreicht den Datenpuffer eines angemeldeten Clients: er lädt den Kalender über
 * HTTP-Invoker neu und meldet es seinen Listenern.
 */
class POClientDataBufferTest {

    /**
     * JUnit supplies one temporary directory for the whole class, and the Derby database lives in
     * it.
     */
    @TempDir
    static Path moDir;

    private static POEntityTestDatabase moDb;
    private static IPOCalendarManager moManager;
    private static POTestHttpServer moServer;
    private static POTestClient moClient;

    /**
     * Registered in the context so that transactional annotations on the managers run through the
     * transactionManager bean, which is built on the test database's factory.
     */
    @EnableTransactionManagement
    static class POTxConfig {
    }

    @BeforeAll
    static void start() throws Exception {
        // Called before anything that needs the broker is created.
        POTestBroker.prepare();
        moDb = new POEntityTestDatabase(moDir);
        AnnotationConfigApplicationContext loContext = new AnnotationConfigApplicationContext();
        // Both beans are built from the test database's factory, so the managers and the
        // transaction manager work on the same persistence unit.
        loContext.registerBean("entityManagerFactory", EntityManagerFactory.class, moDb::getFactory);
        loContext.registerBean("transactionManager", JpaTransactionManager.class, () -> new JpaTransactionManager(moDb.getFactory()));
        loContext.register(POTxConfig.class, POMessagingManager.class, POLockmanager.class, POCalendarManager.class);
        loContext.refresh();
        // This is the server-side calendar manager; saves through it produce the change messages
        // that the client buffer receives.
        moManager = loContext.getBean(IPOCalendarManager.class);

        POTestServerMain loServerMain = new POTestServerMain();
        // The test server main takes over the messaging manager's context properties. The client's
        // login goes through this export and must end with a messaging client, as checked below.
        loServerMain.moContextProperties = loContext.getBean(IPOMessagingManager.class).getContextProperties();
        moServer = new POTestHttpServer().export(IPOServerMainInterfaceLegacy.class, loServerMain)
                .export(IPOCalendarManager.class, moManager).start();
        // The client talks to the test server over the loopback address, on the port the server
        // actually bound.
        moClient = POTestClient.install("127.0.0.1", moServer.getPort());
        // The lambda returns null because outsideTestJndi expects a callback that returns a value.
        POTestBroker.outsideTestJndi(() -> {
            moClient.serverConnect();
            return null;
        });
        assertNotNull(moClient.getMessagingClient(), "kein Messaging-Client");
    }

    /** Kontext bleibt offen, siehe POLockmanagerTest */
    @AfterAll
    static void stop() {
        // Teardown runs in reverse order of setup: the client goes first, while the server and
        // database it uses are still up.
        moClient.uninstall();
        moServer.stop();
        moDb.close();
    }

    /**
     * Eine neue Anmeldung (wie nach "Verbinden") schließt die Broker-Verbindung der vorigen; der
     * Puffer hört danach auf der neuen.
     */
    @Test
    void reconnectKeepsOneBrokerConnection() throws Exception {
        BlockingQueue<POLockmanagerMutationmessage> loMessages = new LinkedBlockingQueue<>();
        // Each test adds its own queue to the shared buffer instance, so it waits only on messages
        // that arrive after this point.
        POClientDataBuffer.getInstance().addBufferListener(loMessages::add);
        // This is the baseline count; the second login briefly adds a connection before the old
        // one is closed.
        int liConnections = brokerConnections();
        POTestBroker.outsideTestJndi(() -> {
            moClient.serverConnect();
            return null;
        });
        // die alte Verbindung schließt ein eigener Thread
        for (int i = 0; i < 50 && brokerConnections() > liConnections; i++) {
            // Polls up to 50 × 100 ms, five seconds in total, until the count has fallen back to
            // the baseline.
            Thread.sleep(100);
        }
        assertEquals(liConnections, brokerConnections());
        // Any calendar save now serves as a probe: a message arrives only if the buffer subscribed
        // on the new connection.
        moManager.saveWorkcalendar(5, new PO2WorkCalendar2());
        assertNotNull(loMessages.poll(10, TimeUnit.SECONDS), "keine Nachricht nach der neuen Anmeldung");
    }

    private static int brokerConnections() throws Exception {
        // Counts the clients connected to the first broker in the registry.
        return BrokerRegistry.getInstance().findFirst().getBroker().getClients().length;
    }

    @Test
    void calendarChangeReachesBuffer() throws Exception {
        POClientBufferDelegate loDelegate = POClientBufferDelegate.getInstance();
        BlockingQueue<POLockmanagerMutationmessage> loMessages = new LinkedBlockingQueue<>();
        POClientDataBuffer.getInstance().addBufferListener(loMessages::add);

        PO2WorkCalendar2 loNew = new PO2WorkCalendar2();
        loNew.setSystemCalendar(true);
        // The returned calendar carries the ID assigned by the save, which the delegate lookups
        // below use.
        long llID = moManager.saveWorkcalendar(5, loNew).getID();
        POLockmanagerMutationmessage loMessage = loMessages.poll(10, TimeUnit.SECONDS);
        assertNotNull(loMessage, "keine Nachricht im Puffer");
        // The message type matches the first argument passed to saveWorkcalendar, here 5.
        assertEquals(5, loMessage.getMessageType());
        // The flag read back through the delegate shows that the buffer holds the calendar as it
        // was saved on the server.
        assertTrue(loDelegate.getWorkCalendar(llID).isSystemCalendar());

        PO2WorkCalendar2 loChanged = moManager.getWorkCalendar(llID);
        loChanged.setSystemCalendar(false);
        moManager.saveWorkcalendar(5, loChanged);
        assertNotNull(loMessages.poll(10, TimeUnit.SECONDS), "keine Nachricht zur Änderung");
        // After the second message the buffer holds the changed flag, so the reload replaced the
        // earlier copy.
        assertFalse(loDelegate.getWorkCalendar(llID).isSystemCalendar());
        // An ID with no saved calendar gives null.
        assertNull(loDelegate.getWorkCalendar(llID + 1000));
    }
}
