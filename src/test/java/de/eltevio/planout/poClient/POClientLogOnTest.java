package de.eltevio.planout.poClient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.gui.OCPasswordField;
import de.eltevio.common.gui.OCTextfield;
import de.eltevio.planout.common.Visualisierung.Dialog.POServerLogOn;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.server.main.IPOServerMainInterfaceLegacy;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Anmeldung eines Clients: der Anmeldedialog verbindet sich mit dem Server, ein falsches Passwort
 * weist der Server mit seiner Meldung ab und der Dialog erscheint erneut; mit dem richtigen ist der
 * Benutzer angemeldet und seine Einstellungen stehen in der Ini-Map.
 */
class POClientLogOnTest {

    @TempDir
    Path moHome;

    private final POTestServerMain moServerMain = new POTestServerMain();
    private POTestHttpServer moServer;
    private POTestClient moClient;

    @BeforeEach
    void start() throws Exception {
        System.setProperty("user.home", moHome.toString());
        // ein Server-Test im selben Lauf kann die Meldungen abgeschaltet haben
        JOCErrorHandler.mbDeactivateMessages = false;
        moServer = new POTestHttpServer().export(IPOServerMainInterfaceLegacy.class, moServerMain).start();
        moClient = POTestClient.install("127.0.0.1", moServer.getPort());
    }

    @AfterEach
    void stop() {
        moClient.uninstall();
        moServer.stop();
    }

    private static POServerLogOn waitForLogOn() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window loWindow : Window.getWindows()) {
                if (loWindow instanceof POServerLogOn && loWindow.isShowing()) {
                    return (POServerLogOn) loWindow;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("kein Anmeldedialog");
    }

    private static void logIn(POServerLogOn poDialog, String pstrUser, String pstrPassword) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            POSwingTestSupport.find(poDialog, OCTextfield.class).setText(pstrUser);
            POSwingTestSupport.find(poDialog, OCPasswordField.class).setText(pstrPassword);
        });
        POSwingTestSupport.press(poDialog, "OK");
    }

    @Test
    void wrongPasswordIsRefusedThenLogOn() throws Exception {
        Thread loLogOn = new Thread(moClient::logOnNow);
        loLogOn.start();
        logIn(waitForLogOn(), "admin", "falsch");
        JDialog loError = POSwingTestSupport.waitForOptionPane();
        assertTrue(POSwingTestSupport.message(loError).contains("Ungültiger Benutzer"));
        POSwingTestSupport.press(loError, "OK");

        logIn(waitForLogOn(), "admin", "geheim");
        loLogOn.join(20000);
        assertEquals("admin", moClient.getActUserName());
        assertEquals("Projekte", moClient.readIniMap("set_last_tree"));
        assertEquals(String.valueOf(moServer.getPort()), moClient.readIniMap("RMIPORT"));
    }

    /**
     * "Verbindung testen" (im Thread der Oberfläche, der seine Meldung modal zeigt) mit dem Port;
     * liefert die Meldung.
     */
    private static JDialog testConnection(POServerLogOn poDialog, OCTextfield poPort, String pstrPort) throws Exception {
        String lstrTest = JPOMessages.getString("POServerLogOn.testConnection");
        SwingUtilities.invokeAndWait(() -> poPort.setText(pstrPort));
        SwingUtilities.invokeLater(() -> POSwingTestSupport.findAll(poDialog, AbstractButton.class).stream()
                .filter(loButton -> lstrTest.equals(loButton.getText())).findFirst().get().doClick());
        JDialog loResult = POSwingTestSupport.waitForOptionPane();
        assertEquals(lstrTest, loResult.getTitle());
        return loResult;
    }

    /** Das Textfeld des Dialogs, das pstrText zeigt. */
    private static OCTextfield field(POServerLogOn poDialog, String pstrText) {
        return POSwingTestSupport.findAll(poDialog, OCTextfield.class).stream()
                .filter(loField -> pstrText.equals(loField.getText())).findFirst().get();
    }

    /**
     * "Verbindung testen" mit einem falschen Port zeigt die Meldung des Anmeldedialogs (nicht den
     * Dialog des ClientReconnectAspect); mit dem richtigen Port gelingt der Test und die Anmeldung.
     */
    @Test
    void wrongPortIsReportedByTheLogOnDialog() throws Exception {
        Thread loLogOn = new Thread(moClient::logOnNow);
        loLogOn.start();
        POServerLogOn loDialog = waitForLogOn();
        String lstrPort = String.valueOf(moServer.getPort());
        OCTextfield loPort = field(loDialog, lstrPort);
        JDialog loResult = testConnection(loDialog, loPort, "1");
        assertTrue(POSwingTestSupport.message(loResult).startsWith(JPOMessages.getString("POServerLogOn.connectionFailed")));
        POSwingTestSupport.press(loResult, "OK");

        loResult = testConnection(loDialog, loPort, lstrPort);
        assertEquals(JPOMessages.getString("POServerLogOn.connectionOk"), POSwingTestSupport.message(loResult));
        POSwingTestSupport.press(loResult, "OK");
        logIn(loDialog, "admin", "geheim");
        loLogOn.join(20000);
        assertEquals("admin", moClient.getActUserName());
    }

    /**
     * Nach einem gelungenen Test einen falschen Port eingetragen und ohne Test OK: die Verbindung
     * zum Port des Dialogs fehlt, der Dialog erscheint erneut (wie bei jedem anderen Fehler), die
     * Anmeldung gelingt dann mit dem richtigen Port.
     */
    @Test
    void wrongPortAfterGoodTestBringsTheDialogBack() throws Exception {
        Thread loLogOn = new Thread(moClient::logOnNow);
        loLogOn.start();
        POServerLogOn loDialog = waitForLogOn();
        String lstrPort = String.valueOf(moServer.getPort());
        OCTextfield loPort = field(loDialog, lstrPort);
        POSwingTestSupport.press(testConnection(loDialog, loPort, lstrPort), "OK");
        SwingUtilities.invokeAndWait(() -> loPort.setText("1"));
        logIn(loDialog, "admin", "geheim");
        JDialog loError = POSwingTestSupport.waitForOptionPane();
        assertEquals(JPOMessages.getString("POServerLogOn.connectionFailed"), POSwingTestSupport.message(loError));
        POSwingTestSupport.press(loError, "OK");

        POServerLogOn loAgain = waitForLogOn();
        OCTextfield loPortAgain = field(loAgain, "1");
        SwingUtilities.invokeAndWait(() -> loPortAgain.setText(lstrPort));
        logIn(loAgain, "admin", "geheim");
        loLogOn.join(20000);
        assertEquals(lstrPort, moClient.readIniMap("RMIPORT"));
    }

    /**
     * Demo-Installation (client.properties im Arbeitsverzeichnis) ohne Suchversuche, der Server
     * unter dem Port der Ini-Datei nicht erreichbar: der Suchdialog schließt sich gleich wieder, der
     * Anmeldedialog erscheint, und mit dem richtigen Port gelingt die Anmeldung.
     */
    @Test
    void demoSearchWithoutAttemptsGoesOnToTheLogOnDialog() throws Exception {
        Files.writeString(moHome.resolve("client.properties"), "DEMOINSTALATION=true\nDEMOINSTALATION_SEARCHATTEMPTS=0\n");
        String lstrDir = System.getProperty("user.dir");
        System.setProperty("user.dir", moHome.toString());
        moClient.writeIniMap("RMIPORT", "1");
        try {
            Thread loLogOn = new Thread(moClient::logOnNow);
            loLogOn.start();
            POServerLogOn loDialog = waitForLogOn();
            OCTextfield loPort = field(loDialog, "1");
            SwingUtilities.invokeAndWait(() -> loPort.setText(String.valueOf(moServer.getPort())));
            logIn(loDialog, "admin", "geheim");
            loLogOn.join(20000);
            assertEquals("admin", moClient.getActUserName());
        } finally {
            System.setProperty("user.dir", lstrDir);
        }
    }
}
