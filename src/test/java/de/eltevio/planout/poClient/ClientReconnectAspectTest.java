package de.eltevio.planout.poClient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.common.dataObject.PODBUser;
import de.eltevio.planout.common.exception.POExpectedException;
import de.eltevio.server.POEntityTestDatabase;
import de.eltevio.server.main.IPOServerMainInterfaceLegacy;

import java.awt.Window;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Der Server fällt weg: der nächste Aufruf eines Serverdienstes zeigt den Dialog des
 * ClientReconnectAspect (Client-Kontext aus applicationContextClient.xml). "Verbinden" baut nach dem
 * Neustart des Servers den Kontext neu auf, meldet die alte Client-ID ab, meldet den Client neu an
 * und wiederholt den Aufruf; "Programm beenden" beendet den Client.
 */
class ClientReconnectAspectTest {

    @TempDir
    static Path moDir;

    /** die Datenbankverbindung des Clients, die der Aspekt vor dem Neuaufbau prüft */
    private static POEntityTestDatabase moDb;

    private final POTestServerMain moServerMain = new POTestServerMain();
    private POTestHttpServer moServer;
    private POTestClient moClient;

    @BeforeAll
    static void database() throws Exception {
        moDb = new POEntityTestDatabase(moDir);
    }

    @AfterAll
    static void closeDatabase() {
        moDb.close();
    }

    @BeforeEach
    void connect() throws Exception {
        moServer = new POTestHttpServer().export(IPOServerMainInterfaceLegacy.class, moServerMain).start();
        moClient = POTestClient.install("127.0.0.1", moServer.getPort());
        moClient.serverConnect();
        assertEquals(7, moClient.getClientID());
        // der erste Herzschlag läuft sofort, der nächste erst in 10 Sekunden
        for (int i = 0; i < 50 && moServerMain.moHeartBeats.isEmpty(); i++) {
            Thread.sleep(100);
        }
    }

    @AfterEach
    void disconnect() {
        moClient.uninstall();
        moServer.stop();
    }

    /**
     * Ruft echo auf und legt das Ergebnis oder die Ausnahme in poResult ab.
     */
    private void echoInto(AtomicReference<Object> poResult) {
        try {
            poResult.set(moClient.getBeanAccess().getMainManager().echo());
        } catch (Throwable ex) {
            poResult.set(ex);
        }
    }

    /**
     * Ruft echo im eigenen Thread auf (der Dialog des Aspekts blockiert ihn).
     */
    private Thread echo(AtomicReference<Object> poResult) {
        Thread loCall = new Thread(() -> echoInto(poResult));
        loCall.start();
        return loCall;
    }

    @Test
    void reconnectRepeatsTheCall() throws Exception {
        moServer.stop();
        AtomicReference<Object> loResult = new AtomicReference<>();
        Thread loCall = echo(loResult);
        JDialog loDialog = POSwingTestSupport.waitForOptionPane();
        assertEquals("Serverbindung unterbrochen", loDialog.getTitle());
        moServer.start();
        POSwingTestSupport.press(loDialog, "Verbinden");
        loCall.join(20000);
        assertTrue(loResult.get() instanceof Date, "Ergebnis: " + loResult.get());
        assertEquals(Long.valueOf(7), moServerMain.moLogouts.get(0));
        assertEquals(2, moServerMain.moRegistrations.size());
        assertEquals(8, moClient.getClientID());
    }

    /**
     * Ein wiederholter Aufruf handelt für die neue Anmeldung: die alte Client-ID unter seinen
     * Argumenten wird durch die neue ersetzt (hier die Abmeldung beim Beenden).
     */
    @Test
    void retriedCallCarriesTheNewClientID() throws Exception {
        moServer.stop();
        Thread loCall = new Thread(() -> moClient.serverDisconnect());
        loCall.start();
        JDialog loDialog = POSwingTestSupport.waitForOptionPane();
        moServer.start();
        POSwingTestSupport.press(loDialog, "Verbinden");
        loCall.join(20000);
        assertEquals(List.of(7L, 8L), moServerMain.moLogouts);
    }

    /**
     * Zwei Aufrufe scheitern zugleich: ein Dialog; "Verbinden" bei noch fehlendem Server zeigt ihn
     * erneut (kein verschachtelter Neuaufbau); danach eine neue Anmeldung, die alte ist abgemeldet,
     * und beide Aufrufe werden wiederholt.
     */
    @Test
    void oneReconnectForAllThreads() throws Exception {
        moServer.stop();
        AtomicReference<Object> loFirst = new AtomicReference<>();
        AtomicReference<Object> loSecond = new AtomicReference<>();
        Thread loCall1 = echo(loFirst);
        Thread loCall2 = echo(loSecond);
        JDialog loDialog = POSwingTestSupport.waitForOptionPane();
        POSwingTestSupport.press(loDialog, "Verbinden");
        Thread.sleep(500);
        loDialog = POSwingTestSupport.waitForOptionPane();
        moServer.start();
        POSwingTestSupport.press(loDialog, "Verbinden");
        loCall1.join(20000);
        loCall2.join(20000);
        assertTrue(loFirst.get() instanceof Date, "Ergebnis: " + loFirst.get());
        assertTrue(loSecond.get() instanceof Date, "Ergebnis: " + loSecond.get());
        assertEquals(List.of(7L), moServerMain.moLogouts);
        assertEquals(2, moServerMain.moRegistrations.size());
    }

    /**
     * Scheitert der wiederholte Aufruf fachlich, erhält der Aufrufer die Ausnahme (kein neuer Dialog).
     */
    @Test
    void retriedCallPassesItsExceptionOn() throws Exception {
        moServer.stop();
        AtomicReference<Object> loResult = new AtomicReference<>();
        Thread loCall = new Thread(() -> {
            try {
                loResult.set(moClient.getBeanAccess().getMainManager().readIniValue(new PODBUser()));
            } catch (Throwable ex) {
                loResult.set(ex);
            }
        });
        loCall.start();
        JDialog loDialog = POSwingTestSupport.waitForOptionPane();
        moServer.start();
        POSwingTestSupport.press(loDialog, "Verbinden");
        loCall.join(20000);
        assertTrue(loResult.get() instanceof POExpectedException, "Ergebnis: " + loResult.get());
    }

    /**
     * Scheitert ein Aufruf im Thread der Oberfläche, während ein anderer Thread den Dialog zeigt,
     * wartet er nicht auf diesen (den nur er beantworten kann), sondern zeigt seinen eigenen.
     */
    @Test
    void eventThreadDoesNotWaitForAnotherThreadsDialog() throws Exception {
        moServer.stop();
        AtomicReference<Object> loOther = new AtomicReference<>();
        Thread loCall = echo(loOther);
        JDialog loDialog = POSwingTestSupport.waitForOptionPane();
        AtomicReference<Object> loResult = new AtomicReference<>();
        CountDownLatch loDone = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            echoInto(loResult);
            loDone.countDown();
        });
        JDialog loEdtDialog = null;
        for (int i = 0; i < 100 && null == loEdtDialog; i++) {
            Thread.sleep(100);
            for (Window loWindow : Window.getWindows()) {
                if (loWindow != loDialog && loWindow instanceof JDialog && loWindow.isShowing()) {
                    loEdtDialog = (JDialog) loWindow;
                }
            }
        }
        assertNotNull(loEdtDialog, "kein Dialog im Thread der Oberfläche");
        moServer.start();
        POSwingTestSupport.press(loEdtDialog, "Verbinden");
        assertTrue(loDone.await(20, TimeUnit.SECONDS), "Aufruf im Thread der Oberfläche hängt");
        assertTrue(loResult.get() instanceof Date, "Ergebnis: " + loResult.get());
        POSwingTestSupport.press(loDialog, "Verbinden");
        loCall.join(20000);
        assertTrue(loOther.get() instanceof Date, "Ergebnis: " + loOther.get());
        assertEquals(2, moServerMain.moRegistrations.size());
    }

    @Test
    void quitEndsTheClient() throws Exception {
        moServer.stop();
        POSwingTestSupport.NoExit loNoExit = POSwingTestSupport.NoExit.install();
        try {
            AtomicReference<Object> loResult = new AtomicReference<>();
            Thread loCall = echo(loResult);
            JDialog loDialog = POSwingTestSupport.waitForOptionPane();
            POSwingTestSupport.press(loDialog, "Programm beenden");
            loCall.join(10000);
            assertEquals(Integer.valueOf(-1), loNoExit.moStatus);
            assertNotNull(loResult.get());
        } finally {
            loNoExit.uninstall();
            moServer.start();
        }
    }
}
