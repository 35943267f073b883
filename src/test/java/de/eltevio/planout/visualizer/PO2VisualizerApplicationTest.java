/*
 * Starts one POTestHttpServer for the whole class. It serves the stub server main interface, two
 * one-method proxy services and a recording subclass of the real visualizer delegate, and the
 * visualizer application is then started against it. Tests drive the visualizer through the
 * delegate's setVisualizerConfig and watch the frame's labels by polling. The freeware test
 * instead installs a POTestClient and a NoExit security manager, runs the connect on its own
 * thread and answers the refusal dialog. Server, frame and application are static and shared by
 * all tests, set up in start and torn down in stop.
 */
package de.eltevio.planout.visualizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.util.OCApplicationType;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.license.POLicenseData;
import de.eltevio.planout.po2.PO2AppExtension;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.planout.poClient.POSwingTestSupport;
import de.eltevio.planout.poClient.POTestClient;
import de.eltevio.planout.poClient.POTestHttpServer;
import de.eltevio.planout.poClient.POTestServerMain;
import de.eltevio.planout.visualizer.gui.PO2VisualizerFrame;
import de.eltevio.server.calendarmanager.IPOCalendarManager;
import de.eltevio.server.main.IPOServerMainInterfaceLegacy;
import de.eltevio.server.usermanager.IPOUsermanager;
import de.eltevio.server.visualizer.IPOVisualizerDelegate;
import de.eltevio.server.visualizer.POVisualizerDelegate;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Der Visualizer an einem Testserver (HTTP-Invoker) mit dem echten Visualizer-Dienst des Servers:
 * er meldet seinen Rechner an, übernimmt eine Konfiguration nur, wenn ihr Zeitstempel neu ist,
 * zeigt sie und hält an, wenn keine mehr kommt; unter einer Freeware-Lizenz (aus dem Testcode) wird
 * er abgewiesen.
 */
class PO2VisualizerApplicationTest {

    /**
     * One temporary directory for the whole class. It serves as user.home, so files the
     * application puts under the home directory land there.
     */
    @TempDir
    static Path moHome;

    private static final POTestServerMain moServerMain = new POTestServerMain();
    private static final POTestVisualizerDelegate moDelegate = new POTestVisualizerDelegate();
    private static POTestHttpServer moServer;
    /**
     * The local host name. Tests set configurations under this key, and the visualizer is expected
     * to register under this name.
     */
    private static String mstrHost;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("user.home", moHome.toString());
        // Messages are left enabled so that the freeware refusal can appear as the dialog the test
        // waits for.
        JOCErrorHandler.mbDeactivateMessages = false;
        mstrHost = InetAddress.getLocalHost().getHostName();
        // getSystemCalendar on the calendar service returns this calendar, which has ID 1.
        PO2WorkCalendar2 loSystemCalendar = new PO2WorkCalendar2();
        loSystemCalendar.setID(1);
        // All four services have to be exported before start, which creates the HTTP contexts.
        // Only the visualizer delegate is a real implementation.
        moServer = new POTestHttpServer().export(IPOServerMainInterfaceLegacy.class, moServerMain)
                .export(IPOCalendarManager.class, answering(IPOCalendarManager.class, "getSystemCalendar", loSystemCalendar))
                .export(IPOUsermanager.class, answering(IPOUsermanager.class, "getUserCount", 1L))
                .export(IPOVisualizerDelegate.class, moDelegate).start();
        // The port is known only after start, because the server bound port 0.
        POTestVisualizerApplication.start(moServer.getPort());
        PO2VisualizerFrame.getInstance().setVisible(true);
    }

    @AfterAll
    static void stop() {
        PO2VisualizerFrame.getInstance().dispose();
        moServer.stop();
    }

    /**
     * Ein Dienst, der nur die eine Methode beantwortet.
     */
    private static <T> T answering(Class<T> poInterface, String pstrMethod, Object poAnswer) {
        // A dynamic proxy. Calling the named method returns the fixed answer, whatever the
        // arguments. Any other method, including toString, equals and hashCode, throws
        // UnsupportedOperationException carrying the method name.
        return poInterface.cast(Proxy.newProxyInstance(poInterface.getClassLoader(), new Class<?>[] { poInterface }, (loProxy, loMethod, loArgs) -> {
            if (pstrMethod.equals(loMethod.getName())) {
                return poAnswer;
            }
            throw new UnsupportedOperationException(loMethod.getName());
        }));
    }

    private static Properties message(String pstrText) {
        Properties loConfig = new Properties();
        // Refresh type REFRESH_NONE with value 0, so the configuration only shows the given text.
        loConfig.setProperty("REFRESHTYPE", POVisualizer.REFRESH_NONE);
        loConfig.setProperty("REFRESHVALUE", "0");
        loConfig.setProperty("TEXT", pstrText);
        return loConfig;
    }

    /**
     * Wartet bis zu 10 Sekunden, bis das Fenster den Text zeigt (null: nichts außer dem leeren
     * Titel), und liefert die Anzeige.
     */
    private static JLabel waitForShown(String pstrText) throws InterruptedException {
        // 100 polls 100 ms apart give the 10 seconds. The content pane is searched recursively on
        // each poll, so labels built since the last poll are found.
        for (int i = 0; i < 100; i++) {
            List<JLabel> loLabels = POSwingTestSupport.findAll(PO2VisualizerFrame.getInstance().getContentPane(), JLabel.class);
            for (JLabel loLabel : loLabels) {
                if (null != pstrText && pstrText.equals(loLabel.getText())) {
                    return loLabel;
                }
            }
            // The null case needs exactly one label, and that label must have empty text. Two
            // labels, or one with text, keep the loop waiting.
            if (null == pstrText && 1 == loLabels.size() && loLabels.get(0).getText().isEmpty()) {
                return null;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("nicht gezeigt: " + pstrText);
    }

    @Test
    void registersItsHost() {
        // Exactly one registration is expected, the one made during start.
        assertEquals(List.of(mstrHost), moDelegate.moHosts);
    }

    @Test
    void showsNewConfigurationOnlyOnceAndStopsWithoutOne() throws Exception {
        moDelegate.setVisualizerConfig(mstrHost, POVisualizer.APP_MESSAGE, message("Hallo"));
        JLabel loShown = waitForShown("Hallo");
        // Besides the text itself, a label showing the POVisualizer.APP_MESSAGE text must appear.
        waitForShown(POVisualizer.APP_MESSAGE);
        // After the pause the label is searched again. If the unchanged configuration had been
        // rebuilt, a new JLabel would replace the one captured above and assertSame would fail.
        Thread.sleep(2500);
        assertSame(loShown, waitForShown("Hallo"), "unveränderte Konfiguration neu aufgebaut");

        moDelegate.setVisualizerConfig(mstrHost, POVisualizer.APP_MESSAGE, message("Welt"));
        waitForShown("Welt");

        // A null application and configuration mean no configuration at all, after which the frame
        // should show only the empty title.
        moDelegate.setVisualizerConfig(mstrHost, null, null);
        waitForShown(null);
    }

    @Test
    void refusedUnderFreewareLicence() throws Exception {
        // The client is installed before NoExit and torn down after it in finally, in reverse
        // order.
        POTestClient loClient = POTestClient.install("127.0.0.1", moServer.getPort());
        POSwingTestSupport.NoExit loNoExit = POSwingTestSupport.NoExit.install();
        try {
            // This is set after install has saved the previous application type, so uninstall
            // still restores the value from before the test.
            POTestClient.mstrApplication = OCApplicationType.PO2_VISUALIZER;
            Properties loLicense = new Properties();
            loLicense.setProperty("Lizenztyp", "Freeware");
            loClient.getLicenseManager().readLicenseFromLicenseData(new POLicenseData(loLicense));
            // serverConnect runs on its own thread because the refusal dialog keeps it waiting
            // until OK is pressed. Its System.exit is turned by NoExit into a SecurityException,
            // which is caught here.
            Thread loConnect = new Thread(() -> {
                try {
                    loClient.serverConnect();
                } catch (Exception ex) {
                    // System.exit
                }
            });
            loConnect.start();
            JDialog loDialog = POSwingTestSupport.waitForOptionPane();
            assertEquals(JPOMessages.getString("p_Client_Visualizer_Freeware"), POSwingTestSupport.message(loDialog));
            POSwingTestSupport.press(loDialog, "OK");
            // The wait is bounded, so a connect thread that never ends holds up the test for at
            // most 10 seconds.
            loConnect.join(10000);
            // NoExit records the status passed to System.exit; a refusal is expected to exit with
            // -1.
            assertEquals(Integer.valueOf(-1), loNoExit.moStatus);
        } finally {
            // The security manager is removed first; then the client's context is closed and the
            // previous application restored.
            loNoExit.uninstall();
            loClient.uninstall();
        }
    }

    /**
     * Der Visualizer-Dienst des Servers, der sich die angemeldeten Rechner merkt.
     */
    private static class POTestVisualizerDelegate extends POVisualizerDelegate {
        final List<String> moHosts = new CopyOnWriteArrayList<>();

        @Override
        public void registerVisualizerClient(long plClientID, String pstrHostName, List<String> poAppNames) {
            // The host is recorded before delegating, so the real registration in the server's
            // delegate still takes place.
            moHosts.add(pstrHostName);
            super.registerVisualizerClient(plClientID, pstrHostName, poAppNames);
        }
    }

    /**
     * Der Visualizer als laufende Anwendung am Testserver; die Anmeldung (Dialog) entfällt.
     */
    private static class POTestVisualizerApplication extends PO2VisualizerApplication {
        private final int miPort;

        private POTestVisualizerApplication(int piPort) {
            super(new PO2AppExtension());
            miPort = piPort;
        }

        static void start(int piPort) {
            mstrApplication = OCApplicationType.PO2_VISUALIZER;
            // The application type and mJPOInterface are set before postInitialize, so the
            // start-up runs against this instance.
            mJPOInterface = new POTestVisualizerApplication(piPort);
            mJPOInterface.postInitialize();
        }

        @Override
        protected void readIni() {
            // super.readIni runs first and the server address and port are overwritten afterwards.
            // Whatever the ini file holds, the visualizer therefore connects to the test server.
            super.readIni();
            moIni.setSetting("SERVER", "SERVER_LISTE", "127.0.0.1");
            moIni.setSetting("SERVER", "RMIPORT", String.valueOf(miPort));
        }

        @Override
        protected void logOn() {
        }
    }
}
