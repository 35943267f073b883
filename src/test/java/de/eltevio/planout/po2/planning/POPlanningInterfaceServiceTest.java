/*
 * Tests publish POPlanningInterfaceService as a JAX-WS endpoint on a free localhost port and post
 * hand-built SOAP envelopes to it, then check which planning frame of a test planning application
 * received the project. Each GUI test calls start() first. start() creates the test database with
 * project NH-1, installs the test application as the running instance, picks the port and
 * publishes the endpoint. stop() undoes these steps after every test and puts the previous
 * instance back. The argument test uses none of this and also runs without a display.
 */
package de.eltevio.planout.po2.planning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;


import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POPlanningTestData;
import de.eltevio.planout.common.dataObject.POViewShortInfo;
import de.eltevio.planout.poClient.POSwingTestSupport;
import de.eltevio.server.POEntityTestDatabase;

import java.awt.GraphicsEnvironment;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Der Web-Service der Planung (PO2PlanningViewControl) an einem freien Port auf localhost, mit
 * echten SOAP-Anfragen: showProject öffnet das Projekt nach seiner Projektnummer, showProjectInView
 * in der offenen Ansicht, eine unbekannte Nummer bringt die Meldung; dazu die Kommandozeile.
 */
class POPlanningInterfaceServiceTest {

    @TempDir
    Path moDir;

    /**
     * Stays null when start() did not run, either in the argument test or because of a headless
     * skip; stop() uses this to skip its teardown.
     */
    private POEntityTestDatabase moDb;
    /**
     * The instance that was running before start() replaced it; stop() restores it so later tests
     * do not see the test planning application.
     */
    private JPOInterface moPrevious;
    private PO2PlanningApplicationTest.POTestPlanningApp moApp;
    private Endpoint moEndpoint;
    /**
     * Chosen once per test by start(); soap() posts to the same port and path that the endpoint
     * was published on.
     */
    private int miPort;

    @Test
    void argumentsNameExternalIDAndView() {
        // The unrelated pair "-load 3" comes before the two named options and does not stop them
        // being read: externalID gives "NH-1" and view gives "7".
        POPlanningInterfaceServiceArgs loArgs = POPlanningInterfaceServiceArgs.parse(new String[] { "-load", "3", "-externalID", "NH-1", "-view", "7" });
        assertEquals("NH-1", loArgs.mstrExternalID);
        assertEquals("7", loArgs.mstrView);
        // A trailing "-externalID" with no value leaves both fields null instead of failing.
        loArgs = POPlanningInterfaceServiceArgs.parse(new String[] { "-externalID" });
        assertNull(loArgs.mstrExternalID);
        assertNull(loArgs.mstrView);
    }

    @Test
    void showProjectOpensItInThePlanningWindow() throws Exception {
        start();
        JPODjtFrame loFrame = newFrame(null);
        // HTTP 200 means the call returned normally, and the frame now lists the project root
        // followed by its six tasks, which makes 7 rows.
        assertEquals(200, soap("<p:showProject xmlns:p=\"www.product.example\"><externalID>NH-1</externalID></p:showProject>"));
        assertEquals("Neubau Halle", POPlanningTestData.rows(loFrame).get(0));
        assertEquals(7, POPlanningTestData.rows(loFrame).size());
    }

    @Test
    void showProjectInViewOpensItInThatView() throws Exception {
        start();
        JPODjtFrame loPlain = newFrame(null);
        // Two frames are open, and only the one whose sheet carries view identifier "7" may
        // receive the project; the plain frame must stay empty.
        JPODjtFrame loView = newFrame("7");
        assertEquals(200, soap("<p:showProjectInView xmlns:p=\"www.product.example\"><externalID>NH-1</externalID><viewID>7</viewID></p:showProjectInView>"));
        assertEquals("Neubau Halle", POPlanningTestData.rows(loView).get(0));
        assertTrue(POPlanningTestData.rows(loPlain).isEmpty());
    }

    @Test
    void unknownExternalIDShowsNotFound() throws Exception {
        start();
        JPODjtFrame loFrame = newFrame(null);
        // The request runs on another thread so that this thread can wait for the message dialog
        // and press OK; the response is collected only after that, with a limit of 20 seconds.
        CompletableFuture<Integer> loCall = CompletableFuture.supplyAsync(() -> {
            try {
                return soap("<p:showProject xmlns:p=\"www.product.example\"><externalID>XX-9</externalID></p:showProject>");
            } catch (Exception ex) {
                // A Supplier cannot throw the checked exceptions of soap(), so they are wrapped,
                // and loCall.get then reports them as an ExecutionException.
                throw new IllegalStateException(ex);
            }
        });
        JDialog loDialog = POSwingTestSupport.waitForOptionPane();
        assertEquals("Zur externen ID XX-9 wurde kein Projekt gefunden.", POSwingTestSupport.message(loDialog));
        POSwingTestSupport.press(loDialog, "OK");
        // Even an unknown number is answered with status 200; the only effect is the dialog, and
        // the frame stays empty.
        assertEquals(200, loCall.get(20, TimeUnit.SECONDS));
        assertTrue(POPlanningTestData.rows(loFrame).isEmpty());
    }

    /** Datenbank mit dem Projekt (Nummer NH-1), eine Planungsanwendung und der Dienst am freien Port. */
    private void start() throws Exception {
        // Without a display the test is skipped before anything is created, so moDb stays null and
        // stop() returns at once.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige");
        moDb = new POEntityTestDatabase(moDir);
        POPlanningTestData.createProject(moDir);
        moPrevious = JPOInterface.getInstance();
        moApp = new PO2PlanningApplicationTest.POTestPlanningApp();
        PO2PlanningApplicationTest.POTestPlanningApp.setInstance(moApp);
        // Binding port 0 lets the operating system pick a free port; the socket is closed again so
        // the endpoint can bind that port itself.
        try (ServerSocket loSocket = new ServerSocket(0)) {
            miPort = loSocket.getLocalPort();
        }
        // The path must match the URL used in soap().
        moEndpoint = Endpoint.publish("http://localhost:" + miPort + "/PO2PlanningViewControl", new POPlanningInterfaceService());
    }

    @AfterEach
    void stop() throws Exception {
        if (moDb == null) {
            return;
        }
        // Teardown runs in reverse order: first the endpoint, then every frame the test
        // application created (disposed on the event thread), then the previous instance, then the
        // database.
        moEndpoint.stop();
        for (JPODjtFrame loFrame : moApp.getFrameList()) {
            SwingUtilities.invokeAndWait(loFrame::dispose);
        }
        PO2PlanningApplicationTest.POTestPlanningApp.setInstance(moPrevious);
        moDb.close();
    }

    /** Ein Planungsfenster mit universellem Blatt, mit der Ansicht pstrView (null: ohne). */
    private JPODjtFrame newFrame(String pstrView) throws Exception {
        // The frame is created by the test application, so stop() finds it again through
        // getFrameList().
        JPODjtFrame loFrame = moApp.createFrameSplit();
        loFrame.createNewUniSheet("");
        // With null the sheet gets no view info, so a showProjectInView call naming view 7 must
        // not pick this frame.
        if (pstrView != null) {
            POViewShortInfo loView = new POViewShortInfo();
            loView.mIdentifier = pstrView;
            ((JPODjtSheet) loFrame.getGanttChart().getSheet()).setViewShortInfo(loView);
        }
        // The frame is shown on the event thread, and this thread waits for that, so the frame is
        // visible before any request arrives.
        SwingUtilities.invokeAndWait(() -> loFrame.setVisible(true));
        return loFrame;
    }

    /** Schickt den SOAP-Rumpf an den Dienst; liefert den HTTP-Status der Antwort. */
    private int soap(String pstrBody) throws Exception {
        HttpURLConnection loCon = (HttpURLConnection) new URL("http://localhost:" + miPort + "/PO2PlanningViewControl").openConnection();
        loCon.setDoOutput(true);
        // SOAP 1.1 over HTTP expects the text/xml content type and a SOAPAction header.
        loCon.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        loCon.setRequestProperty("SOAPAction", "\"\"");
        // pstrBody brings its own namespace declaration for the operation element; only the SOAP
        // 1.1 envelope and body are added here.
        String lstrEnvelope = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>" + pstrBody + "</S:Body></S:Envelope>";
        loCon.getOutputStream().write(lstrEnvelope.getBytes(StandardCharsets.UTF_8));
        // Writing to the output stream sends the request, and getResponseCode waits for the reply;
        // it returns error statuses such as 500 as numbers instead of throwing.
        return loCon.getResponseCode();
    }
}
