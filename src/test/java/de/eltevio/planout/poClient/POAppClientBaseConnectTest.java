/*
 * Registers a client with a stub server over a local HTTP endpoint and checks what each server
 * answer leads to. Each test exports a fresh POTestServerMain under the legacy server interface
 * and installs a client aimed at that server's port. The stub hands out client IDs 7 and then 8
 * and records registrations, logouts and heartbeats in lists that the tests assert on. Its
 * miUnknownBeats and moNextClientData fields change its answers before serverConnect runs. Each
 * refused registration shows a modal message and ends the process with status -1.
 */
package de.eltevio.planout.poClient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.common.util.OCSWVersion;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.license.POClientData;

import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Anmeldung eines Clients beim Server über HTTP-Invoker (serverConnect): eine gültige Anmeldung
 * übernimmt Client-ID und Lizenz und startet den Herzschlag; Client-ID 0 und eine andere
 * Serverversion beenden den Client mit der Meldung seines Codes.
 */
class POAppClientBaseConnectTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with empty recording lists.
     */
    private final POTestServerMain moServerMain = new POTestServerMain();
    private POTestHttpServer moServer;
    private POTestClient moClient;

    @BeforeEach
    void start() throws Exception {
        moServer = new POTestHttpServer().export(de.eltevio.server.main.IPOServerMainInterfaceLegacy.class, moServerMain).start();
        // The client has to be installed after start, because only then does the server report the
        // port it listens on.
        moClient = POTestClient.install("127.0.0.1", moServer.getPort());
    }

    @AfterEach
    void stop() {
        moClient.uninstall();
        moServer.stop();
    }

    @Test
    void connectRegistersAndBeats() throws Exception {
        moClient.serverConnect();
        assertEquals(7, moClient.getClientID());
        assertEquals("Testfirma", moClient.getLicenceOwnerName());
        assertEquals(1, moServerMain.moRegistrations.size());
        // Each registration string the stub records starts with PO2/.
        assertTrue(moServerMain.moRegistrations.get(0).startsWith("PO2/"));
        // The first heartbeat runs on its own thread, so this polls for it up to 50 times 100 ms,
        // about 5 seconds.
        for (int i = 0; i < 50 && moServerMain.moHeartBeats.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(Long.valueOf(7), moServerMain.moHeartBeats.get(0));
    }

    /**
     * Kennt der Server den Client beim Herzschlag nicht mehr, wird er einmal neu angemeldet (die
     * alte ID abgemeldet); es bleibt ein Herzschlag: der nächste kommt erst nach 10 Sekunden.
     */
    @Test
    void unknownClientRegistersOnceWithOneHeartBeat() throws Exception {
        // Trace: the heartbeat with ID 7 is answered as unknown, so the client logs out 7 and
        // registers again, getting 8. The next beat is 10 seconds off, so only the beat for 7 is
        // recorded.
        moServerMain.miUnknownBeats = 1;
        moClient.serverConnect();
        for (int i = 0; i < 50 && moServerMain.moRegistrations.size() < 2; i++) {
            Thread.sleep(100);
        }
        // The extra second gives any further registration or heartbeat time to show up and break
        // the counts.
        Thread.sleep(1000);
        assertEquals(8, moClient.getClientID());
        assertEquals(2, moServerMain.moRegistrations.size());
        assertEquals(List.of(7L), moServerMain.moLogouts);
        assertEquals(List.of(7L), moServerMain.moHeartBeats);
    }

    /**
     * Ein Neuaufbau schließt den Client-Kontext der vorigen Anmeldung.
     */
    @Test
    void reconnectClosesThePreviousContext() throws Exception {
        moClient.serverConnect();
        ClassPathXmlApplicationContext loOld = moClient.getContext();
        // Reconnects with the client's current data, the same call the reconnect dialog uses.
        ClientReconnectAspect.reconnect(moClient, moClient.getClientData());
        assertFalse(loOld.isActive());
    }

    @Test
    void clientIdZeroIsRefused() throws Exception {
        // The supplier replaces the data of the next registration: valid data, but with client ID
        // 0.
        moServerMain.moNextClientData = () -> {
            POClientData loData = moServerMain.validClientData();
            loData.setClientID(0);
            return loData;
        };
        assertRefused(JPOMessages.getString("p_Client_nicht_angemeldet"));
    }

    @Test
    void otherServerVersionIsRefused() throws Exception {
        moServerMain.moNextClientData = () -> {
            POClientData loData = moServerMain.validClientData();
            // The version 2.14.4 differs from the client's, so the client's compatibility check
            // refuses it.
            loData.setServerVersion(OCSWVersion.parse("2.14.4"));
            return loData;
        };
        assertRefused(JPOMessages.getString("POAppClientBase.Clientversion_inkompatible_mit_Serverversion"));
    }

    /**
     * serverConnect zeigt die Meldung und beendet den Prozess mit -1.
     */
    private void assertRefused(String pstrMessage) throws Exception {
        // NoExit records the System.exit status instead of ending the JVM. serverConnect blocks on
        // a modal message, so it runs on its own thread while the test thread answers the dialog.
        POSwingTestSupport.NoExit loNoExit = POSwingTestSupport.NoExit.install();
        try {
            Thread loConnect = new Thread(() -> {
                try {
                    moClient.serverConnect();
                } catch (SecurityException ex) {
                    // System.exit
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
            });
            loConnect.start();
            JDialog loDialog = POSwingTestSupport.waitForOptionPane();
            assertEquals(pstrMessage, POSwingTestSupport.message(loDialog));
            POSwingTestSupport.press(loDialog, "OK");
            loConnect.join(10000);
            // -1 is the exit status of both refusal cases.
            assertEquals(Integer.valueOf(-1), loNoExit.moStatus);
        } finally {
            // Uninstalled in finally, so normal exit handling is back even when an assertion
            // fails.
            loNoExit.uninstall();
        }
    }
}
